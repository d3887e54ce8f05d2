// Stand-in for Fabric Crashlytics: prints each call.
package com.crashlytics.android;

/**
 * Real Crashlytics keeps these calls for crash reports instead of printing them.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) { System.out.println("Crashlytics: logException " + throwable); }

    public static void log(String message) { System.out.println("Crashlytics: log " + message); }

    public static void log(int priority, String tag, String message) {
        System.out.println("Crashlytics: log " + priority + " " + tag + ": " + message);
    }
}
