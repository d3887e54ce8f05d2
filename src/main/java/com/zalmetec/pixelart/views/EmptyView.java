/*
 * Shows a centred placeholder for an empty state: an icon, a title and a wrapped subtitle in one
 * column. updateLang replaces both texts.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class EmptyView extends Table {

    Label titleLabel, subtitleLabel;

    public EmptyView(Skin atlas, String title, String subtitle) {
        Image image = new Image(atlas.getDrawable("empty_icon"));
        titleLabel = new Label(title, atlas.get("semibold_45_dark", Label.LabelStyle.class));
        subtitleLabel = new Label(subtitle, atlas.get("semibold_35_light", Label.LabelStyle.class));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);

        // This empty first cell fixes the column at 1080 wide, so the 1020-wide subtitle can wrap
        // and centre.
        add().width(1080f);
        row();
        // Negative top padding pulls the icon 90 units up.
        add(image).center().padBottom(60).padTop(-90);
        row();
        add(titleLabel).center().pad(30);
        row();
        add(subtitleLabel).center().width(1020f);
    }

    public void updateLang(String title, String subtitle) {
        titleLabel.setText(title);
        subtitleLabel.setText(subtitle);
    }

}
