// Stand-in for Play services' ConnectionResult: a failed connection and its resolution, the screen that mends it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) { this.resolution = resolution; }

    public boolean hasResolution() { return resolution != null; }

    public PendingIntent getResolution() { return resolution; }
}
