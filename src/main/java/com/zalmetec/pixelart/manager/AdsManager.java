/*
 * Connects the game's AdsInterface to the Appodeal SDK. The constructor turns off the listed
 * networks, registers the interstitial and rewarded-video listeners, then initialises the SDK with
 * the stored consent. Each show method stores the caller's callback in a field on the UI thread.
 * The matching SDK listener hands that callback to finished, which posts it to the render thread,
 * and then clears the field. Only one pending callback per ad type is kept, so a second show
 * before the first ad closes replaces the earlier callback.
 */
package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.badlogic.gdx.Gdx;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.ads.AdsInterface;
import com.zalmetec.pixelart.ads.AppodealDisableNetworks;
import com.zalmetec.pixelart.ads.ConsentListener;
import com.zalmetec.pixelart.ads.callbacks.AdLoadedCallback;

/**
 * Appodeal banners, interstitials and rewarded videos. The SDK caches ads by itself, since the
 * game never calls the load methods. The consent answer (1 personalised, 2 non-personalised) is
 * kept in the activity's preferences, so the dialog is asked for once. Callbacks reach the game
 * on the render thread.
 */
public class AdsManager implements AdsInterface {
    /**
     * Key passed to Appodeal.initialize to identify the app.
     */
    private static final String APP_KEY = "YOUR_APPODEAL_APP_KEY";
    /**
     * The only consent value that enables personalised ads; initialize and updateConsent compare
     * against it, so 2 and any other value mean non-personalised.
     */
    private static final int PERSONALIZED = 1;
    private Activity activity;
    /**
     * Preferences file "ads", where key "consent" reads 0 until the player answers.
     */
    private SharedPreferences prefs;
    /**
     * Pending interstitial callback, written on the UI thread and cleared once it is handed to
     * finished.
     */
    private AdFinishedCallback interstitialCallback;
    /**
     * Pending rewarded-video callback, cleared after the video finishes or when show fails.
     */
    private AdFinishedCallback videoCallback;

    public AdsManager(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);

        // Each name in AppodealDisableNetworks.networks is turned off for this activity before the
        // SDK is initialised.
        for (String network : AppodealDisableNetworks.networks) {
            Appodeal.disableNetwork(activity, network);
        }

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialClosed() {
                // finished captures the callback in its own runnable, so clearing the field right
                // after does not cancel the posted call.
                finished(interstitialCallback);
                interstitialCallback = null;
            }
        });

        // Only a video watched to the end earns the reward; closing it early gives nothing.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                finished(videoCallback);
                videoCallback = null;
            }
        });

        // Until the player answers, ads are not personalised.
        Appodeal.initialize(activity, APP_KEY, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO | Appodeal.BANNER,
                prefs.getInt("consent", 0) == PERSONALIZED);
    }

    @Override
    public void checkConsent(ConsentListener listener) {
        // 0 is the getInt default, so a player who never answered gets the dialog; any stored
        // answer skips it.
        if (prefs.getInt("consent", 0) == 0) {
            listener.showDialog();
        } else {
            listener.noDialog();
        }
    }

    @Override
    public void updateConsent(int whichConsent) {
        // apply updates the in-memory preferences at once and writes to disk later; the SDK gets
        // the new choice now, and the constructor reads it again on the next start.
        prefs.edit().putInt("consent", whichConsent).apply();
        Appodeal.updateConsent(whichConsent == PERSONALIZED);
    }

    @Override
    public void loadBanner() {
        // Only caches the banner; showBanner displays it.
        Appodeal.cache(activity, Appodeal.BANNER);
    }

    @Override
    public void showBanner() {
        // Banner show, hide and destroy are all posted to the UI thread, whatever thread calls
        // them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
            }
        });
    }

    @Override
    public void hideBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Appodeal.hide(activity, Appodeal.BANNER);
            }
        });
    }

    @Override
    public void unloadBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Appodeal.hide(activity, Appodeal.BANNER);
                Appodeal.destroy(Appodeal.BANNER);
            }
        });
    }

    /**
     * The callback always runs, also when no interstitial could be shown, since some callers only
     * go on from there.
     */
    @Override
    public void showInterstitial(final AdFinishedCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before show is called, so onInterstitialClosed can find it.
                interstitialCallback = callback;
                // show returns false when no interstitial is ready; the field is cleared and the
                // callback is posted at once, so the caller goes on as if the ad had closed.
                if (!Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
                    interstitialCallback = null;
                    finished(callback);
                }
            }
        });
    }

    @Override
    public void loadIntestitial() {
        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
    }

    @Override
    public void loadRewardedVideo() {
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
    }

    @Override
    public void showVideo(final AdFinishedCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before show is called, so onRewardedVideoFinished can find it.
                videoCallback = callback;
                // When no video can be shown, the field is cleared and the callback does not run;
                // only a finished video calls it.
                if (!Appodeal.show(activity, Appodeal.REWARDED_VIDEO)) {
                    videoCallback = null;
                }
            }
        });
    }

    @Override
    public void isInterstitalLoaded(final AdLoadedCallback callback) {
        // isLoaded is read on the calling thread, and only the answer is posted, so adStatus runs
        // on the render thread.
        final boolean loaded = Appodeal.isLoaded(Appodeal.INTERSTITIAL);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.adStatus(loaded);
            }
        });
    }

    private void finished(final AdFinishedCallback callback) {
        // A null callback means no caller is waiting, for example after a second close event;
        // nothing is posted.
        if (callback != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }
    }
}
