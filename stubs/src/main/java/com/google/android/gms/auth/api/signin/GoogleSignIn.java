// Stand-in for Google Sign-In: an answered sign-in gives the account named by the system properties signin.email,
// signin.name (defaults player@example.com, Player) and signin.photo (a photo URL, none by default); a cancelled one
// (no data) fails with status 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(new Status(12501, "sign in cancelled")));
        return Tasks.forResult(new GoogleSignInAccount(System.getProperty("signin.email", "player@example.com"),
                System.getProperty("signin.name", "Player"), System.getProperty("signin.photo", "")));
    }
}
