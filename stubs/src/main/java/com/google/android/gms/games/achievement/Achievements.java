// Stand-in for Play Games' Achievements API: not connected, so loads answer a non-OK status and updates are
// only printed.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public final class Achievements {
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "not connected");
            }

            public AchievementBuffer getAchievements() { return new AchievementBuffer(); }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        System.out.println("Play Games: unlock " + id + " (not connected)");
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        System.out.println("Play Games: increment " + id + " " + numSteps + " (not connected)");
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        System.out.println("Play Games: setSteps " + id + " " + numSteps + " (not connected)");
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }
}
