/*
 * Shows a notice popup: a window fixed at 489 by 326 holds a translated message from the text
 * bundle and an Ok button, and a full-screen background image goes with it. The caller places the
 * window and the background. The Ok button and the close button both call close(), which fades
 * each part out over 0.3 s, detaches it and then sets its field to null. After those fades end,
 * getWindow() returns null and a later close() finds nothing to fade, because show() only resets
 * the flag.
 */
package com.zalmetec.pixelart.popups;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class Internet extends Table {
    /**
     * Guards close() so that its fades and removals are queued only once.
     */
    private boolean CLOSED = false;
    private PixelArtGame game;
    Skin atlas;
    Window window;
    public Image stageBackground;
    Button close;

    public Internet(final PixelArtGame game, Skin atl) {
        System.out.println("Entrando");
        this.atlas = atl;
        this.game = game;
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = atl.getDrawable("card_popup_2");
        stageBackground = new Image(atl.getDrawable("background"));
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        windowStyle.titleFont = atl.getFont("semibold_35");
        window = new Window("", windowStyle);
        Table tableC = new Table();
        window.setSize(489, 326);
        tableC.setSize(978, 978);
        close = new Button(atl.getDrawable("close"), atl.getDrawable("close_down"));
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        TextButton.TextButtonStyle ok = new TextButton.TextButtonStyle();
        ok.font = atl.getFont("medium_35");
        ok.fontColor = atl.getColor("white-color");
        ok.up = atl.getDrawable("button_medium_gray");
        ok.down = atl.getDrawable("button_medium_gray_down");

        TextButton okk = new TextButton("Ok", ok);
        tableC.add(new Label(game.textBundle.get("con"), atl.get("semibold_35_white", Label.LabelStyle.class))).center();
        tableC.row();
        tableC.add(okk).center().padTop(30);

        window.add(tableC).expand().center();
        // Instant alpha-0 action so the window starts invisible.
        window.addAction(alpha(0));

        okk.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    public void close() {
        if (CLOSED) return;
        CLOSED = true;
        // Stops further taps on the close button once closing has begun.
        close.setTouchable(Touchable.disabled);

        if (window != null) {
            window.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    // The window must still have a parent when the fade ends.
                    window.getParent().removeActor(window);
                    // Clearing the field makes getWindow() return null from now on and lets a
                    // later close() skip the window.
                    window = null;
                    dispose();
                }
            })));
        }

        if (stageBackground != null) {
            // Drops earlier actions so the fade-out starts from the background's current alpha.
            stageBackground.clearActions();
            stageBackground.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    stageBackground.getParent().removeActor(stageBackground);
                    stageBackground = null;
                }
            })));
        }
    }

    public Window getWindow() {
        return window;
    }

    public void show() {
        // Only re-arms close(); it does not rebuild the window or background once close() has set
        // them to null.
        CLOSED = false;
    }

    public void dispose() {
    }

    @Override
    public boolean addListener(EventListener listener) {
        return true;
    }
}
