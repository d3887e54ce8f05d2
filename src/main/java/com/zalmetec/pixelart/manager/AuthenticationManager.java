/*
 * Wraps Firebase Auth for three routes. googleLogin and facebookLogin each store the listener and
 * start the provider's own flow. The Google flow returns through the host into
 * firebaseAuthWithGoogle, and the Facebook flow into the callback registered in the constructor.
 * Both routes end in signIn with a provider credential. signIn turns the Firebase user into a
 * UserData, or null on failure, and passes it to loginResult, which posts it to the last stored
 * listener. anonymousLogin only logs its outcome and reports to no listener.
 */
package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.interfaces.AuthInterface;
import com.zalmetec.pixelart.listener.AuthListener;

import java.util.Arrays;

/**
 * Firebase sign-in, anonymous or through a Google or Facebook account. The host activity must
 * pass the Google result (REQUEST_GOOGLE_SIGN_IN) to firebaseAuthWithGoogle and every result to
 * the shared Facebook callback manager. The listener gets the user on the render thread, or null
 * when the login fails, is cancelled or gives no email (the email keys the user's cloud data).
 */
public class AuthenticationManager implements AuthInterface {
    /**
     * Request code the host matches when the activity result arrives, to route the Google result
     * to firebaseAuthWithGoogle.
     */
    public static final int REQUEST_GOOGLE_SIGN_IN = 5;
    /**
     * OAuth web client ID; requestIdToken makes the Google account carry the ID token that
     * firebaseAuthWithGoogle turns into a credential.
     */
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID";
    private FirebaseAuth auth;
    private Activity activity;
    private GoogleSignInClient googleSignInClient;
    /**
     * Last listener passed to a login method. A new login replaces it and nothing clears it, so a
     * late result goes to the most recent caller.
     */
    private AuthListener listener;

    public AuthenticationManager(FirebaseAuth auth, Activity activity, CallbackManager facebookCallbackManager) {
        this.auth = auth;
        this.activity = activity;

        // The email is requested because signIn treats a user without one as a failed login.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEB_CLIENT_ID)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);

        // Registered once on the LoginManager singleton, here in the constructor, so facebookLogin
        // only has to start the flow.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token string becomes a Firebase credential, and the login
                // ends in signIn like the Google one.
                signIn(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()), "Facebook");
            }

            @Override
            public void onCancel() {
                // A cancel reports null, the same as a failure, so the listener cannot tell the
                // two apart.
                loginResult(null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.w("LOGIN", "Facebook login failed - " + error);
                loginResult(null);
            }
        });
    }

    @Override
    public void googleLogin(AuthListener authListener) {
        this.listener = authListener;
        // The result comes back to the host activity, not here; the listener waits until the host
        // calls firebaseAuthWithGoogle.
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * Called by the host with the signed-in account, or null when the sign-in failed.
     */
    public void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        if (account == null) {
            loginResult(null);
        } else {
            // The access-token argument is null; the Google credential is built from the ID token
            // alone.
            signIn(GoogleAuthProvider.getCredential(account.getIdToken(), null), "Google");
        }
    }

    @Override
    public void facebookLogin(AuthListener authListener) {
        this.listener = authListener;
        // The email permission is asked for because signIn fails without an email.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void anonymousLogin() {
        // Not tied to the listener: the outcome is only logged, and on success auth holds an
        // anonymous current user.
        auth.signInAnonymously().addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.w("LOGIN", "anonymous login " + (task.isSuccessful() ? "completed" : "failed - " + task.getException()));
            }
        });
    }

    @Override
    public void signOut() {
        // Signs out of Firebase and of both providers, so the next Google or Facebook login starts
        // without the previous account's session.
        auth.signOut();
        googleSignInClient.signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * The provider name is shown to the player and stored with the profile.
     */
    private void signIn(AuthCredential credential, final String provider) {
        auth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // The || short-circuits, so getResult is read only for a successful task; a
                // missing email counts as a failure, and in that case the log ends with a null
                // exception.
                if (!task.isSuccessful() || task.getResult().getUser().getEmail() == null) {
                    Log.w("LOGIN", provider + " firebase login failed - " + task.getException());
                    loginResult(null);
                    return;
                }
                FirebaseUser user = task.getResult().getUser();
                UserData userData = new UserData();
                userData.setEmail(user.getEmail());
                userData.setFullName(user.getDisplayName());
                // getPhotoUrl can be null, and the field then stays null rather than the text
                // "null".
                userData.setPhotoUrl(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
                userData.setLinkProvider(provider);
                loginResult(userData);
            }
        });
    }

    private void loginResult(final UserData userData) {
        // With no listener yet, nothing is posted; the listener is copied into a final local so
        // the runnable keeps the one that was current at post time.
        if (listener != null) {
            final AuthListener authListener = listener;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    authListener.loginResult(userData);
                }
            });
        }
    }
}
