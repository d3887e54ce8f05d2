// Stand-in for Firebase Authentication: a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final boolean anonymous;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(boolean anonymous, String email, String displayName, String photoUrl) {
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
