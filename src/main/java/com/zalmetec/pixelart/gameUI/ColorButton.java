/*
 * A scene2d button that shows its palette number as a label and, once marked completed, clears
 * that number, shows an animated check image and stops taking touches. setID has to run before
 * setCompleted, because setCompleted reads the label back from the first cell and uses the check
 * drawable stored by setID. setCompleted hands its work to the application loop through
 * postRunnable, so isCompleted keeps returning false until that runnable has run.
 */
package com.zalmetec.pixelart.gameUI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;

public class ColorButton extends Button {
    private Label label;
    private Drawable okDrawable;
    private boolean completed = false;
    public boolean fromEditor = false;

    public void setID(int id, Label.LabelStyle font, Drawable okDrawable) {
        this.okDrawable = okDrawable;
        label = new Label(String.valueOf(id), font);

        add(label).expand().center();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted() {

        // Posting the runnable makes the table changes run on the render thread before a later
        // frame, not at the moment of the call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                try {
                    completed = true;
                    Image imageOK = new Image(okDrawable);
                    // The label is read back from the first cell; any exception in this block,
                    // such as one from a missing cell, is caught below and sent to GameAnalytics
                    // as an Info error.
                    label = (Label) getCells().first().getActor();
                    label.setText("");
                    row();
                    // The new row's negative top pad of 90 pulls the check image up over the
                    // emptied number cell.
                    add(imageOK).expand().center().padTop(-90);
                    imageOK.setOrigin(Align.center);
                    // The check starts at scale 0 and grows to 0.8 over 0.3 s with a swing curve,
                    // around the centre origin set just above.
                    imageOK.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(0.8f, 0.8f, 0.3f, Interpolation.swing)));
                    setChecked(false);
                    // Unchecking and disabling touch keep a finished color from being picked
                    // again.
                    setTouchable(Touchable.disabled);
                } catch (Exception e) {
                    GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info, "Color Button " + e);
                }
            }
        });

    }


}
