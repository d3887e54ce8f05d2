// Stand-in for Play Games' Achievements API: holds, for the run, the unlocks and steps that a connected client sends,
// and loads them back: an achievement given steps is incremental, its state is STATE_UNLOCKED once unlocked, else
// STATE_REVEALED; names and totals are set in the Play Console, which the stand-in has not, so its name and description are its
// id and its total the steps it has.
// A client that is not connected gets a non-OK status, and what it sends is only printed.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements {
    static Map<String, int[]> sent; // id: steps (-1 when never stepped), unlocked (1 or 0)

    private static int[] sent(GoogleApiClient client, String call, String id) {
        System.out.println("Play Games: " + call + (client.isConnected() ? "" : " (not connected)"));
        if (sent == null) sent = new LinkedHashMap<>();
        return client.isConnected() ? sent.computeIfAbsent(id, k -> new int[]{-1, 0}) : new int[2];
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> list = new ArrayList<>();
        if (sent != null) sent.forEach((id, it) -> list.add(new Achievement() {
            public String getAchievementId() { return id; }

            public int getType() { return it[0] < 0 ? 0 : TYPE_INCREMENTAL; }

            public int getCurrentSteps() { return Math.max(it[0], 0); }

            public int getTotalSteps() { return Math.max(it[0], 0); }

            public String getDescription() { return id; }

            public String getName() { return id; }

            public int getState() { return it[1] == 1 ? STATE_UNLOCKED : STATE_REVEALED; }
        }));
        Status status = client.isConnected() ? new Status(GamesStatusCodes.STATUS_OK, "ok")
                : new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "not connected");
        AchievementBuffer achievements = new AchievementBuffer(list);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() { return status; }

            public AchievementBuffer getAchievements() { return achievements; }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) { sent(client, "unlock " + id, id)[1] = 1; }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        int[] it = sent(client, "increment " + id + " " + numSteps, id);
        it[0] = Math.max(it[0], 0) + numSteps;
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        sent(client, "setSteps " + id + " " + numSteps, id)[0] = numSteps;
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }
}
