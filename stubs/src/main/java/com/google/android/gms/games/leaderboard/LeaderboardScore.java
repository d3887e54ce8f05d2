// Stand-in for Play Games' LeaderboardScore; the stand-in never loads any.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getScoreHolderDisplayName();

    String getScoreHolderIconImageUrl();

    long getRawScore();

    long getRank();
}
