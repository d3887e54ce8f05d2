/*
 * A horizontal table of five ToolButtons, built either for play, where each button shows its coin
 * price from PixelArtGame, or for the editor, with pencil, eraser, undo, redo and reset. The
 * constructors only create the buttons and their styles; build must then be called to add them to
 * the table and to toolsList. setActiveButton and getToolsList both work on toolsList, so before
 * build they see an empty list and change nothing.
 */
package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalmetec.pixelart.PixelArtGame;

import java.util.ArrayList;

public class ToolBox extends Table {
    /**
     * Play tools use toolsList positions 0 to 4; editor pen and eraser reuse 0 and 1 because the
     * editor's first two buttons sit at those positions; NONE clears every button.
     */
    public static final int NONE = -1,
            TOOL_BUCKET = 0,
            TOOL_BOMB = 1,
            TOOL_BRUSH = 2,
            TOOL_ROLLER = 3,
            TOOL_SPRAY = 4,
            TOOL_PEN = 0,
            TOOL_ERASER = 1;
    private ArrayList<ToolButton> toolsList = new ArrayList<ToolButton>();
    /**
     * size is the side of each inner button, and pad is the spacing added on every side of each
     * cell.
     */
    private int size = 80, pad = 36;
    private ToolButton tool1, tool2, tool3, tool4, tool5;
    private boolean editorMode;

    /**
     *  Toolbox
     */
    public ToolBox(Skin skin, PixelArtGame game) {
        setBackground(skin.getDrawable("navbar_background"));

        Button.ButtonStyle style;

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("tool1");
        style.checked = skin.newDrawable("tool1_active");
        // The price given here decides whether the button shows a coin and number or the text
        // Free!.
        tool1 = new ToolButton(skin, game.BUCKET_PRICE);
        tool1.setStyle(style);
        tool1.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("tool2");
        style.checked = skin.newDrawable("tool2_active");
        tool2 = new ToolButton(skin, game.BOMB_PRICE);
        tool2.setStyle(style);
        tool2.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("tool3");
        style.checked = skin.newDrawable("tool3_active");
        tool3 = new ToolButton(skin, game.PAINTBRUSH_PRICE);
        tool3.setStyle(style);
        tool3.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("tool4");
        style.checked = skin.newDrawable("tool4_active");
        tool4 = new ToolButton(skin, game.PAINTROLLER_PRICE);
        tool4.setStyle(style);
        tool4.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("tool5");
        style.checked = skin.newDrawable("tool5_active");
        tool5 = new ToolButton(skin, game.SPRAY_PRICE);
        tool5.setStyle(style);
        tool5.setButtonSize(size);

    }

    /**
     * Editor toolbox
     */
    public ToolBox(Skin skin, boolean editorMode) {
        this.editorMode = editorMode;

        setBackground(skin.getDrawable("navbar_background"));

        Button.ButtonStyle style;

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("pencil");
        style.checked = skin.newDrawable("pencil_checked");
        // Editor buttons use the one-argument ToolButton, so they have no price row and getValue
        // returns 0.
        tool1 = new ToolButton(skin);
        tool1.setStyle(style);
        tool1.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("erase");
        style.checked = skin.newDrawable("erase_checked");
        tool2 = new ToolButton(skin);
        tool2.setStyle(style);
        tool2.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("undo");
        // Undo and redo use their up image for the disabled state, so disabling them does not
        // change how they look, and have a separate down image for presses.
        style.disabled = skin.getDrawable("undo");
        style.down = skin.newDrawable("undo_down");
        tool3 = new ToolButton(skin);
        tool3.setStyle(style);
        tool3.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("redo");
        style.disabled = skin.getDrawable("redo");
        style.down = skin.newDrawable("redo_down");
        tool4 = new ToolButton(skin);
        tool4.setStyle(style);
        tool4.setButtonSize(size);

        style = new Button.ButtonStyle();
        style.up = skin.getDrawable("reset");
        style.down = skin.newDrawable("reset_down");
        tool5 = new ToolButton(skin);
        tool5.setStyle(style);
        tool5.setButtonSize(size);


    }

    public void build() {

        // The order of these adds sets both the on-screen order and the list indexes that the tool
        // constants refer to.
        add(tool1).pad(pad);
        add(tool2).pad(pad);
        add(tool3).pad(pad);
        add(tool4).pad(pad);
        add(tool5).pad(pad);
        toolsList.add(tool1);
        toolsList.add(tool2);
        toolsList.add(tool3);
        toolsList.add(tool4);
        toolsList.add(tool5);

    }

    /**
     * Setting every button keeps at most one checked; setActiveButton(2) checks only tool3, and an
     * index past the list end unchecks them all, like -1.
     */
    public void setActiveButton(int active) {
        if (active == -1) {
            for (ToolButton tool : toolsList) {
                tool.setActive(false);
            }
        } else {
            for (int i = 0; i < toolsList.size(); i++) {
                if (i == active) {
                    toolsList.get(i).setActive(true);
                } else {
                    toolsList.get(i).setActive(false);
                }
            }
        }
    }


    /**
     * Returns the field itself, so changes made by the caller also change what setActiveButton
     * walks through.
     */
    public ArrayList<ToolButton> getToolsList() {
        return toolsList;
    }
}
