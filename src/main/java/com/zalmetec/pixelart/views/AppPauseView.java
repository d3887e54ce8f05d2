/*
 * Shows a full-screen pause message inside a transform-enabled Window that fades in and out. The
 * constructor puts this table, holding the localized message, at the window's centre and leaves
 * the window transparent. The caller adds getWindow() to the stage, calls show to fade it in, and
 * calls close to fade it out and detach it. close expects the window to still have a parent when
 * its fade ends.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class AppPauseView extends Table {
    private Window window;
    public AppPauseView(PixelArtGame game, Skin skin){
        Label message = new Label(game.textBundle.get("popup.app_pause"), skin.get("semibold_35_white", Label.LabelStyle.class));
        add(message);

        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = skin.getFont("semibold_25");

        window = new Window("", windowStyle);
        window.setBackground(skin.getDrawable("background"));
        window.setBounds(0, 0, 1080, Params.SCREEN_HEIGHT);
        window.setOrigin(1);
        window.setTransform(true);
        // Starts transparent, so adding the window to the stage does not flash it before show.
        window.addAction(Actions.alpha(0));
        window.add(this).expand().center();
    }
    public Window getWindow() {
        return window;
    }
    public void show(){
        // Drops pending actions such as an unfinished close, whose last step would otherwise
        // remove the window.
        window.clearActions();
        window.setOrigin(1);
        window.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.fadeIn(0.2f)
        ));
    }
    public void close(){
        window.addAction(Actions.sequence(
                Actions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        window.getParent().removeActor(window);
                    }
                })
        ));
    }

}
