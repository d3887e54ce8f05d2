// Stand-in for Google Sign-In's account. Its id token is "email|displayName|photoUrl" (photoUrl empty when null),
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

    public Uri getPhotoUrl() { return null; }

    public String getIdToken() { return email + "|" + displayName + "|"; }
}
