package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zalmetec.pixelart.gameUI.Pixel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The coloring board of GameScreen: the colored and hint images, one texel per cell, and the grid
 * drawn when zoomed in. Cell coordinates have y upward, pixmap rows run top-down, so y is flipped.
 */
public class GameCore {
    private ArrayList<Pixel> pixelList;
    private int pixels;
    private Pixmap.Format format;
    private ShapeRenderer shapeRenderer;
    private float[][] pixelPosition;
    private Image coloredImage, hintImage;
    private Pixmap coloredPixmap, hintPixmap;
    private Texture coloredTexture, hintTexture;
    private Color drawColor = new Color();
    /**
     * Hinted cells are shaded so they stand out on the white board.
     */
    private int hintColor = Color.rgba8888(Color.valueOf("c8c8c8"));
    private boolean uploadPosted;
    private long elapsedTime, startTime;
    private Color checkColor;
    /**
     * Same limit as Layer: each channel above 250/255 counts as transparent.
     */
    private float max = 250f / 255f;

    public GameCore() {

    }

    /**
     * pixelPosition holds the world position of cell i (pixelList order, pixelX * pixels +
     * pixelY), or 9999 in [0] for transparent and colored cells.
     */
    public void init(ArrayList<Pixel> pixelList, int pixels, Pixmap.Format format, ShapeRenderer shapeRenderer, float[][] pixelPosition) {
        this.pixelList = pixelList;
        this.pixels = pixels;
        this.format = format;
        this.shapeRenderer = shapeRenderer;
        this.pixelPosition = pixelPosition;
        startTime = System.currentTimeMillis();
    }

    /**
     * Time played before this session, in milliseconds.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getElapsedTime() {
        return elapsedTime + System.currentTimeMillis() - startTime;
    }

    /**
     * The total play time as minutes and seconds, e.g. "12:05", with hours in front once reached.
     */
    public String getEndTime() {
        long seconds = getElapsedTime() / 1000L;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setImages(Image coloredImage, Image hintImage) {
        this.coloredImage = coloredImage;
        this.hintImage = hintImage;
    }

    /**
     * A null hint pixmap is made here. Both textures go to the images set before.
     */
    public void setPixmaps(Pixmap colored, Pixmap hint) {
        coloredPixmap = colored;
        hintPixmap = hint != null ? hint : new Pixmap(pixels, pixels, format);
        hintPixmap.setBlending(Pixmap.Blending.None);
        coloredTexture = new Texture(coloredPixmap);
        hintTexture = new Texture(hintPixmap);
        coloredImage.setDrawable(new TextureRegionDrawable(coloredTexture));
        hintImage.setDrawable(new TextureRegionDrawable(hintTexture));
    }

    /**
     * Grid color. GameScreen fades its alpha with the zoom.
     */
    public void setDrawColor(Color color) {
        drawColor.set(color);
    }

    /**
     * Writes one cell. The texture is uploaded once on the next frame, however many cells a fill
     * changed.
     */
    public void updateColoredImage(int x, int y, int rgba8888) {
        coloredPixmap.drawPixel(x, pixels - 1 - y, rgba8888);
        if (uploadPosted) return;
        uploadPosted = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                uploadColored();
            }
        });
    }

    private void uploadColored() {
        if (!uploadPosted || coloredPixmap == null) return;
        uploadPosted = false;
        coloredTexture.draw(coloredPixmap, 0, 0);
    }

    /**
     * Shades the uncolored cells with this 1-based palette index. -1 or 0 clears the hint.
     */
    public void updateHintImage(int paletteIndex) {
        hintPixmap.setColor(0);
        hintPixmap.fill();
        for (Pixel pix : pixelList) {
            if (paletteIndex > 0 && pix.getIndex() == paletteIndex && !pix.isTransparent() && !pix.isColored())
                hintPixmap.drawPixel(pix.getPixelX(), pixels - 1 - pix.getPixelY(), hintColor);
        }
        hintTexture.draw(hintPixmap, 0, 0);
    }

    /**
     * Color(int) reads the value as RGBA8888, as in Layer.
     */
    public boolean isTransparentPixel(int color) {
        checkColor = new Color(color);
        return checkColor.r > max && checkColor.g > max && checkColor.b > max;
    }

    /**
     * As CreateScreen: fully transparent and near-white colors become opaque white, partial alpha
     * is kept.
     */
    public int transparentToWhite(int color) {
        if ((color & 0xFF) == 0 || isTransparentPixel(color))
            return Color.rgba8888(Color.WHITE);
        return color;
    }

    /**
     * Draws the outline of every cell still to color. The caller sets the projection matrix.
     */
    public void render() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(drawColor);
        for (float[] position : pixelPosition) {
            if (position[0] != 9999)
                shapeRenderer.rect(position[0], position[1], 42, 42);
        }
        shapeRenderer.end();
    }

    /**
     * The colored texture stays: coloredImage is handed on to FinishedScreen, which keeps drawing
     * it. A pending upload is done first so it shows the last cell.
     */
    public void dispose() {
        if (coloredPixmap != null) {
            uploadColored();
            coloredPixmap.dispose();
            coloredPixmap = null;
        }
        if (hintPixmap != null) {
            hintPixmap.dispose();
            hintPixmap = null;
        }
        if (hintTexture != null) {
            hintTexture.dispose();
            hintTexture = null;
        }
    }
}
