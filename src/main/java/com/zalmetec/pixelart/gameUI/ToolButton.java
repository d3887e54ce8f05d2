/*
 * A table holding one inner Button and, when a price is given, a second row with a coin icon and
 * the price, or the text Free! for a price of 0 or less. Style, size and checked state are passed
 * on to the inner button, and the public isChecked field copies the last value given to setActive.
 */
package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ToolButton extends Table {
    public boolean isChecked = false;
    private Button button = new Button();
    private int buttonSize;
    private int value;

    public ToolButton(Skin skin) {

        // Spanning two columns lets the inner button sit over both the coin and price cells of the
        // row below.
        add(button).colspan(2);
    }

    private Image coinImage;

    public ToolButton(Skin skin, int valor) {
        this.value = valor;
        add(button).colspan(2);
        Label price;

        coinImage = new Image(skin.getDrawable("coin"));
        coinImage.setSize(42, 42);


        price = new Label("", skin.get("semibold_35_dark", Label.LabelStyle.class));

        // The new row's default cells get a top pad of 10, separating the price from the button.
        row().padTop(10);

        if (valor > 0) {
            price.setText(String.valueOf(valor));
            add(coinImage).size(42, 42).padRight(5);
        } else {
            price.setText("Free!");
        }

        add(price);

    }

    public void updateDrawable(Drawable drawable) {
        // This changes the checked drawable on the style object the inner button holds, so every
        // button sharing that style object changes too.
        button.getStyle().checked = drawable;
    }


    public void setStyle(Button.ButtonStyle checked) {
        button.setStyle(checked);
    }

    public void setButtonSize(int size) {

        buttonSize = size;
        // The size goes straight to the inner button; this table's own size is left to its layout.
        button.setSize(buttonSize, buttonSize);
    }

    public void setActive(boolean isChecked) {
        button.setChecked(isChecked);
        this.isChecked = isChecked;
    }

    public int getValue() {

        return value;

    }
}
