/*
 * Badge update callbacks with empty defaults; subclasses override the overload they use.
 */
package com.zalmetec.pixelart.listener;

public class BadgeCallback {
    public void notifyBadge(int friendsRequests, boolean newChats) {}
    public void notifyBadge(boolean friendRequests) {}
}
