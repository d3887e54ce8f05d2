/*
 * A horizontal scene2d table of ColorButtons built from a list of colors, in a play form where
 * each button shows its 1-based palette number or in an editor form where buttons start scaled
 * down. Both constructors fill the caller's paletteList in button order and keep it, so list
 * indexes match the buttons on screen. setActiveColor unchecks all buttons but the given index and
 * scales editor buttons, setActiveColorZoom enlarges one button, and isLight chooses the label and
 * check images for each play button.
 */
package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class Palette extends Table {
    private ArrayList<Integer> palette;
    private ArrayList<ColorButton> paletteList;
    private int index;
    private Color checkColor;

    public Palette(ArrayList<Integer> palette, Skin skin, ArrayList<ColorButton> paletteList) {

        padTop(5);
        padBottom(5);

        this.palette = palette;

        Button.ButtonStyle style;
        ColorButton colorButton;
        Drawable imageDrawableOk;
        int color;

        setBackground(skin.getDrawable("background"));

        Label.LabelStyle labelStyle = skin.get("palette_number", Label.LabelStyle.class);
        Label.LabelStyle labelDarkStyle = skin.get("palette_number_dark", Label.LabelStyle.class);

        // Each int color goes through libGDX Color(int), which reads it as RGBA8888, for both the
        // tinted button drawables and the light test.
        for (int i = 0; i < palette.size(); i++) {

            color = palette.get(i);

            style = new Button.ButtonStyle();
            style.checked = skin.newDrawable("color_selected", new Color(color));
            style.up = skin.newDrawable("color", new Color(color));

            colorButton = new ColorButton();
            colorButton.setStyle(style);

            // Colors with luminance below 0.7 get the palette_number style and color_ok image;
            // lighter ones get the dark variants.
            if (isLight(color)) {
                imageDrawableOk = skin.getDrawable("color_ok");
                // getIndex returns the first match, so a color listed twice gets the number of its
                // first position.
                colorButton.setID(getIndex(color), labelStyle, imageDrawableOk);
            } else {
                imageDrawableOk = skin.getDrawable("color_ok_dark");
                colorButton.setID(getIndex(color), labelDarkStyle, imageDrawableOk);
            }

            // The color int is stored as the button's name, so the color can be read back from the
            // button itself.
            colorButton.setName(String.valueOf(color));
            paletteList.add(colorButton);

            add(colorButton).size(135, 135).padLeft(15).padRight(15);

        }

        this.paletteList = paletteList;
    }


    /**
     * Palette For Editor
     */

    public Palette(Skin skin, ArrayList<ColorButton> paletteList, ArrayList<Color> colorList, boolean color) {

        padTop(5);
        padBottom(5);

        setBackground(skin.getDrawable("background"));

        Button.ButtonStyle style;
        ColorButton colorButton;

        // In this form buttons get no number or check image, a checked drawable only when the
        // color flag is true, and the palette field stays unset.
        for (Color rgb : colorList) {

            style = new Button.ButtonStyle();
            style.up = skin.newDrawable("color", rgb);

            if (color) {
                style.checked = skin.newDrawable("color_selected", rgb);
            }
            colorButton = new ColorButton();
            colorButton.fromEditor = true;
            colorButton.setTransform(true);

            colorButton.setStyle(style);

            paletteList.add(colorButton);


            colorButton.setSize(135, 135);
            add(colorButton).size(135, 135).padLeft(15).padRight(15);
            // Transform must be on for setScale to change drawing; each editor button starts at
            // 0.7 scale around its centre.
            colorButton.setTransform(true);
            colorButton.setOrigin(Align.center);
            colorButton.setScale(0.7f);


        }

        this.paletteList = paletteList;

    }

    /**
     * Get the position in the palette of the color
     */
    private int getIndex(int color) {
        // Linear scan giving position plus one, or 0 when absent; with palette [red, blue], blue
        // gives 2.
        for (int x = 0; x < palette.size(); x++) {
            if (color == palette.get(x)) {
                return x + 1;
            }
        }
        return 0;
    }

    public void setActiveColor(int index) {
        this.index = index;
        System.out.println("QUe es esto " + paletteList.size());

        System.out.println("Index color " + index);

        if (!paletteList.isEmpty()) {
            for (int i = 0; i < paletteList.size(); i++) {
                // Only the other buttons are unchecked; the button at index is left as it is, and
                // an index of -1 or out of range unchecks every button.
                if (i != this.index) {
                    paletteList.get(i).setChecked(false);
                }
            }

            for (int i = 0; i < paletteList.size(); i++) {
                if (paletteList.get(i).fromEditor) {
                    System.out.println("Del editor");
                    // Editor buttons animate: the chosen one grows to 1 over 0.2 s, the rest
                    // settle at 0.8 over 0.1 s.
                    if (i == index) {
                        paletteList.get(i).addAction(Actions.scaleTo(1, 1, 0.2f));
                    } else {
                        paletteList.get(i).addAction(Actions.scaleTo(0.8f, 0.8f, 0.1f));
                    }

                }
            }
        }
    }

    public void setActiveColorZoom(int index) {

        for (int i = 0; i < paletteList.size(); i++) {
            // The chosen button grows to 1.2 over 0.2 s while every other button returns to 1.0
            // over 0.1 s.
            if (i == index) {
                paletteList.get(i).addAction(Actions.scaleTo(1.2f, 1.2f, 0.2f));
            } else {
                paletteList.get(i).addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
            }
        }
    }

    public int getActiveColor() {
        return index;
    }

    public boolean isLight(int rgb) {
        checkColor = new Color(rgb);

        // Weighted luminance with weights 0.299, 0.587 and 0.114, then returns true when 1 minus
        // it exceeds 0.3, meaning luminance below 0.7; pure red gives 0.701 and returns true,
        // white gives 0 and returns false.
        return (1f - ((checkColor.r * 255 * 0.299f) + (checkColor.g * 255 * 0.587f) + (checkColor.b * 255 * 0.114f)) / 255 > 0.3);

    }

}
