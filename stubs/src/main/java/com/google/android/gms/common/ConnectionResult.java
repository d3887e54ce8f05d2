// Stand-in for Play services' ConnectionResult: the stand-in GoogleApiClient's failed connection, which has no resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    public boolean hasResolution() { return false; }

    public PendingIntent getResolution() { return null; }
}
