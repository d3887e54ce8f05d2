/*
 * Sets up Firebase Remote Config with in-code defaults for ad timing, rewards, tool prices and a
 * login switch, then starts a fetch from the constructor. Each getter reads its value as a double
 * and truncates it to int, so the defaults are returned until a fetch succeeds and is activated. A
 * callback given to setCallback is told when new values become active; if it is set only after
 * that fetch completes, it is not called for it.
 */
package com.zalmetec.pixelart.manager;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalmetec.pixelart.interfaces.RemoteConfigInterface;
import com.zalmetec.pixelart.listener.Callback;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager implements RemoteConfigInterface {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Callback callback;

    public RemoteConfigManager() {

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Builder left at its defaults, so no setting is changed.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Keys must match those read by the getters below; any key the fetched config lacks falls
        // back to these values.
        Map<String, Object> defaultsMap = new HashMap<>();
        defaultsMap.put("interstitial_timer", 120);
        defaultsMap.put("video_reward", 10);
        defaultsMap.put("finished_reward", 100);
        defaultsMap.put("colored_reward", 500);
        defaultsMap.put("daily_subscription_price", 250);
        defaultsMap.put("facebook_login", 0);
        defaultsMap.put("paintbrush_price",15);
        defaultsMap.put("bucket_price",5);
        defaultsMap.put("bomb_price",12);
        defaultsMap.put("paintroller_price", 20);
        defaultsMap.put("spray_price",35);
        defaultsMap.put("share_game_coins_reward", 5);
        defaultsMap.put("share_image_coins_reward",1);
        defaultsMap.put("share_image_pixels_reward",10);
        mFirebaseRemoteConfig.setDefaults(defaultsMap);

        // Without an argument, fetch uses the library's default cache expiration, so a recent
        // fetch may be served from cache without a network call.
        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            Log.d("FETCH", "data fetched");
                            mFirebaseRemoteConfig.activateFetched();
                            // Null when no callback has been set yet; the update then goes
                            // unannounced.
                            if (callback != null) {
                                callback.onUpdate();
                            }
                        } else {
                            // Only a log line is written; defaults or earlier activated values
                            // stay in use and the callback is not called.
                            Log.d("FETCH", "data failed");
                        }


                    }
                });

    }

    @Override
    public int getInterstitialTimer() {
        // Truncating cast: a remote value of 2.9 yields 2 seconds... rather, 2.
        return (int) mFirebaseRemoteConfig.getDouble("interstitial_timer");
    }

    @Override
    public int getVideoRewardCoins() {
        return (int) mFirebaseRemoteConfig.getDouble("video_reward");
    }

    @Override
    public int getColoredReward() {
        return (int) mFirebaseRemoteConfig.getDouble("colored_reward");
    }

    @Override
    public int getFinishedReward() {
        return (int) mFirebaseRemoteConfig.getDouble("finished_reward");
    }

    @Override
    public int getDailySubscriptionPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("daily_subscription_price");
    }

    @Override
    public int getPaintBrushPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("paintbrush_price");
    }

    @Override
    public int getBucketPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("bucket_price");
    }

    @Override
    public int getBombPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("bomb_price");
    }

    @Override
    public int getPaintRollerPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("paintroller_price");
    }

    @Override
    public int getSprayPrice() {
        return (int) mFirebaseRemoteConfig.getDouble("spray_price");
    }

    @Override
    public int getShareGameCoinsReward() {
        return (int) mFirebaseRemoteConfig.getDouble("share_game_coins_reward");
    }

    @Override
    public int getShareImageCoinsReward() {
        return (int) mFirebaseRemoteConfig.getDouble("share_image_coins_reward");
    }

    @Override
    public int getShareImagePixelsReward() {
        return (int) mFirebaseRemoteConfig.getDouble("share_image_pixels_reward");
    }

    @Override
    public boolean getFacebookLoginEnabled() {
        // Compared after truncation, so 1 and 1.7 both enable it while 0 and 2 do not.
        return ((int) mFirebaseRemoteConfig.getDouble("facebook_login")) == 1;
    }

    @Override
    public void setCallback(Callback callback) {
        // Replaces any earlier callback; only the latest one hears about the fetch.
        this.callback = callback;
    }
}
