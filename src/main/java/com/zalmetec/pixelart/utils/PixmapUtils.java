/*
 * Pixel-level image transforms on libGDX Pixmaps: a circular crop, alpha masking, an in-place
 * vertical row swap, quarter-turn rotations and mirror copies. Most of them read pixels one at a
 * time with getPixel and write them to another pixmap with drawPixel. The row swap instead copies
 * raw bytes through the pixmap's buffer. The rotations dispose their input and the mask method
 * disposes the mask, while the other methods leave their inputs to the caller.
 */
package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PixmapUtils {
    /**
     * Scratch colors that pixmapMask reuses for every pixel, so one instance carries mutable state
     * shared across calls.
     */
    private Color pixelColor;
    private Color maskPixelColor;

    public PixmapUtils(){
        pixelColor = new Color();
        maskPixelColor = new Color();
    }

    /**
     * Method to mask a Pixmap to be round
     * @param source The source pixmap
     * @return The resulting pixmap
     */
    public static Pixmap roundPixmap(Pixmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // The target is created before the squareness check, which is why the early-return path
        // must dispose it.
        Pixmap target = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);

        // Non-square input comes back as the very object passed in, not a copy, and the log line
        // is the only other signal that no rounding happened.
        if (width != height) {
            Gdx.app.log("error", "Cannot create round image if width != height");
            target.dispose();
            return source;
        }

        // Distance runs from each pixel's top-left corner to the point (width/2, width/2). For
        // width 4, halfSize is 2: pixel (1,1) is about 1.41 away and kept, while (0,0) at about
        // 2.83 and (0,2) at exactly 2 get colour 0, fully transparent in RGBA8888.
        double halfSize = width / 2.0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double xDist = halfSize - x;
                double yDist = halfSize - y;
                double dist = Math.sqrt((xDist * xDist) + (yDist * yDist));
                if (dist < halfSize) {
                    target.drawPixel(x, y, source.getPixel(x, y));
                } else {
                    target.drawPixel(x, y, 0);
                }
            }
        }
        Gdx.app.log("info", "pixmap rounded!");
        return target;
    }

    /**
     * Method to apply a mask to a pixmap, writing the result into the target
     *
     * @param source The source pixmap
     * @param mask   The mask pixmap (disposed afterwards)
     * @param target The target pixmap (with the result image)
     * @param yDown  Whether the mask alpha is inverted
     */
    public void pixmapMask(Pixmap source, Pixmap mask, Pixmap target, boolean yDown) {
        // Bounds come from the source alone, so the mask and target must be at least as large;
        // each pixel is independent, so loop order does not affect the result.
        int w = source.getWidth();
        int h = source.getHeight();

        final Pixmap.Blending blend = source.getBlending();
        source.setBlending(Pixmap.Blending.None);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                Color.rgba8888ToColor(pixelColor, source.getPixel(x, y));
                Color.rgba8888ToColor(maskPixelColor, mask.getPixel(x, y));
                // With yDown the mask alpha is inverted first: mask alpha 0.25 becomes 0.75, so a
                // source alpha of 0.8 ends as 0.6, while the source RGB passes through unchanged.
                maskPixelColor.a = yDown ? 1.0f - maskPixelColor.a : maskPixelColor.a;
                pixelColor.a = pixelColor.a * maskPixelColor.a;
                target.setColor(pixelColor);
                target.drawPixel(x, y);
            }
        }

        source.setBlending(blend);
        // The mask is disposed here, so callers must not touch it after the call.
        mask.dispose();
    }

    /**
     * Flips the pixmap vertically in place by reversing the order of its rows
     */
    public void flip2(Pixmap pixmap) {
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();
        ByteBuffer pixels = pixmap.getPixels();
        // Assumes 4 bytes per pixel as in RGBA8888; the row stride and total size are both derived
        // from that.
        int numBytes = w * h * 4;
        byte[] lines = new byte[numBytes];
        int numBytesPerLine = w * 4;
        // Row h-1-i of the buffer is copied into row i of the array, so for h = 3, buffer rows
        // 2,1,0 become rows 0,1,2. The cast to Buffer binds the position call to the Buffer
        // method, which keeps code compiled on Java 9+ runnable on Java 8.
        for (int i = 0; i < h; i++) {
            ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
            pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
        }
        ((Buffer) pixels).clear();
        // clear resets the position to 0 so the whole reversed array overwrites the pixels;
        // afterwards the position sits at the end of the written data.
        pixels.put(lines);
    }

    /**
     * The result swaps width and height, and result(x, y) takes source(w-1-y, x), a quarter turn
     * counterclockwise. For a 3x2 source, source (0,0) ends at result (0,2). The source is
     * disposed.
     */
    public Pixmap rotateLeft(Pixmap srcPixmap, float angle) {
        int srcWidth = srcPixmap.getWidth();
        int srcHeight = srcPixmap.getHeight();
        Pixmap resultPixmap = new Pixmap(srcHeight, srcWidth, srcPixmap.getFormat());
        for (int x = 0; x < srcHeight; x++) {
            for (int y = 0; y < srcWidth; y++) {
                resultPixmap.drawPixel(x, y, srcPixmap.getPixel(srcWidth - y - 1, x));
            }
        }
        srcPixmap.dispose();

        return resultPixmap;
    }

    /**
     * Maps result(h-1-x, y) to source(y, x). The source is disposed.
     */
    public Pixmap rotateRight(Pixmap srcPixmap, float angle) {
        int srcWidth = srcPixmap.getWidth();
        int srcHeight = srcPixmap.getHeight();
        // Read forwards, source pixel (sx, sy) lands at (h-1-sy, sx), a quarter turn clockwise;
        // for a 3x2 source, (0,0) goes to (1,0).
        Pixmap resultPixmap = new Pixmap(srcHeight, srcWidth, srcPixmap.getFormat());
        for (int x = 0; x < srcHeight; x++) {
            for (int y = 0; y < srcWidth; y++) {
                resultPixmap.drawPixel(srcHeight - x - 1, y, srcPixmap.getPixel(y, x));
            }
        }
        srcPixmap.dispose();

        return resultPixmap;
    }

    /**
     * Mirrors left to right into a new pixmap of the same size and format; the source stays alive
     * for the caller to dispose.
     */
    public Pixmap flipX(Pixmap srcPixmap) {
        int srcWidth = srcPixmap.getWidth();
        int srcHeight = srcPixmap.getHeight();
        Pixmap resultPixmap = new Pixmap(srcWidth, srcHeight, srcPixmap.getFormat());
        for (int x = 0; x < srcWidth; x++) {
            for (int y = 0; y < srcHeight; y++) {
                resultPixmap.drawPixel(x, y, srcPixmap.getPixel(srcWidth - x - 1, y));
            }
        }
        return resultPixmap;
    }

    /**
     * Mirrors top to bottom with a per-pixel copy into a new pixmap, unlike flip2, which reverses
     * rows in place; the source is not disposed.
     */
    public Pixmap flipY(Pixmap srcPixmap) {
        int srcWidth = srcPixmap.getWidth();
        int srcHeight = srcPixmap.getHeight();
        Pixmap resultPixmap = new Pixmap(srcWidth, srcHeight, srcPixmap.getFormat());
        for (int x = 0; x < srcWidth; x++) {
            for (int y = 0; y < srcHeight; y++) {
                resultPixmap.drawPixel(x, y, srcPixmap.getPixel(x, srcHeight - y - 1));
            }
        }
        return resultPixmap;
    }
}
