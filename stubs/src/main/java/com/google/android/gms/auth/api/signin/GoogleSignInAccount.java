// Stand-in for Google Sign-In's account; its photo is the URL that the system property signin.photo names, if any.
// Its id token is "email|displayName|photoUrl" (photoUrl empty when null),
// which the Firebase Auth stand-in's GoogleAuthProvider.getCredential reads to make the user.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return System.getProperty("signin.photo") == null ? null : Uri.parse(System.getProperty("signin.photo")); }

    public String getIdToken() { return email + "|" + displayName + "|" + System.getProperty("signin.photo", ""); }
}
