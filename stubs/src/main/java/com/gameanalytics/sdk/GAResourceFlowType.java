// Stand-in for GameAnalytics' resource flow type (only the value the code uses).
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Sink
}
