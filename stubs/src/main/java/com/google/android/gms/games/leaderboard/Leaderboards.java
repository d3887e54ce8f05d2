// Stand-in for Play Games' Leaderboards API: each leaderboard holds, for the run, the other players' scores of the
// file that the system property games.scores names (one name=score a line) and the best score that a connected
// client submits for the signed-in player (named by signin.name, default Player). Loads answer them ranked by score,
// highest first (equal scores share a rank); a client that is not connected gets a non-OK status.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    static Map<String, Map<String, Long>> boards;

    private static Map<String, Long> board(String id) {
        if (boards == null) boards = new HashMap<>();
        return boards.computeIfAbsent(id, k -> others());
    }

    private static Map<String, Long> others() {
        Map<String, Long> scores = new HashMap<>();
        String file = System.getProperty("games.scores");
        try {
            if (file != null) for (String line : Files.readAllLines(Paths.get(file))) {
                int at = line.lastIndexOf('=');
                if (at > 0) scores.put(line.substring(0, at).trim(), Long.parseLong(line.substring(at + 1).trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load games.scores " + file, e);
        }
        return scores;
    }

    private static String me() { return System.getProperty("signin.name", "Player"); }

    private static LeaderboardScore score(Map<String, Long> board, String name) {
        long score = board.get(name);
        long rank = 1 + board.values().stream().filter(other -> other > score).count();
        return new LeaderboardScore() {
            public String getScoreHolderDisplayName() { return name; }

            public String getScoreHolderIconImageUrl() { return null; }

            public long getRawScore() { return score; }

            public long getRank() { return rank; }
        };
    }

    private static Status status(GoogleApiClient client) {
        return client.isConnected() ? new Status(GamesStatusCodes.STATUS_OK, "ok")
                : new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "not connected");
    }

    /**
     * Span, collection and forceReload are ignored, so every time span and collection ranks the
     * same run-wide map.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        Map<String, Long> board = board(leaderboardId);
        List<LeaderboardScore> top = new ArrayList<>();
        for (String name : board.keySet()) top.add(score(board, name));
        top.sort(Comparator.comparingLong(LeaderboardScore::getRank)
                .thenComparing(LeaderboardScore::getScoreHolderDisplayName));
        LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer(top.subList(0, Math.min(maxResults, top.size())));
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            // The status is read when getStatus is called, not at load time, so a client that
            // connects after the load later sees STATUS_OK.
            public Status getStatus() { return status(client); }

            public LeaderboardScoreBuffer getScores() { return scores; }
        });
    }

    /** The player's score, or null while the player has none on the leaderboard. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        Map<String, Long> board = board(leaderboardId);
        LeaderboardScore score = board.containsKey(me()) ? score(board, me()) : null;
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            public Status getStatus() { return status(client); }

            public LeaderboardScore getScore() { return score; }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        System.out.println("Play Games: submitScore " + leaderboardId + " " + score
                + (client.isConnected() ? "" : " (not connected)"));
        // Only a higher score replaces the stored one: submitting 120 and then 90 keeps 120. This
        // ignores leaderboards set to lower-is-better in the Play Console.
        if (client.isConnected()) board(leaderboardId).merge(me(), score, Math::max);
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
