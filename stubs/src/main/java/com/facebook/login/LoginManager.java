// Stand-in for the Facebook SDK's LoginManager: login starts an activity for result (request code 64206); RESULT_OK
// signs in the account named by the system properties signin.email, signin.name and signin.photo, anything else cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String token = System.getProperty("signin.email", "player@example.com") + "|"
                    + System.getProperty("signin.name", "Player") + "|" + System.getProperty("signin.photo", "");
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        });
    }

    public void logOut() { System.out.println("Facebook: logOut"); }
}
