// Stand-in for Google Sign-In's account. Its id token is "email|displayName|photoUrl" (photoUrl empty when null),
// which the Firebase Auth stand-in's GoogleAuthProvider.getCredential reads to make the user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() { return displayName; }

    public String getIdToken() { return email + "|" + displayName + "|" + photoUrl; }
}
