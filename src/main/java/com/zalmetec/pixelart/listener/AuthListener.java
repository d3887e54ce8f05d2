/*
 * Receives the UserData produced by an AuthInterface login call.
 */
package com.zalmetec.pixelart.listener;

import com.zalmetec.pixelart.data.UserData;

public interface AuthListener {
    void loginResult(UserData userData);
}
