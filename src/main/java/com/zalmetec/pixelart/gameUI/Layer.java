package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.zalmetec.pixelart.PixelArtGame;

import java.util.ArrayList;

public class Layer {
    private int[] colorCounter;
    private ArrayList<Integer> palette;
    private ArrayList<Pixel> pixelList;
    private BitmapFontCache font;
    private float x,
            y; //Posiciones x,y de la imagen. Necesaria para asignar las posiciones de los pixeles hijo
    private int pixels,
            pixelCounter = 0;
    private int pixelsArray[][];
    private Color checkColor;
    /**
     * Each channel must be above 250/255 (about 0.98) for the pixel to count as transparent, so
     * near-white pixels become background.
     */
    private float max = 250f / 255f;
    private boolean editorMode = false;

    public Layer(int pixels, ArrayList<Pixel> pixelList, BitmapFontCache font, PixelArtGame game, ArrayList<Integer> palette, int[][] pixelsArray) {

        this.pixels = pixels;
        this.pixelList = pixelList;
        this.font = font;
        this.palette = palette;
        this.pixelsArray = pixelsArray;

        colorCounter = new int[palette.size()];
        //LLenamos el contador del ArraList cantidad de pixeles del color del index [0-N]
        for (int i = 0; i < palette.size(); i++) {
            colorCounter[i] = 0;
        }

    }

    /**
     * In editor mode font, palette, colorCounter and pixelsArray stay null, so only
     * buildEmptyLayer may run.
     */
    public Layer(int pixels, ArrayList<Pixel> pixelList, PixelArtGame game) {
        this.pixels = pixels;
        this.pixelList = pixelList;
        this.editorMode = true;
    }

    /**
     * Generate pixels
     */
    private void buildLayer() {

        int color;

        for (int x = 0; x < pixels; x++) {//For pixels in X

            for (int y = 0; y < pixels; y++) { //For pixels in Y
                Pixel pixel = new Pixel(font);
                pixel.setSize(42, 42);
                // Cells are 42 units square and offset from the layer origin, which is why
                // building waits for setPosition.
                pixel.setPosition(x * 42 + this.x, y * 42 + this.y);
                pixel.setPixelIndex(x, y);

                // The column is read bottom-up, so pixelsArray rows run top-down while y grows
                // upward. With pixels = 10, y = 0 reads pixelsArray[x][9].
                color = pixelsArray[x][pixels - y - 1];

                if (isTransparentPixel(color)) {
                    pixel.setTransparent(true);
                } else {
                    pixel.setRgb(color);
                    // getIndex is 1-based and returns 0 for a color not in the palette. Then index
                    // - 1 is -1 and the counter update throws, so every opaque color must be in
                    // the palette.
                    int index = getIndex(color);
                    pixel.setIndex(index);
                    pixelCounter++;
                    //Sumamos 1 a la posición del Array para ver la cantidad de pixeles que hay de ese tipo
                    colorCounter[index - 1] += 1;
                }

                //Sumamos el pixel a la lista. La formma sigue el array hasta llegar al tamaño de la imagen
                pixelList.add(pixel);

            }
        }
    }

    private void buildEmptyLayer() {

        for (int x = 0; x < pixels; x++) {//For pixels in X
            for (int y = 0; y < pixels; y++) { //For pixels in Y
                Pixel pixel = new Pixel(null);
                pixel.setSize(42, 42);
                pixel.setPosition(x * 42 + this.x, y * 42 + this.y);
                pixel.setPixelIndex(x, y);

                pixelList.add(pixel);
            }
        }
    }


    /**
     * Set the Layer Position
     */
    public void setPosition(float x, float y) {
        // Each call builds the pixels again and appends them to pixelList, so calling it twice
        // duplicates the grid.
        this.x = x;
        this.y = y;
        if (editorMode) {
            buildEmptyLayer();
        } else {
            buildLayer();
        }

    }

    /**
     * Get the position in the palette of the color
     */
    private int getIndex(int color) {
        for (int x = 0; x < palette.size(); x++) {
            if (color == palette.get(x)) {
                return x + 1;
            }
        }
        return 0;
    }

    public int[] getColorCounter() {
        return colorCounter;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPixelCounter() {
        return pixelCounter;
    }

    /**
     * Color(int) reads the value as RGBA8888.
     */
    public boolean isTransparentPixel(int color) {

        checkColor = new Color(color);

        return checkColor.r > max && checkColor.g > max && checkColor.b > max;
    }

}
