// Stand-in for Firebase Authentication: a provider's credential. Its token is "email|displayName|photoUrl"
// (a part left empty when unknown), as the Google Sign-In and Facebook stand-ins make their tokens.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** The account's user; its id stays the same for the same provider and email. */
    FirebaseUser user() {
        String[] parts = (token == null ? "" : token).split("\\|", -1);
        String email = part(parts, 0);
        String id = UUID.nameUUIDFromBytes((provider + ":" + email).getBytes(StandardCharsets.UTF_8)).toString();
        return new FirebaseUser(id.replace("-", ""), false, email, part(parts, 1), part(parts, 2));
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
    }
}
