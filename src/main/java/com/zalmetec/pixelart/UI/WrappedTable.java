/*
 * Breaks a list of buttons into rows that fit the table's current width. Each row is a nested
 * Table placed in its own row of this table. The table's width and collapsed mode must be set
 * before setList, because both are read while the rows are built.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;

public class WrappedTable extends Table {

    private float currentWidth = 0;
    /**
     * Horizontal padding on each side of every button; collapsed mode lowers it to 15.
     */
    private float pad = 30;
    private boolean collapsedMode;

    public void setList(ArrayList<TextButton> list){
        // Once collapsed mode has lowered pad to 15, it stays 15 even if collapsed mode is turned
        // off later.
        if(collapsedMode) pad = 15;
        currentWidth = 0;
        ArrayList<Actor> items = new ArrayList<>();
        for(Actor actor : list){
            // Counts the width of the new button plus both paddings of the buttons already in the
            // row. With width 600, pad 30, two buttons totalling 400 and a new one of 150: 400 +
            // 150 + 120 = 670 > 600, so a new row starts.
            if(currentWidth + actor.getWidth() + pad*2 * items.size() > getWidth()) {
                Table t = new Table();
                t.setWidth(getWidth());
                for (int i = 0; i < items.size(); i++) {
                    t.add(items.get(i)).padLeft(pad).padRight(pad);
                }
                add(t).pad(pad/2);
                row();

                items.clear();
                items.add(actor);
                // The new row starts its width with this button; the int cast drops any fraction.
                currentWidth = (int) actor.getWidth();
            }else {
                items.add(actor);
                currentWidth += actor.getWidth();
            }
        }
        // Places the last, partial row; rows are appended after any cells the table already has.
        if(items.size() > 0){
            Table t = new Table();
            t.setWidth(getWidth());
            for(int i = 0; i < items.size(); i++) {
                t.add(items.get(i)).padLeft(pad).padRight(pad);
            }
            add(t).pad(pad/2);
        }
    }

    public void setCollapsedMode(boolean collapsedMode) {
        this.collapsedMode = collapsedMode;
    }
}
