/*
 * Shows a short message that fades in, stays for a set time, then fades out and removes itself. A
 * tap during display ends it early. The mode picks the background drawable and, for SMALL, a
 * smaller font and a longer stay.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalmetec.pixelart.utils.Params;

public class Toast extends Table {

    public static int TRANSPARENT = 1;
    public static int SOLID = 2;
    public static int SMALL = 3;

    private float timer = 1.5f;
    private int mode;

    public Toast(String msg, Skin skin, int mode) {
        this.mode = mode;


        // Only TRANSPARENT uses the "toast" drawable; SOLID and SMALL both use "toast_solid".
        if(mode == TRANSPARENT) {
            background(skin.getDrawable("toast"));
        } else {
            background(skin.getDrawable("toast_solid"));
        }

        String style = "semibold_35_white";
        if(mode == SMALL) {
            timer = 2f;
            style = "semibold_25_white";
        }
        add(new Label(msg, skin.get(style, Label.LabelStyle.class)));
        // Starts fully transparent, so adding it to a stage shows nothing until show() runs.
        addAction(Actions.alpha(0));

        pack();

        // Packing first gives the real width for horizontal centring on 540. For the height, a
        // SCREEN_HEIGHT of 1920 puts it at y = 942 / 3 = 314.
        setPosition(540.0f - (getWidth() / 2), (Params.SCREEN_HEIGHT - 978) / 3);

    }

    /**
     * Must be called before show(), because show() reads timer when it builds the delay.
     */
    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void show() {
        addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.delay(timer), Actions.run(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        })));

        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }

        });
    }

    public void hide() {
        // Clearing actions and listeners stops a pending timed hide or a second tap from starting
        // another fade-out.
        clearActions();
        clearListeners();
        addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {

            @Override
            public void run() {
                // The check handles a toast that was already detached before its fade-out
                // finished.
                if(getParent() != null) {
                    getParent().removeActor(Toast.this);
                }
            }
        })));
    }
}
