/*
 * Records painted pixels as a growing list of (x, y, color) entries. The list can be replaced or
 * appended to one pixel at a time.
 */
package com.zalmetec.pixelart.data;

import java.util.ArrayList;

public class EditorProgress {

    ArrayList<EditorPixel> pixels = new ArrayList<>();

    public EditorProgress(){

    }

    public EditorProgress(ArrayList<EditorPixel> pixels){
        this.pixels = pixels;
    }

    public ArrayList<EditorPixel> getPixels() {
        return pixels;
    }

    public void setPixels(ArrayList<EditorPixel> pixels) {
        this.pixels = pixels;
    }

    /**
     * Does not check for an earlier entry at the same coordinates, so repeated calls keep every
     * entry in call order.
     */
    public void addPixel(int x, int y, int color) {
        pixels.add(new EditorPixel(x,y,color));
    }

    /**
     * A plain mutable value with public fields. The color is packed into a single int.
     */
    public static class EditorPixel{
        public int x;
        public int y;
        public int color;

        public EditorPixel(int x, int y, int color){
            this.x = x;
            this.y = y;
            this.color = color;
        }

        public EditorPixel(){

        }
    }
}
