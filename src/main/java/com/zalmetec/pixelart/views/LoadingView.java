/*
 * Shows a full-screen loading overlay: a bobbing icon and a "loading" label, centred in a Window
 * that holds this table. The two-argument constructor builds only that. The three-argument one
 * adds a progress bar and a close button, and hides the game's top bar. The window starts fully
 * transparent. show fades it in, and close fades it out and then removes it from its parent, so
 * the window must be added to a parent before close is called.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class LoadingView extends Table {

    ProgressBar progressBar;
    /**
     * True only when built with the progress constructor, which is the only place progressBar is
     * created; otherwise updateProgress returns at once.
     */
    private boolean PROGRESSBAR;
    private PixelArtGame savedGame;
    private Window window;
    public Button close;
    /**
     * Makes repeated close calls run only one fade and removal; show resets it.
     */
    boolean closed = false;

    public LoadingView(PixelArtGame game, Skin skin) {
        Label text = new Label(game.textBundle.get("menu_loading")+"...", skin.get("semibold_35_white", Label.LabelStyle.class));
        Image loadingImage = new Image(skin.getDrawable("loading_icon"));
        add(loadingImage).padBottom(40);
        row();
        add(text);
        // moveBy without a duration is instant, so the icon jumps 10 units up, waits 0.17 s, drops
        // back and waits again. That is a 0.34 s cycle, repeated forever.
        loadingImage.addAction(Actions.repeat(-1,
                Actions.sequence(
                        Actions.moveBy(0f, 10f),
                        Actions.delay(0.17f),
                        Actions.moveBy(0f, -10f),
                        Actions.delay(0.17f)

                )));
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = skin.getFont("semibold_25");
        window = new Window("", windowStyle);
        window.setBackground(skin.getDrawable("background"));
        // Covers the full 1080-wide screen. Origin 1 centres the transform used for the fades.
        window.setBounds(0,0,1080,Params.SCREEN_HEIGHT);
        window.setOrigin(1);
        window.setTransform(true);
        // alpha(0) with no duration applies on the first act, so the window stays invisible until
        // show.
        window.addAction(Actions.alpha(0));

        window.add(this).expand().center();
    }


    public LoadingView(PixelArtGame game, Skin skin, boolean PROGRESSBAR) {
        this.PROGRESSBAR = PROGRESSBAR;
        System.out.println("ADDING PROGRESSBAR");
        this.savedGame = game;

        // The top bar stays hidden until the close button's action below restores it.
        this.savedGame.topBar.visible = false;

        ProgressBar.ProgressBarStyle progressStyle = new ProgressBar.ProgressBarStyle();
        progressStyle.knobBefore = skin.getDrawable("progress");
        progressStyle.background = skin.getDrawable("progress_bg");

        // Range 0 to 1 with step 0.001, so progress is a fraction; for example, 0.25 fills a
        // quarter of the 500-wide bar, animated over 0.2 s.
        progressBar = new ProgressBar(0, 1, 0.001f, false, progressStyle);
        progressBar.setAnimateDuration(0.2f);
        progressBar.setValue(0);

        Label text = new Label(game.textBundle.get("menu_loading")+"...", skin.get("semibold_35_white", Label.LabelStyle.class));
        Image loadingImage = new Image(skin.getDrawable("loading_icon"));

        //TOP BAR BUTTON
        close = new Button(skin.getDrawable("white_close"));
        close.getColor().a = 0;
        setHeight(Params.NAVCONTAINER_HEIGHT + 165);



        add(loadingImage).padBottom(40);
        row();
        add(text);
        row();
        add(progressBar).width(500).padTop(200);
        loadingImage.addAction(Actions.repeat(-1,
                Actions.sequence(
                        Actions.moveBy(0f, 10f),
                        Actions.delay(0.17f),
                        Actions.moveBy(0f, -10f),
                        Actions.delay(0.17f)

                )));
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = skin.getFont("semibold_25");
        window = new Window("", windowStyle);
        window.setBackground(skin.getDrawable("background"));
        window.setBounds(0,0,1080,Params.SCREEN_HEIGHT);
        window.setOrigin(1);
        window.setTransform(true);
        window.addAction(Actions.alpha(0));

        window.add(close).top().left().padTop(55).padLeft(25);
        window.row();
        window.add(this).expand().center();
        System.out.println("no aparace numero") ;
        // In a parallel action the run starts alongside the fade, so touch is unlocked and the top
        // bar shown on the first frame, not after the 0.3 s fade.
        close.addAction(Actions.parallel(Actions.fadeIn(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                game.lockTouch(false);
                                if (savedGame.topBar != null) {
                                    savedGame.topBar.visible = true;
                                }
                            }
                        })
                ));
    }

    public void updateProgress(float percentage) {
        if (!PROGRESSBAR) return;
        progressBar.setValue(percentage);
    }

    public Window getWindow(){
        return window;
    }

    public void show(){
        closed = false;
        // Clearing actions drops a pending fade-out and removal, so calling show during a close
        // keeps the window.
        window.clearActions();
        window.setOrigin(1);

        window.addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.fadeIn(0.2f)
                )
        );
    }

    public void close() {
        if (closed) return;
        closed = true;
        // Stops the close button from reacting while the overlay fades out.
        if (close != null) close.clearListeners();
        window.addAction(Actions.sequence(
                Actions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the window only after the 0.2 s fade finishes; this needs the
                        // window to have a parent.
                        window.getParent().removeActor(window);
                    }
                })
        ));
    }


}
