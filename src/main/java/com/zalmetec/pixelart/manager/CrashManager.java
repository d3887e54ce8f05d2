package com.zalmetec.pixelart.manager;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalmetec.pixelart.interfaces.Crash;

/**
 * Adds lines to the Crashlytics log, which is sent with the next crash report.
 */
public class CrashManager implements Crash {

    @Override
    public void log(String tag, String message) {
        Crashlytics.log(Log.DEBUG, tag, message);
    }
}
