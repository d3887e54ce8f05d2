/*
 * Texture load results with empty defaults. Success arrives either as a Pixmap or as a Texture,
 * each with the image size and an increasePixels flag.
 */
package com.zalmetec.pixelart.listener;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class TextureLoadedListener {
    public void onLoaded(Pixmap texPix, int imgWidth, int imgHeight, boolean increasePixels) {}
    public void onLoaded(Texture texture, int imgWidth, int imgHeight, boolean increasePixels) {}
    public void onError() {}
}
