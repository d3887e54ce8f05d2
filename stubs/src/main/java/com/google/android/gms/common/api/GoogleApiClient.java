// Stand-in for Play services' GoogleApiClient: it never connects; connect() reports a failure with no resolution,
// so the game goes on without Play Games.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) { this.failedListeners = failedListeners; }

    public void connect() {
        System.out.println("GoogleApiClient: connect failed (Play services stand-in)");
        for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult());
    }

    public void disconnect() { }

    public boolean isConnected() { return false; }

    public boolean isConnecting() { return false; }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) { }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(failedListeners); }
    }
}
