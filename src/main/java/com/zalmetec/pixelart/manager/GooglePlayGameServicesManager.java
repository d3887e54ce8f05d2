/*
 * Wraps a Google Play Games API client behind the game-services interface. login connects the
 * client, and the connection callbacks either launch a sign-in resolution through the activity or
 * report the outcome to the stored login listener. Once connected, all achievements are loaded
 * into a map whose keys come from the app's string resources, and the unlock and step methods read
 * and update that cache so repeated calls can skip network requests. The host activity must pass
 * its activity results to onActivityResult so that a finished sign-in resolution reconnects the
 * client. Leaderboard data comes from two chained asynchronous loads before the listener is called
 * once.
 */
package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.zalmetec.pixelart.R;
import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.data.PlayerScore;
import com.zalmetec.pixelart.interfaces.GameServicesInterface;
import com.zalmetec.pixelart.interfaces.GameServicesLoginInterface;
import com.zalmetec.pixelart.listener.LeaderboardDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GooglePlayGameServicesManager implements GameServicesInterface,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in resolution started in onConnectionFailed; onActivityResult
     * matches on it to tell that result apart from all others.
     */
    private static final int RC_SIGN_IN = 9999;
    /**
     * Request code used when opening the leaderboard screen; onActivityResult handles its result
     * like any other non-sign-in result.
     */
    private static final int ACTIVITY_CODE_SHOW_LEADERBOARD = 100;
    private Activity activity;
    private GoogleApiClient apiClient;
    private GameServicesLoginInterface loginInterface;
    /**
     * True while a sign-in resolution activity is open, so a second connection failure during it
     * goes to the listener instead of launching another resolution; cleared when the result comes
     * back or when launching fails.
     */
    private boolean mIntentInProgress;
    /**
     * Achievement cache filled in onConnected. Its keys are string-resource values, not the raw
     * IDs from the service, so unlock, increment and getAchievementData only find entries when
     * given those same values.
     */
    private Map<String, AchievementGO> achievementsMap;
    private ProgressDialog progressDialog;

    public GooglePlayGameServicesManager(Activity activity) {

        this.activity = activity;
        // Requests the Games API and scope, and routes connection success, suspension and failure
        // callbacks back to this object.
        apiClient = new GoogleApiClient.Builder(this.activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        achievementsMap = new HashMap<>();

        // Non-cancelable large spinner; the zero color below is fully transparent, so only the
        // spinner shows over the activity.
        progressDialog = new ProgressDialog(this.activity, R.style.GdxTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    public void login(GameServicesLoginInterface loginInterface) {
        // Stored before connecting because the connection callbacks fire later and read it.
        this.loginInterface = loginInterface;
        // Asynchronous: the outcome arrives later through onConnected or onConnectionFailed.
        apiClient.connect();

    }

    @Override
    public boolean logout() {
        // Returns false and does nothing when the client is not connected, so callers can tell
        // whether a sign-out took place.
        if (apiClient != null && apiClient.isConnected()) {
            // Signs out while the client is still connected, then disconnects.
            Games.signOut(apiClient);
            apiClient.disconnect();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in resolution result: a success reconnects unless a connection is already underway,
        // and RESULT_RECONNECT_REQUIRED disconnects and reports suspension. Any other code, such
        // as a cancel, leaves the client disconnected without telling the listener.
        if (requestCode == RC_SIGN_IN) {
            // Cleared first so a later connection failure can start a new resolution.
            mIntentInProgress = false;
            if (!apiClient.isConnecting() && resultCode == Activity.RESULT_OK) {
                apiClient.connect();
            } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                apiClient.disconnect();
                if (loginInterface != null) {
                    loginInterface.connectionSuspended();
                }

            }
        } else {
            // Results from other activities, such as the achievements or leaderboard screens, only
            // matter when the games UI asks for a reconnect.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                apiClient.disconnect();
                if (loginInterface != null) {
                    loginInterface.connectionSuspended();
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return apiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Starts a resolution only if one exists and none is already open; otherwise the failure
        // goes straight to the listener.
        if (!mIntentInProgress && connectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                activity.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot be sent, the flag is reset and connect is retried,
                // which ends again in onConnected or onConnectionFailed.
                mIntentInProgress = false;
                apiClient.connect();
            }
        } else {
            loginInterface.connectionFailed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener hears connected before achievements load, so achievement data is not yet
        // available then; achievementsDataObtained follows once the load finishes.
        if (loginInterface != null) {
            loginInterface.connected();
        }
        // The true argument forces a reload from the service instead of using cached data.
        Games.Achievements.load(apiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                // On a non-OK status nothing is cached and achievementsDataObtained is never
                // called.
                if (loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    Iterator<Achievement> iterator = loadAchievementsResult.getAchievements().iterator();
                    while (iterator.hasNext()) {
                        try {
                            Achievement next = iterator.next();
                            AchievementGO achievementGO = new AchievementGO();
                            // The service's achievement ID is used as a string-resource name, and
                            // that resource's value becomes the key. When no such resource exists,
                            // getIdentifier gives 0, getString throws, and the catch below skips
                            // the entry.
                            achievementGO.id = activity.getResources().getString(activity.getResources().getIdentifier(next.getAchievementId(), "string", activity.getPackageName()));
                            // Step counts are copied only for incremental achievements; for other
                            // types they keep whatever AchievementGO starts them at.
                            if (next.getType() == Achievement.TYPE_INCREMENTAL) {
                                achievementGO.currentSteps = next.getCurrentSteps();
                            }
                            achievementGO.description = next.getDescription();
                            achievementGO.name = next.getName();
                            achievementGO.state = next.getState();
                            if (next.getType() == Achievement.TYPE_INCREMENTAL) {
                                achievementGO.totalSteps = next.getTotalSteps();
                            }
                            achievementGO.type = next.getType();
                            // A later achievement that resolves to the same key replaces the
                            // earlier entry.
                            achievementsMap.put(achievementGO.id, achievementGO);
                        } catch (Exception e) {
                            // achievements without a matching string resource are skipped
                        }
                    }
                    // Called once after the whole list is walked, even if every entry was skipped.
                    if (loginInterface != null) {
                        loginInterface.achievementsDataObtained();
                    }

                }

            }
        });

    }

    @Override
    public void onConnectionSuspended(int i) {
        if (loginInterface != null) {
            loginInterface.connectionSuspended();
        }

    }

    @Override
    public void loadAchievementsScreen() {

        // Posted to the UI thread so the screen can be opened from a caller on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Request code 0 is not RC_SIGN_IN, so this screen's result only goes through the
                // reconnect-required check in onActivityResult.
                activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 0);
            }
        });

    }

    @Override
    public void loadLeaderboardScreen(final String leaderboard) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboard), ACTIVITY_CODE_SHOW_LEADERBOARD);
            }
        });

    }

    @Override
    public void updateLeaderboardScore(String leaderboard, int score) {
        // The score is dropped without notice when the client is not connected.
        if (isConnected()) {
            Games.Leaderboards.submitScore(apiClient, leaderboard, score);
        }
    }

    @Override
    public void getLeaderboardData(final LeaderboardDataListener listener) {


        // Shared by both nested callbacks and finally handed to the listener; when offline it is
        // passed empty right away.
        final ArrayList<PlayerScore> playerScores = new ArrayList<PlayerScore>();

        if (!isConnected()) {
            listener.onScoresUpdated(playerScores);
            return;
        }

        // Loads up to 30 all-time public top scores from a fixed leaderboard ID; the final false
        // means no forced reload.
        Games.Leaderboards.loadTopScores(apiClient,
                "CgkI9Zjhk_ABEAIQAQ",
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC,
                30, false).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

            @Override
            public void onResult(@NonNull Leaderboards.LoadScoresResult loadPlayerScoreResult) {
                // If either load returns a non-OK status, the listener is never called.
                if (loadPlayerScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                    for (LeaderboardScore leaderboardScore : loadPlayerScoreResult.getScores()) {
                        playerScores.add(new PlayerScore(leaderboardScore.getScoreHolderDisplayName(),
                                leaderboardScore.getScoreHolderIconImageUrl(),
                                leaderboardScore.getRawScore(),
                                leaderboardScore.getRank()));
                    }

                    // Starts only after the top scores are in the list, so the current player can
                    // be matched against them.
                    Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient,
                            "CgkI9Zjhk_ABEAIQAQ",
                            LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                        @Override
                        public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                            if (loadPlayerScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                                LeaderboardScore leaderboardScore = loadPlayerScoreResult.getScore();

                                // The current player is matched by display name, and the first
                                // equal entry is flagged. Example: at rank 12 the player is
                                // already among the top 30 and that entry is flagged; at rank 45 a
                                // new flagged entry is appended after the 30.
                                boolean same = false;
                                for (PlayerScore playerScore : playerScores) {
                                    if (leaderboardScore != null && playerScore.name.equals(leaderboardScore.getScoreHolderDisplayName())) {
                                        same = true;
                                        playerScore.setMyUser(true);
                                        break;
                                    }
                                }

                                // With no score for the player, leaderboardScore is null and the
                                // list goes out unchanged.
                                if (!same && leaderboardScore != null) {
                                    PlayerScore playerScoreThis = new PlayerScore(leaderboardScore.getScoreHolderDisplayName(),
                                            leaderboardScore.getScoreHolderIconImageUrl(),
                                            leaderboardScore.getRawScore(),
                                            leaderboardScore.getRank());
                                    playerScoreThis.setMyUser(true);
                                    playerScores.add(playerScoreThis);
                                }

                                listener.onScoresUpdated(playerScores);


                            }
                        }
                    });

                }
            }
        });

    }

    @Override
    public void unlockAchievement(String achievement) {
        if (!isConnected()) {
            return;
        }

        // The same string serves as the cache key and as the ID sent to the service.
        if (achievementsMap.get(achievement) != null) {
            AchievementGO achievementGO = achievementsMap.get(achievement);
            // After an unlock the cached state is set to unlocked, so repeat calls skip the network
            // request. Achievements that are not cached are always sent.
            if (achievementGO.state != Achievement.STATE_UNLOCKED) {
                Games.Achievements.unlock(apiClient, achievement);
                achievementGO.state = Achievement.STATE_UNLOCKED;
            }
        } else {
            Games.Achievements.unlock(apiClient, achievement);
        }

    }

    @Override
    public void incrementAchievement(String achievement, int steps, int totalSteps) {
        if (!isConnected()) {
            return;
        }
        // Sent to the service whenever connected; the cache is updated afterwards only if the
        // achievement is in it.
        Games.Achievements.increment(apiClient, achievement, steps);

        if (achievementsMap.get(achievement) != null) {
            // Example: cached 3 of 5 steps plus 2 gives 5, which reaches the total and sets the
            // state to unlocked.
            achievementsMap.get(achievement).currentSteps = achievementsMap.get(achievement).currentSteps + steps;

            // Using >= also marks the achievement unlocked when an increment overshoots the total.
            if (achievementsMap.get(achievement).currentSteps >= achievementsMap.get(achievement).totalSteps) {
                achievementsMap.get(achievement).state = Achievement.STATE_UNLOCKED;
            }

        }

    }

    @Override
    public void setIncrementalAchievementSteps(String achievement, int currentSteps, int totalSteps) {
        // Zero or negative step counts are ignored entirely.
        if (currentSteps <= 0) {
            return;
        }

        if (achievementsMap.get(achievement) != null) {
            // Steps only move forward. Example: with 4 cached, an argument of 3 does nothing,
            // while 6 sends 6, caches it and, with a total of 5, marks the achievement unlocked.
            if (achievementsMap.get(achievement).currentSteps < currentSteps) {
                // The argument is used as a string-resource name whose value is sent as the ID,
                // while the cache itself is keyed by the argument.
                Games.Achievements.setSteps(apiClient, activity.getResources().getString(activity.getResources().getIdentifier(achievement, "string", activity.getPackageName())), currentSteps);
                achievementsMap.get(achievement).currentSteps = currentSteps;

                if (achievementsMap.get(achievement).currentSteps >= achievementsMap.get(achievement).totalSteps) {
                    achievementsMap.get(achievement).state = Achievement.STATE_UNLOCKED;
                }

            }
        } else {
            // Achievements missing from the cache are sent without any step comparison.
            Games.Achievements.setSteps(apiClient, activity.getResources().getString(activity.getResources().getIdentifier(achievement, "string", activity.getPackageName())), currentSteps);
        }

    }

    @Override
    public void incrementAchievementByPercentage(String achievementName, double percentage) {

    }

    @Override
    public AchievementGO getAchievementData(String achievementName) {
        // Returns null for any key not loaded in onConnected.
        return achievementsMap.get(achievementName);
    }

    @Override
    public void resetAchievements() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

        // Dismisses only a dialog that is showing; after that the field is null, so a second call
        // does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
