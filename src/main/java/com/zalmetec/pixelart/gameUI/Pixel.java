/*
 * Holds one cell of the pixel-art grid: its grid coordinates, screen position and size, color,
 * palette number and whether it is colored or transparent. drawFont writes the number into a
 * shared BitmapFontCache only while the cell is uncolored, and getIndex reports 0 once the cell is
 * colored.
 */
package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

public class Pixel {
    private int rgb;
    private int pixelX, pixelY, index;
    private float x, y, width, height;
    private BitmapFontCache font;
    private boolean colored = false,
            transparent = false;

    public Pixel(BitmapFontCache font) {
        this.font = font;

    }

    public void drawFont() {
        // The number sits width/1.5 above the cell's bottom, 28 for a 42 cell, centred across the
        // cell width (align 1) without wrapping; an uncolored pixel made with a null cache cannot
        // reach this call.
        if (!colored)
            font.addText(String.valueOf(index), x, y + width/1.5f, width, 1, false);
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public boolean isColored() {
        return colored;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }

    public void setPixelIndex(int pixelX, int pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public int getPixelX() {
        return pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public int getIndex() {
        // A colored cell reports 0, the same value as a color missing from the palette.
        if (!colored) return index;
        return 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
