/*
 * Builds a profile card as a scene2d Table: a 250-unit stack of the photo under a gray border,
 * then an optional follow button, then a wrapped, centered name label 300 units wide. The three
 * constructors differ only in the button: a toggle whose checked drawable shows the followed
 * state, a button that always shows the followed drawable, or no button and a photo given up
 * front. After construction, updateImage and updateName change the photo and name in place.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class UserCard extends Table{

    /**
     * Public so callers can attach listeners; the photo-only constructor leaves it null.
     */
    public Button followButton;
    Label label;
    Image image;
    /**
     * Set only through setId; no constructor fills it, so it stays null until a caller sets it.
     */
    String id;

    public UserCard(Skin atlas, boolean followed, String authorName){
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = atlas.getDrawable("follow_small");
        buttonStyle.checked = atlas.getDrawable("followed_small");
        followButton = new Button(buttonStyle);

        // Uses the checked drawable, followed_small, so the initial look matches the known follow
        // state.
        if(followed){
            followButton.setChecked(true);
        }

        image = new Image();
        Image profileBorder = new Image(atlas.getDrawable("profile_border_gray"));
        stack(image, profileBorder).size(250);
        row();
        // Negative top padding equal to the button's own height lifts it up over the bottom-right
        // corner of the photo stack instead of taking a separate band below it.
        add(followButton).right().padTop(-followButton.getHeight());
        row();
        label = new Label(authorName, atlas.get("semibold_35_dark", Label.LabelStyle.class));
        label.setWrap(true);
        label.setAlignment(Align.center);
        add(label).width(300).padTop(15);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserCard(Skin atlas, String authorName){
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = atlas.getDrawable("followed_small");
        followButton = new Button(buttonStyle);

        image = new Image();
        Image profileBorder = new Image(atlas.getDrawable("profile_border_gray"));
        stack(image, profileBorder).size(250);
        row();
        add(followButton).right().padTop(-followButton.getHeight());
        row();
        label = new Label(authorName, atlas.get("semibold_35_dark", Label.LabelStyle.class));
        label.setWrap(true);
        label.setAlignment(Align.center);
        add(label).width(300).padTop(15);
    }

    public UserCard(Skin atlas, String authorName, Drawable photo){
        image = new Image(photo);
        Image profileBorder = new Image(atlas.getDrawable("profile_border_gray"));
        stack(image, profileBorder).size(250);
        row();
        label = new Label(authorName, atlas.get("semibold_35_dark", Label.LabelStyle.class));
        label.setWrap(true);
        label.setAlignment(Align.center);
        add(label).width(300).padTop(15);
    }

    public void updateImage(Drawable photo){
        // Both actions run in order on the next act: alpha(0) has no duration and hides the image
        // at once, so fadeIn then starts from zero and brings the new drawable up over 0.2
        // seconds.
        image.addAction(Actions.alpha(0));
        image.setDrawable(photo);
        image.addAction(Actions.fadeIn(0.2f));
    }

    public void updateName(String authorName){
        label.setText(authorName);
    }

}
