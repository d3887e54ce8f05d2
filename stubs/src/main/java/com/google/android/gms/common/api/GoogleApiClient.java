// Stand-in for Play services' GoogleApiClient (Play Games): until the player has signed in during the run, connect()
// fails with a resolution, the sign-in screen (action com.google.android.gms.games.SIGN_IN, for the phone to answer).
// The game connects again only once that is answered OK, so the client's next connect() signs the player in and
// connects, as do later clients of the run. Callbacks run on the main looper.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    static boolean signedIn;
    private final Builder builder;
    private boolean asked, connecting, connected;

    private GoogleApiClient(Builder builder) { this.builder = builder; }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connecting = false;
            if (signedIn || asked) {
                signedIn = connected = true;
                for (ConnectionCallbacks c : builder.callbacks) c.onConnected(null);
            } else {
                asked = true;
                ConnectionResult failed = new ConnectionResult(PendingIntent.getActivity(builder.context, 0,
                        new Intent("com.google.android.gms.games.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE));
                for (OnConnectionFailedListener l : builder.failedListeners) l.onConnectionFailed(failed);
            }
        });
    }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public boolean isConnecting() { return connecting; }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
