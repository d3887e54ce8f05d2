/*
 * Login and sign-out entry points; only the Google and Facebook logins take an AuthListener for
 * their result.
 */
package com.zalmetec.pixelart.interfaces;

import com.zalmetec.pixelart.listener.AuthListener;

public interface AuthInterface {
    void googleLogin(AuthListener authListener);
    void facebookLogin(AuthListener authListener);
    void anonymousLogin();
    void signOut();
}
