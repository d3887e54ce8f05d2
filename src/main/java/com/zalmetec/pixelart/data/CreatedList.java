/*
 * Holds a list of ImageInfo entries and offers lookups over their file names. LoginManager fills
 * one from cloud ids and saves it as JSON under "created" in the user preferences.
 */
package com.zalmetec.pixelart.data;

import java.util.ArrayList;

public class CreatedList {

    private ArrayList<ImageInfo> created = new ArrayList<>();

    public CreatedList(){

    }

    public CreatedList(ArrayList<ImageInfo> created){
        this.created = created;
    }

    public ArrayList<ImageInfo> getCreated() {
        return created;
    }

    public void setCreated(ArrayList<ImageInfo> created) {
        this.created = created;
    }

    /**
     * Removes only the first entry whose file name matches exactly, then stops. If nothing
     * matches, the list is left unchanged.
     */
    public void removeCreated(String file) {
        for (int i = 0; i < created.size(); i++) {
            if (created.get(i).getFile().equals(file)) {
                created.remove(i);
                return;
            }
        }
    }

    /**
     * Keeps the text before the first underscore of each file name, in list order. For example,
     * "123_name" gives "123", and a name with no underscore is kept whole.
     */
    public ArrayList<String> getStringList() {
        ArrayList<String> list = new ArrayList<>();
        for (ImageInfo info : created) {
            list.add(info.getFile().split("_")[0]);
        }
        return list;
    }
}
