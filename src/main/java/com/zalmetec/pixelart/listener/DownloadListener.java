/*
 * Download outcome callbacks with empty defaults. A completed GIF may arrive as a byte array or as
 * an InputStream, and another completion arrives as a Texture.
 */
package com.zalmetec.pixelart.listener;

import com.badlogic.gdx.graphics.Texture;

import java.io.InputStream;

public class DownloadListener {
    public void onGifDownloadCompleted(byte[] imagePacket) {}
    public void onDownloadCompleted(Texture gifTexture) {}
    public void onGifDownloadCompleted(InputStream gifStream) {}
    public void onDownloadError() {}
}
