/*
 * Builds a centred column with an illustration, a title, a wrapped description and a create
 * button, one per row. The public button has no listener here, so the owner must attach the create
 * action to it.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class CreateView extends Table{
    public TextButton create;

    public CreateView(Skin atlas, String title, String description) {
        Image image = new Image(atlas.getDrawable("create_images"));
        Label titleLabel = new Label(title, atlas.get("semibold_45_dark", Label.LabelStyle.class));
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = atlas.getFont("medium_35");
        labelStyle.fontColor = atlas.getColor("light-color");
        Label descriptionLabel = new Label(description, labelStyle);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = atlas.getDrawable("button_medium_cyan");
        buttonStyle.down = atlas.getDrawable("button_medium_cyan_down");
        buttonStyle.font = atlas.getFont("semibold_35");
        buttonStyle.fontColor = atlas.getColor("dark-color");
        // The button text is a fixed literal, not taken from a text bundle.
        create = new TextButton("Crear", buttonStyle);


        // The empty 1080-wide first cell sets the table to the full width used by the other views.
        add().width(1080);
        row();
        add(image).expand().center().pad(60);
        row();
        add(titleLabel).expand().center().pad(30);
        row();
        // The fixed 1020 width gives the wrapped description a line length, leaving 30 pixels on
        // each side of 1080.
        add(descriptionLabel).expand().center().width(1020);
        row();
        add(create).expand().center().pad(60);
    }
}
