// Stand-in for Play Games' Achievement (the real TYPE_INCREMENTAL value): one the game has unlocked or stepped.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    String getDescription();

    String getName();

    int getState();
}
