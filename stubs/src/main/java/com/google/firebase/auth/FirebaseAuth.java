// Stand-in for Firebase Authentication (no sign-in service behind it): signs in at once. Anonymous sign-in
// makes an anonymous user; a credential signs in the user its token describes (see AuthCredential).
// The user is kept for the process until signOut().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    public interface AuthStateListener {
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(true, null, null, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.user());
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** No listener is ever added here, so there is nothing to remove. */
    public void removeAuthStateListener(AuthStateListener listener) {
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }
}
