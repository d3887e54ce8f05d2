/*
 * Catch-all callback whose methods are empty defaults, so each subclass overrides only the events
 * its caller fires.
 */
package com.zalmetec.pixelart.listener;

public class Callback {
    public void showGameScreen() {}
    public void showLoadingScreen() {}
    public void onNameUpdate(String name) {}
    public void onProgressUpdated(float progress) {}
    public void onPaneLock() {}
    public void onVerified(boolean result) {}
    public void onUpdate() {}
    public void onFinished() {}
    public void onError() {}
}
