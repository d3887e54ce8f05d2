/*
 * Builds a login panel as a scene2d Table with a title, a subtitle, Google and Facebook sign-in
 * buttons and, in the default layout, a skip button. Sign-in clicks go to the LoginManager. The
 * three-argument constructor wraps the table in a Window that starts transparent at half scale.
 * show() lays out the rows through rebuild(), installs a Back handler and grows the window to full
 * size. close() clears that handler, shrinks the window and then detaches it from its parent.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.LoginManager;
import com.zalmetec.pixelart.utils.Params;

public class LoginView extends Table {

    /**
     * Chooses the row order in rebuild(); it is only set to true through the four-argument
     * constructor.
     */
    private boolean createTab = false;

    PixelArtGame game;

    Label loginTitle;
    private TextButton googleLogin;
    private TextButton facebookLogin;
    Label loginSubtitle;

    private TextButton skipLogin;

    /**
     * Built only by the three-argument constructor, which puts this table in its single cell;
     * show() and close() animate it.
     */
    Window loginWindow;

    public LoginView(final PixelArtGame game, Skin uiSkin, final LoginManager manager) {
        this.game = game;

        setBackground(uiSkin.getDrawable("white_texture"));

        loginTitle = new Label(game.textBundle.get("menu_login_title").toUpperCase(), uiSkin.get("semibold_45_dark", Label.LabelStyle.class));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = uiSkin.getDrawable("google_button");
        style.font = uiSkin.getFont("roboto_medium_45");
        style.fontColor = Color.WHITE;
        googleLogin = new TextButton("Sign in with Google", style);

        TextButton.TextButtonStyle styleFacebook = new TextButton.TextButtonStyle();
        styleFacebook.up = uiSkin.getDrawable("facebook_button");
        styleFacebook.font = uiSkin.getFont("roboto_medium_45");
        styleFacebook.fontColor = Color.WHITE;
        facebookLogin = new TextButton("Sign in with Facebook", styleFacebook);
        facebookLogin.getLabel().setAlignment(Align.left);
        // Aligns the Facebook label text to the left of its cell, with a 150-unit left inset
        // inside the button.
        facebookLogin.getLabelCell().left().padLeft(150);



        loginSubtitle = new Label(game.textBundle.get("menu_login_text"), uiSkin.get("medium_35_dark", Label.LabelStyle.class));
        loginSubtitle.setAlignment(Align.center);
        loginSubtitle.setWrap(true);

        TextButton.TextButtonStyle styleSkip = new TextButton.TextButtonStyle();
        styleSkip.up = uiSkin.getDrawable("button_large_purple");
        styleSkip.down = uiSkin.getDrawable("button_large_purple_down");
        styleSkip.font = uiSkin.getFont("semibold_35");
        styleSkip.fontColor = uiSkin.getColor("dark-color");
        skipLogin = new TextButton(game.textBundle.get("menu_login_skip"), styleSkip);

        facebookLogin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                manager.facebookLogin();
            }
        });
        googleLogin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                manager.googleLogin();
            }
        });
        skipLogin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        Window.WindowStyle style2 = new Window.WindowStyle();
        style2.titleFont = uiSkin.getFont("semibold_25");
        loginWindow = new Window("", style2);
        loginWindow.setBackground(uiSkin.getDrawable("white_texture"));
        // Spans 1080 units wide, and its height is the nav container height plus 165.
        loginWindow.setBounds(0, 0, 1080, Params.NAVCONTAINER_HEIGHT+165);
        loginWindow.setOrigin(Align.center);
        // A centre origin with transform enabled makes the scale actions in show() and close()
        // shrink and grow the window around its middle.
        loginWindow.setTransform(true);
        // Starts at alpha 0 and half scale, so the first show() animates from hidden and small.
        loginWindow.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(.5f, .5f)));

        // The table's own rows stay empty until rebuild() runs from show().
        loginWindow.add(this).expand().center();
    }

    public LoginView(final PixelArtGame game, Skin uiSkin, final LoginManager manager, boolean createTab) {
        this.game = game;
        this.createTab = createTab;

        setBackground(uiSkin.getDrawable("white_texture"));

        loginTitle = new Label(game.textBundle.get("menu_login_title").toUpperCase(), uiSkin.get("semibold_45_dark", Label.LabelStyle.class));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = uiSkin.getDrawable("google_button");
        style.font = uiSkin.getFont("semibold_45");
        style.fontColor = Color.WHITE;
        googleLogin = new TextButton("Sign in with Google", style);

        TextButton.TextButtonStyle styleFacebook = new TextButton.TextButtonStyle();
        styleFacebook.up = uiSkin.getDrawable("facebook_button");
        styleFacebook.font = uiSkin.getFont("semibold_45");
        styleFacebook.fontColor = Color.WHITE;
        facebookLogin = new TextButton("Sign in with Facebook", styleFacebook);
        facebookLogin.getLabel().setAlignment(Align.left);
        facebookLogin.getLabelCell().left().padLeft(150);

        loginSubtitle = new Label(game.textBundle.get("menu_login_createtab"), uiSkin.get("medium_35_dark", Label.LabelStyle.class));
        loginSubtitle.setAlignment(Align.center);
        loginSubtitle.setWrap(true);

        TextButton.TextButtonStyle styleSkip = new TextButton.TextButtonStyle();
        styleSkip.up = uiSkin.getDrawable("button_large_purple");
        styleSkip.down = uiSkin.getDrawable("button_large_purple_down");
        styleSkip.font = uiSkin.getFont("semibold_35");
        styleSkip.fontColor = uiSkin.getColor("dark-color");

        // These rows are filled directly, but any later rebuild() clears them and re-adds Facebook
        // before Google.
        add(loginTitle).pad(30);
        row();
        // The TextButton constructor sizes the button to its preferred size, so the subtitle wraps
        // at the Google button's preferred width.
        add(loginSubtitle).width(googleLogin.getWidth()).pad(15);
        row();
        // The Google cell is 22 units wider than the Facebook button's preferred width; for
        // example, 600 gives 622.
        add(googleLogin).pad(15).width(facebookLogin.getWidth()+22);
        row();
        if (game.FACEBOOK_LOGIN_ENABLED) {
            add(facebookLogin).pad(15);
        }

        facebookLogin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                manager.facebookLogin();
            }
        });
        googleLogin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                manager.googleLogin();
            }
        });
    }

    public void show() {
        rebuild();
        // Back closes the window and clears the handler. close() already nulls it, so the second
        // assignment changes nothing.
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                close();
                game.backButtonAction = null;
            }
        };
        // Over 0.3 seconds, fades in and scales from 0.5 to 1 with an exp5Out ease, so it settles
        // at the end.
        loginWindow.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));
    }

    public void close() {
        // The back action that show() set goes with the window, or the next Back would only run it.
        game.backButtonAction = null;
        // The removal runs in a sequence after the 0.3-second fade and shrink, so the window stays
        // visible until the animation ends.
        loginWindow.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)), Actions.run(new Runnable() {
            @Override
            public void run() {
                // If the window has no parent, for example after a second close(), getParent()
                // returns null and the exception is ignored.
                try {
                    loginWindow.getParent().removeActor(loginWindow);
                } catch (Exception e) {
                }
            }
        })));
    }

    public Window getLoginWindow() {
        return loginWindow;
    }

    public void rebuild() {
        // Removes every cell first, so calling show() more than once never stacks duplicate rows.
        clear();
        if (createTab) {
            // An empty 1080-wide cell in tab mode forces the single column to full width.
            add().width(1080);
            row();
        }
        add(loginTitle).pad(30);
        row();
        // Tab mode puts the subtitle above the sign-in buttons and shows no skip button. The
        // default layout puts the buttons first, then the subtitle, then the skip button.
        if (createTab) {
            add(loginSubtitle).width(googleLogin.getWidth()).pad(15);
            row();
            // The Facebook row is added only when the game's flag is set; Google is always added.
            if (game.FACEBOOK_LOGIN_ENABLED) {
                add(facebookLogin).pad(15);
                row();
            }
            // Uses the Facebook button's preferred width plus 22, whether or not the Facebook row
            // is shown.
            add(googleLogin).pad(15).width(facebookLogin.getWidth()+22);
            row();
        } else {
            if (game.FACEBOOK_LOGIN_ENABLED) {
                add(facebookLogin).pad(15);
                row();
            }
            add(googleLogin).pad(15).width(facebookLogin.getWidth()+22);
            row();
            add(loginSubtitle).width(googleLogin.getWidth()).pad(15);
            row();
            // The 45-unit padding sets the skip button apart from the text above it; this is the
            // last row in the default layout.
            add(skipLogin).pad(45);
        }
    }
}
