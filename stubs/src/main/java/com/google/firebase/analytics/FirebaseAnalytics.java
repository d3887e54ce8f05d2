// Stand-in for Firebase Analytics: prints each call instead of sending it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * The context is not used here, and every call returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        System.out.println("FirebaseAnalytics.logEvent " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        System.out.println("FirebaseAnalytics.setCurrentScreen " + screenName + " " + screenClassOverride);
    }

    public void setUserProperty(String name, String value) {
        System.out.println("FirebaseAnalytics.setUserProperty " + name + " " + value);
    }
}
