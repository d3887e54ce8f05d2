// Stand-in for the Firebase core SDK: the app's options; there is no project configured.
package com.google.firebase;

public final class FirebaseOptions {
    FirebaseOptions() {
    }

    public String getProjectId() {
        return null;
    }
}
