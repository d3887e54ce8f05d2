/*
 * Builds a two-button confirmation dialog from skin styles: a title, a wrapped message, a cancel
 * button and an OK button. They are laid out in this table, which is then packed and placed inside
 * a borderless Window sized to fit it. The window and a full-screen dimming image both start
 * transparent. show() fades them in, and close() fades them out and detaches each from its parent.
 * The CLOSED flag makes close() act once per show(), and the Callback reports which button ended
 * the dialog.
 */
package com.zalmetec.pixelart.popups;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class DialogPopUp extends Table {
    public TextButton leftButton;
    public TextButton rightButton;
    /**
     * Full-screen dimming image that the caller must add to a parent, because close() removes it
     * through getParent() when its fade ends.
     */
    public Image stageBackground;
    public Window window;
    public Image closeIcon;
    /**
     * Set by close() and cleared by show(); while it is true, further close() calls return at
     * once, so the fades and removals are queued only once.
     */
    public boolean CLOSED = false;

    /**
     * @param listener notified when the dialog is confirmed or cancelled
     */
    public DialogPopUp(final PixelArtGame game, final Skin skin, String title, String text, final Callback listener) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        stageBackground = new Image(skin.getDrawable("background"));
        // Starts fully transparent so show() can fade it in from zero.
        stageBackground.getColor().a = 0f;
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        windowStyle.titleFont = skin.getFont("semibold_45");
        closeIcon = new Image(skin.getDrawable("close_down"));
        window = new Window("", windowStyle);
        Label titleLabel = new Label(title, skin.get("semibold_45_dark", Label.LabelStyle.class));
        Label subtitleLabel = new Label(text, skin.get("medium_35_dark", Label.LabelStyle.class));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.left);
        TextButton.TextButtonStyle leftButtonStyle = new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle rightButtonStyle = new TextButton.TextButtonStyle();
        leftButtonStyle.up = skin.getDrawable("popup_left");
        leftButtonStyle.down = skin.getDrawable("popup_left_down");
        leftButtonStyle.font = skin.getFont("semibold_35");
        leftButtonStyle.fontColor = skin.getColor("dark-color");
        rightButtonStyle.up = skin.getDrawable("popup_right");
        rightButtonStyle.down = skin.getDrawable("popup_right_down");
        rightButtonStyle.font = skin.getFont("semibold_35");
        rightButtonStyle.fontColor = skin.getColor("dark-color");
        leftButton = new TextButton(game.textBundle.get("button_cancel"), leftButtonStyle);
        rightButton = new TextButton(game.textBundle.get("button_ok"), rightButtonStyle);
        leftButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                // Drops any fade still running from show(), so the fade-out starts from the
                // current alpha instead of competing with it.
                window.clearActions();
                window.addAction(sequence(fadeOut(0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // onCancel runs only after the 0.3 s fade has finished and close()
                                // has queued removal, so the listener sees a dialog that is
                                // already closing.
                                close();
                                listener.onCancel();
                            }
                        })));
            }
        });
        rightButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                // Blocks repeat taps during the fade so onAction fires once per showing; show()
                // turns touch back on.
                rightButton.setTouchable(Touchable.disabled);
                // Unlike cancel, onAction is called at once, before the fade-out begins.
                listener.onAction();
                window.clearActions();
                window.addAction(sequence(fadeOut(0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        })));
            }
        });
        this.setBackground(skin.getDrawable("popup_dialog"));
        // The first row uses two columns for the title and a third for the close icon, which is
        // why the message and button rows span three; the negative top padding pulls both of them
        // upward.
        add(titleLabel).colspan(2).expand(true, false).left().padLeft(80).padTop(-95);
        add(closeIcon).size(100, 100).right().padTop(-105).padRight(40);
        row();
        // A fixed width of 520 with wrapping lets the label take its height from the text, so
        // pack() below sizes the table to fit the message.
        add(subtitleLabel).colspan(3).expand().left().padLeft(80).padRight(80).padTop(40).padBottom(40).width(520);
        row();
        closeIcon.setVisible(false);
        Table table = new Table();
        table.add(leftButton).padLeft(40).padBottom(38);
        table.add(rightButton).padRight(40).padBottom(38);
        add(table).colspan(3);
        // pack() must run after every row is added, because the window takes its size from this
        // table's packed width and height.
        pack();
        window.setSize(getWidth(), getHeight());
        window.add(this).expand().top();
        // Queues an instant alpha-0 action so the window stays invisible until show() fades it in.
        window.addAction(alpha(0));
        closeIcon.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes without calling either callback method.
                close();
            }
        });
    }

    public Window getWindow() {
        return window;
    }

    public void show() {
        // Re-arms close() and the right button, which an earlier close or click may have disabled;
        // the left button stays as setDisabledLeftKey left it.
        CLOSED = false;
        rightButton.setTouchable(Touchable.enabled);
        System.out.println("showing");
        window.clearActions();
        stageBackground.clearActions();
        window.setOrigin(Align.center);
        window.addAction(fadeIn(0.3f));
        stageBackground.addAction(fadeIn(0.2f));
    }

    public void close() {
        System.out.println("closing ");
        if (CLOSED) {
            System.out.println("already closed");
            return;
        }
        CLOSED = true;

        if (window != null) {
            window.clearActions();
            window.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    // The window must still have a parent when the fade ends; after removal, a
                    // later show() needs the caller to add it to the stage again.
                    window.getParent().removeActor(window);
                }
            })));
        }

        if (stageBackground != null) {
            stageBackground.clearActions();
            stageBackground.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    stageBackground.getParent().removeActor(stageBackground);
                }
            })));
        } else {
            System.out.println("stage bg null");
        }
    }

    /**
     * Disable leftButton for change text and disable the user to press it
     *
     */
    public void setDisabledLeftKey() {
     // show() never turns this back on, so the change lasts for the rest of the dialog's life.
     leftButton.setText("");
     leftButton.setTouchable(Touchable.disabled);
    }

    /**
     * The right button reports onAction and the left button reports onCancel; the hidden close
     * icon reports neither.
     */
    public interface Callback {
        void onAction();

        void onCancel();
    }

}
