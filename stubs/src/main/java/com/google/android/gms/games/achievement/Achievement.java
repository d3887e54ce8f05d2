// Stand-in for Play Games' Achievement (the real TYPE_INCREMENTAL value); the stand-in never loads any.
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
