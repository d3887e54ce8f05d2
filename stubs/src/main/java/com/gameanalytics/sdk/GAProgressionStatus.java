// Stand-in for GameAnalytics' progression status (only the value the code uses).
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start
}
