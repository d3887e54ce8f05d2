/*
 * Holds a fixed row of four toggle-style tag buttons, each carrying an int filter for callers.
 * Tags are added with addTag, then build() spaces them evenly, and setActive checks one tag and
 * unchecks the rest.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;

public class TagsBar extends Table {

    public int ACTIVE_TAG = 0;
    private ArrayList<Tag> tagsList = new ArrayList<>();
    public boolean HIDDEN = false;
    /**
     * One style shared by all tags, which only switch between the "tag" and "tag_checked"
     * drawables.
     */
    private TextButton.TextButtonStyle tagStyle;

    public TagsBar(Skin skin) {
        this.setBackground(skin.getDrawable("white_texture"));

        tagStyle = new TextButton.TextButtonStyle();
        tagStyle.checked = skin.getDrawable("tag_checked");
        tagStyle.up = skin.getDrawable("tag");
        tagStyle.font = skin.getFont("semibold_35");
        tagStyle.fontColor = Color.WHITE;
    }

    public class Tag extends TextButton {

        /**
         * Opaque value returned to callers through getFilter; the bar itself never reads it.
         */
        private int filter;

        public Tag(String text, int filter) {
            super(text, tagStyle);
            this.filter = filter;
        }

        public void setActive() {
            setChecked(true);
        }

        public void setInactive() {
            setChecked(false);
        }

        public int getFilter() {
            return filter;
        }
    }

    /**
     * Tags are TextButtons, so a tap already toggles their checked state. This call forces exactly
     * the chosen one to be checked.
     */
    public void setActive(int position) {
        ACTIVE_TAG = position;
        for (int i = 0; i < tagsList.size(); i++) {
            if(i == position) {
                tagsList.get(i).setActive();
            } else {
                tagsList.get(i).setInactive();
            }
        }
    }

    public void addTag(String tag, int filter) {
        Tag t = new Tag(tag, filter);
        tagsList.add(t);
    }

    public void build() {
        // Needs at least four tags, and sizes every gap from the first tag's width. With 180-wide
        // tags, pad = (1020 - 720) / 6 = 50; six pads plus four tags plus two 30 margins give
        // 1080.
        float pad = (1020 - tagsList.get(0).getWidth() * 4) / 6;

        // Any tags beyond the fourth are never added to the layout.
        add(tagsList.get(0)).left().padLeft(30).padRight(pad);
        add(tagsList.get(1)).center().padLeft(pad).padRight(pad);
        add(tagsList.get(2)).center().padLeft(pad).padRight(pad);
        add(tagsList.get(3)).center().padLeft(pad).padRight(30);

    }

    public ArrayList<Tag> getTagsList() {
        return tagsList;
    }
}
