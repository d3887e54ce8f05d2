/*
 * Show and hide requests for a tags bar, neither of which takes arguments.
 */
package com.zalmetec.pixelart.listener;

public interface TagsBarCallback {
    void show();
    void hide();
}
