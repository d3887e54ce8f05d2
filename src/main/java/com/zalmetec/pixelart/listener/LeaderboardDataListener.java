/*
 * Receives the top scores requested through GameServicesInterface.getLeaderboardData.
 */
package com.zalmetec.pixelart.listener;

import com.zalmetec.pixelart.data.PlayerScore;

import java.util.ArrayList;

public interface LeaderboardDataListener {
    void onScoresUpdated(ArrayList<PlayerScore> topScores);
}
