package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.HashSet;

/**
 * Figures for an image card: its size in pixels, its colors and whether it is clipart. Only reads
 * the pixmap, with no GL calls, so the card loaders may run it off the render thread.
 */
public class PixmapAnalyzer {
    private int pixelsCount;
    private int colorsCount;
    private boolean clipart;
    private Color checkColor = new Color();
    /**
     * Same limit as Layer: each channel above 250/255 counts as background.
     */
    private float max = 250f / 255f;

    public PixmapAnalyzer() {

    }

    /**
     * The pixmap is left as it is; the caller still owns it.
     */
    public void init(Pixmap pixmap) {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();
        HashSet<Integer> colors = new HashSet<>();
        clipart = true;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = pixmap.getPixel(x, y);
                if (!isBackground(color)) {
                    colors.add(color);
                    // Clipart is drawn inside a margin, so nothing touches the border.
                    if (x == 0 || y == 0 || x == width - 1 || y == height - 1)
                        clipart = false;
                }
            }
        }
        pixelsCount = width * height;
        colorsCount = colors.size();
    }

    /**
     * Width times height, e.g. 1024 for a 32x32 image.
     */
    public int getPixelsCount() {
        return pixelsCount;
    }

    /**
     * Distinct colors, background left out: the palette the game will show.
     */
    public int getColorsCount() {
        return colorsCount;
    }

    public boolean isClipart() {
        return clipart;
    }

    /**
     * Fully transparent, or near-white as in Layer.
     */
    private boolean isBackground(int color) {
        checkColor.set(color);
        return checkColor.a == 0 || (checkColor.r > max && checkColor.g > max && checkColor.b > max);
    }
}
