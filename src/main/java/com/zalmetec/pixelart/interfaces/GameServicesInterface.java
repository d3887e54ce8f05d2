/*
 * Game-services contract covering achievements, leaderboards, login state and forwarding of
 * lifecycle events. Login reports through GameServicesLoginInterface and leaderboard data through
 * LeaderboardDataListener. Achievement data comes back directly as an AchievementGO, and
 * isConnected and logout return booleans.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.listener.LeaderboardDataListener;

public interface GameServicesInterface {
    void setIncrementalAchievementSteps(String achId, int totalSteps, int completedSteps);
    void incrementAchievement(String achId, int amount, int totalSteps);
    void incrementAchievementByPercentage(String achId, double percentage);
    void loadAchievementsScreen();
    void loadLeaderboardScreen(String difficulty);
    void login(GameServicesLoginInterface gameServicesLoginInterface);
    boolean isConnected();
    void unlockAchievement(String id);
    void resetAchievements();
    AchievementGO getAchievementData(String id);
    void getLeaderboardData(LeaderboardDataListener leaderboardDataListener);
    void updateLeaderboardScore(String id, int score);
    boolean logout();

    /**
     * Lifecycle hooks that the host forwards from its own resume, pause and destroy events.
     */
    void onResume();

    void onPause();

    void onDestroy();
}
