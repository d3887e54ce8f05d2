// Stand-in for Play Games' Achievement (the real TYPE_INCREMENTAL and state values): one the game has unlocked or stepped.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    String getDescription();

    String getName();

    int getState();
}
