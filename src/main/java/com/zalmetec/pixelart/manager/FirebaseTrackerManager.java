package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmetec.pixelart.interfaces.TrackerInterface;

import java.util.Map;

/**
 * Firebase Analytics events, screens and user properties. Non-fatal exceptions go to Crashlytics.
 */
public class FirebaseTrackerManager implements TrackerInterface {
    private Activity activity;
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTrackerManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Firebase takes long, double and String values, so whole numbers go as long, fractions as
     * double and anything else (booleans too) as its text.
     */
    @Override
    public void sendEvent(String name, Map<String, Object> event) {
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> entry : event.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Long) {
                params.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                params.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else {
                params.putString(entry.getKey(), String.valueOf(value));
            }
        }
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * The screen is set on the UI thread. The host's onPause can call this before the game has
     * run initTracker; that view is not recorded.
     */
    @Override
    public void sendScreenView(final String name) {
        if (firebaseAnalytics == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firebaseAnalytics.setCurrentScreen(activity, name, null);
            }
        });
    }

    @Override
    public void logException(String name, Exception exception) {
        Crashlytics.log(name);
        Crashlytics.logException(exception);
    }

    /**
     * A flag property: set to "true".
     */
    @Override
    public void setUserProperty(String name) {
        firebaseAnalytics.setUserProperty(name, "true");
    }

    @Override
    public void setUserProperty(String name, String level) {
        firebaseAnalytics.setUserProperty(name, level);
    }
}
