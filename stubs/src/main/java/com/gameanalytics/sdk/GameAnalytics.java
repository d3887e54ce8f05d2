// Stand-in for the GameAnalytics SDK: prints each call.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.Arrays;

/**
 * Nothing is queued or sent, and the configure calls keep no state, so later events are not
 * checked against the configured currencies or item types.
 */
public class GameAnalytics {
    private static void print(String call, Object... args) {
        System.out.println("GameAnalytics: " + call + " " + Arrays.toString(args));
    }

    public static void setEnabledInfoLog(boolean flag) { print("setEnabledInfoLog", flag); }

    public static void setEnabledVerboseLog(boolean flag) { print("setEnabledVerboseLog", flag); }

    public static void configureAvailableCustomDimensions01(String... dimensions) {
        print("configureAvailableCustomDimensions01", (Object[]) dimensions);
    }

    public static void configureBuild(String build) { print("configureBuild", build); }

    public static void configureAvailableResourceCurrencies(String... currencies) {
        print("configureAvailableResourceCurrencies", (Object[]) currencies);
    }

    public static void configureAvailableResourceItemTypes(String... itemTypes) {
        print("configureAvailableResourceItemTypes", (Object[]) itemTypes);
    }

    /**
     * The activity and secret key are ignored and no session starts, unlike the real SDK, which
     * initializes event sending here.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        print("initializeWithGameKey", gameKey);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String p1, String p2,
            String p3) {
        print("addProgressionEventWithProgressionStatus", status, p1, p2, p3);
    }

    public static void addResourceEventWithFlowType(int flowType, String currency, float amount, String itemType,
            String itemId) {
        print("addResourceEventWithFlowType", flowType, currency, amount, itemType, itemId);
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount,
            String itemType, String itemId) {
        print("addResourceEventWithFlowType", flowType, currency, amount, itemType, itemId);
    }

    public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message) {
        print("addErrorEventWithSeverity", severity, message);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        print("addDesignEventWithEventId", eventId, value);
    }
}
