// Stand-in for Firebase Authentication: Facebook credentials; the token is "email|displayName|photoUrl".
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
