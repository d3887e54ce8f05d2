// Stand-in for the Firebase core SDK: the default app, with no Firebase project behind it.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();
    private final FirebaseOptions options = new FirebaseOptions();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
