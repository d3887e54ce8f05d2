/*
 * Json fills imageList from the bundled file; the list starts empty, so a missing key yields no
 * entries.
 */
package com.zalmetec.pixelart.data;

import java.util.ArrayList;

/**
 * Root object of the bundled data/images.json.
 */
public class ImageCollectionList {

    private ArrayList<ImageInfo> imageList = new ArrayList<>();

    public ImageCollectionList(){

    }

    public ArrayList<ImageInfo> getImageList() {
        return imageList;
    }
}
