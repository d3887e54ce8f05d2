// Stand-in for Firebase Authentication: a provider's credential. Its token is "email|displayName|photoUrl"
// (a part left empty when unknown), as the Google Sign-In and Facebook stand-ins make their tokens.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** The account's user. */
    FirebaseUser user() {
        String[] parts = (token == null ? "" : token).split("\\|", -1);
        return new FirebaseUser(false, part(parts, 0), part(parts, 1), part(parts, 2));
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
    }
}
