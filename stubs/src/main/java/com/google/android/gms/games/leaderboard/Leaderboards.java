// Stand-in for Play Games' Leaderboards API: not connected, so loads answer a non-OK status and scores are
// only printed.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public final class Leaderboards {
    private static Status notConnected() {
        return new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "not connected");
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            public Status getStatus() { return notConnected(); }

            public LeaderboardScoreBuffer getScores() { return new LeaderboardScoreBuffer(); }
        });
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            public Status getStatus() { return notConnected(); }

            public LeaderboardScore getScore() { return null; }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        System.out.println("Play Games: submitScore " + leaderboardId + " " + score + " (not connected)");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
    }

    public interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }
}
