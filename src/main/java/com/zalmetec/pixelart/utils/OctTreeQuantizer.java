package com.zalmetec.pixelart.utils;

/**
 * Photo quantizer for CreateScreen. The JH Labs OctTreeQuantizer does the work on ARGB ints, so the
 * game's RGBA8888 pixels are turned to ARGB on the way in and the color table back on the way
 * out.
 */
public class OctTreeQuantizer {
    private com.jhlabs.image.OctTreeQuantizer quantizer;

    public OctTreeQuantizer() {

    }

    /**
     * Starts an empty tree, since the JH Labs setup keeps the colors added before.
     */
    public void setup(int numColors) {
        quantizer = new com.jhlabs.image.OctTreeQuantizer();
        quantizer.setup(numColors);
    }

    public void addPixels(int[] pixels, int offset, int count) {
        int[] argb = new int[count];
        for (int i = 0; i < count; i++) {
            argb[i] = toArgb(pixels[offset + i]);
        }
        quantizer.addPixels(argb, 0, count);
    }

    /**
     * The entries come back opaque, as RGBA8888.
     */
    public int[] buildColorTable() {
        int[] table = quantizer.buildColorTable();
        for (int i = 0; i < table.length; i++) {
            table[i] = table[i] << 8 | table[i] >>> 24;
        }
        return table;
    }

    public int getIndexForColor(int rgba) {
        return quantizer.getIndexForColor(toArgb(rgba));
    }

    private int toArgb(int rgba) {
        return rgba >>> 8 | rgba << 24;
    }
}
