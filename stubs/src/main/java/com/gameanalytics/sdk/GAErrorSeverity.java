// Stand-in for GameAnalytics' error severity (only the value the code uses).
package com.gameanalytics.sdk;

public enum GAErrorSeverity {
    Info
}
