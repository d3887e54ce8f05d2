package com.zalmetec.pixelart.data;

/**
 * Entry of data/stickers.json: the png name under stickers/ and the categories it belongs to.
 */
public class StickerObject {

    private String file;
    private int[] tags;

    public StickerObject(){

    }

    public String getFile() {
        return file;
    }

    public int[] getTags() {
        return tags;
    }
}
