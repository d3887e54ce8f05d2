/*
 * A list of ImageInfo entries that can sort and search itself. It extends ArrayList, so sorting
 * and removal change this instance in place. Date ordering needs every file name to start with a
 * number before its first underscore.
 */
package com.zalmetec.pixelart.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageCollection extends ArrayList<ImageInfo> {


    public ImageCollection(){

    }

    /**
     * Sorts with the largest numeric prefix first, because the comparator swaps its operands. For
     * "200_x" and "100_y", t1=100 and t2=200, so t2 > t1 returns -1 and "200_x" comes first. A
     * prefix that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public void orderByDate() {

        Collections.sort(this, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo time1, ImageInfo time2) {

                long t1 = Long.parseLong(time2.getFile().split("_")[0]);
                long t2 = Long.parseLong(time1.getFile().split("_")[0]);

                if (t1 == t2) return 0;
                else if (t2 > t1) return -1;
                else return 1;
            }
        });
    }

    /**
     * Sorts with the highest rating first. Equal ratings keep their relative order because
     * Collections.sort is stable.
     */
    public void orderByRanking() {

        Collections.sort(this, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo time1, ImageInfo time2) {

                int t1 = time1.getRating();
                int t2 = time2.getRating();

                if (t1 == t2) return 0;
                else if (t1 > t2) return -1;
                else return 1;
            }
        });
    }

    /**
     * Returning right after remove means the for-each iterator is never used on a changed list,
     * which would throw ConcurrentModificationException.
     */
    public void removeFromCollection(String id){
        for(ImageInfo img : this){
            if(img.getFile().equals(id)) {
                remove(img);
                return;
            }
        }
    }

    /**
     * Counts entries whose rating is exactly 5.
     */
    public int getFiveStarsImages(){
        int counter = 0;
        for(ImageInfo img : this){
            if(img.getRating() == 5) counter++;
        }
        return counter;
    }
}
