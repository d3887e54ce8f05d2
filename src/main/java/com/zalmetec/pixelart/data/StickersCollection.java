/*
 * Stores the full sticker list and builds a mixed selection for a category. The list can be set
 * through the constructor or the setter, and reads return it directly.
 */
package com.zalmetec.pixelart.data;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;

public class StickersCollection {

    ArrayList<StickerObject> stickersList = new ArrayList<>();

    public StickersCollection(){

    }

    public StickersCollection(ArrayList<StickerObject> stickersList){
        this.stickersList = stickersList;
    }

    public ArrayList<StickerObject> getStickersList() {
        return stickersList;
    }

    public void setStickersList(ArrayList<StickerObject> stickersList) {
        this.stickersList = stickersList;
    }

    /**
     * Builds a list of 24: up to 12 shuffled stickers tagged with the category, then random
     * stickers from the whole collection that are not already present. For example, 5 tagged
     * stickers give those 5 plus 19 random ones.
     */
    public ArrayList<StickerObject> getStickersForCategory(int category){

        // get stickers for specific category
        ArrayList<StickerObject> stickers = new ArrayList<>();
        for(StickerObject s : stickersList) {
            for (int i : s.getTags()) {
                if (i == category) {
                    stickers.add(s);
                }
            }
        }
        // shuffle list
        Collections.shuffle(stickers);

        // keep at most 12 stickers of the category
        stickers.subList(Math.min(12, stickers.size()),stickers.size()).clear();

        // add random stickers
        do {
            // MathUtils.random(n) includes n, hence size()-1 as the highest index.
            StickerObject sticker = stickersList.get(MathUtils.random(stickersList.size()-1));
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
            }
        } while (stickers.size()<24);
        return stickers;
    }



}
