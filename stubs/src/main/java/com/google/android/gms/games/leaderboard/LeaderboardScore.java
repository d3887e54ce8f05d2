// Stand-in for Play Games' LeaderboardScore: a player's name, score and rank on a leaderboard (no icon).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getScoreHolderDisplayName();

    String getScoreHolderIconImageUrl();

    long getRawScore();

    long getRank();
}
