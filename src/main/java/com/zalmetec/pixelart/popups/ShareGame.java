/*
 * Shows a full-screen modal popup that invites the player to share the game on one of three social
 * networks, and rewards up to two shares a day with coins. The constructor builds the layout and
 * wires each network button to the platform share intent with a localized message and a
 * per-language image path. Each rewarded tap schedules claim() half a second later, and
 * pendingClaims counts those scheduled claims so quick repeated taps can't pass the daily cap. The
 * window starts transparent at half scale, so show() must be called after it is placed on a stage,
 * and close() fades it out and removes it.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class ShareGame extends Table {

    /**
     * Base spacing unit; the title, cells and network buttons use multiples of it.
     */
    float pad = 30f;
    public Window window;
    private PixelArtGame game;
    /**
     * Set by the first close() so later calls return at once and don't queue a second
     * fade-and-remove.
     */
    private boolean CLOSED = false;
    private int pendingClaims = 0;
    private Skin atlas;

    private Label titleLabel;
    private Label subtitleLabel;

    public ShareGame(Skin atlas, final PixelArtGame game) {
        this.atlas = atlas;
        this.game = game;

        // Built from the current language code, so each language gets its own share image file in
        // local storage; the same path goes to all three share calls.
        final String mediaPath = Gdx.files.getLocalStoragePath() + "share_" + game.userData.getCurrentLang() + ".png";
        // True on shorter screens: the ratio reaches 0.70 once SCREEN_HEIGHT is at or below about
        // 1543, e.g. 1400 gives 0.77 (collapsed) while 1920 gives 0.56 (full size).
        boolean collapsedUI = (1080f / Params.SCREEN_HEIGHT) >= .70f;

        Button closeButton = new Button(atlas.getDrawable("share_close"));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        setHeight(Params.NAVCONTAINER_HEIGHT + 165);

        titleLabel = new Label(game.textBundle.get("menu_sharegame_title").toUpperCase(), atlas.get("bold_115_dark", Label.LabelStyle.class));
        subtitleLabel = new Label(game.textBundle.get("menu_sharegame_text"), atlas.get("semibold_45_dark", Label.LabelStyle.class));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);

        // The negative bottom padding pulls the subtitle up, closer to the large title.
        add(titleLabel).padBottom(-30).padTop(pad * 2).top();
        row();
        add(subtitleLabel).width(800).pad(pad);
        row();

        // MathUtils.random(int, int) includes both ends, so either of the two share images is
        // picked with equal chance.
        Image shareImage = new Image(atlas.getDrawable("share_image_" + MathUtils.random(1,2)));
        if(collapsedUI) shareImage.setSize(shareImage.getWidth() * .85f, shareImage.getHeight() * .85f);

        // The cell size is set from the image's own size, because a Table cell sizes an Image from
        // its preferred size and would ignore the 0.85 scale made above.
        add(shareImage).size(shareImage.getWidth(),shareImage.getHeight()).pad(pad);
        row();

        Label networksLabel = new Label(game.textBundle.get("menu_sharegame_networks"), atlas.get("semibold_45_dark", Label.LabelStyle.class));

        Table networksTable = new Table();
        ImageButton instagramButton = new ImageButton(atlas.getDrawable("share_instagram"));
        ImageButton facebookButton = new ImageButton(atlas.getDrawable("share_facebook"));
        ImageButton whatsappButton = new ImageButton(atlas.getDrawable("share_whatsapp"));

        instagramButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The arguments are the invite text with the store link, the image path, a chooser
                // title and a clipboard text.
                game.intentInterface.instagramInvite(game.textBundle.get("menu_sharegame_play") + "! https://play.google.com/store/apps/details?id=com.zalmetec.pixelart", mediaPath, game.textBundle.get("menu_share_shareon") + " Instagram", game.textBundle.get("menu_share_clipboard"));

                // Rewards only while fewer than two shares are counted today, including taps still
                // waiting for claim(). The counter is raised inside claim(), 0.5 seconds after the tap.
                if(game.userData.sharedToday + pendingClaims < 2) {
                    pendingClaims++;
                    //Dar recompensas por compartir
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            claim();
                        }
                    }, .5f);
                }
            }
        });

        facebookButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.intentInterface.facebookInvite(game.textBundle.get("menu_sharegame_play") + "! https://play.google.com/store/apps/details?id=com.zalmetec.pixelart", mediaPath, game.textBundle.get("menu_share_clipboard"));

                // Same daily cap as the first button; pendingClaims is shared, so taps on
                // different networks count against one limit.
                if(game.userData.sharedToday + pendingClaims < 2) {
                    pendingClaims++;
                    //Dar recompensas por compartir
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            claim();
                        }
                    }, .5f);
                }
            }
        });

        whatsappButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.intentInterface.whatsappInvite(game.textBundle.get("menu_sharegame_play") + "! https://play.google.com/store/apps/details?id=com.zalmetec.pixelart", mediaPath, game.textBundle.get("menu_share_shareon") + " Whatsapp");

                // Same gate again, so up to two rewards a day can come from any mix of the three
                // networks.
                if(game.userData.sharedToday + pendingClaims < 2) {
                    pendingClaims++;
                    //Dar recompensas por compartir

                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            claim();
                        }
                    }, .5f);
                }
            }
        });

        networksTable.add(instagramButton).pad(pad * 1.25f);
        networksTable.add(facebookButton).pad(pad * 1.25f);
        networksTable.add(whatsappButton).pad(pad * 1.25f);

        add(networksLabel).pad(pad);
        row();
        add(networksTable);

        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = atlas.getFont("semibold_35");
        style.titleFontColor = Color.WHITE;
        style.background = atlas.getDrawable("white_texture");

        window = new Window("", style);
        window.setBounds(0, 0, 1080, Params.SCREEN_HEIGHT);
        // Modal, so actors behind the popup get no input while it is open.
        window.setModal(true);

        window.add(closeButton).top().left().padTop(40).padLeft(25);           //Botón de cerrar
        window.row();
        // Adds this table below the close button; the negative top padding lifts the content 100
        // units toward the top of the window.
        window.add(ShareGame.this).expand().center().padTop(-100);             //Tabla con botones

        // Leaves the window invisible and at half size until show() animates alpha and scale back
        // to 1.
        window.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(.5f,.5f)));
    }

    /**
     * Credits SHARE_GAME_COINS, then brings the top bar's coin counter onto the stage at the bar's
     * height and fades it in. It holds one second, then fades out and is
     * removed. clearActions first drops any earlier coin animation still running.
     */
    private void claim(){
        // All crediting and the sharedToday increment happen here, so clearing the coin actions
        // below or in close() only stops the animation.
        game.topBar.updateCoins(game.SHARE_GAME_COINS);
        game.userData.sharedToday++;
        pendingClaims--;
        game.userData.increaseCoins(game.SHARE_GAME_COINS);
        game.sessionData.coins_earned += game.SHARE_GAME_COINS;
        game.REQUEST_SAVE_USERDATA = true;
        game.REQUEST_SAVE_SESSION = true;
        // The coin counter is moved onto the stage, so it takes the bar's y to stay at the same
        // height on screen.
        game.topBar.coins.setY(game.topBar.getY());
        game.stage.addActor(game.topBar.coins);
        game.topBar.coins.clearActions();
        // Alpha is set to zero at once so the sequence below always fades in from nothing, even if
        // the counter was visible.
        game.topBar.coins.addAction(Actions.alpha(0));
        game.topBar.coins.addAction(Actions.sequence(Actions.fadeIn(.3f), Actions.delay(1f), Actions.fadeOut(.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.topBar.coins.getParent().removeActor(game.topBar.coins);
                }
            }), Actions.fadeOut(.3f)));
    }

    public Window getWindow() {
        return window;
    }

    public void show() {
        // The origin is set to the center here so the scale-up grows from the middle; the
        // constructor's scale of 0.5 used the default origin.
        window.setOrigin(Align.center);
        window.addAction(Actions.parallel(Actions.fadeIn(.3f), Actions.scaleTo(1,1,.3f,Interpolation.exp5Out)));
    }

    public void close() {
        if(CLOSED) return;
        CLOSED = true;
        // Stops any coin animation from claim() and forces full opacity, so the counter isn't left
        // hidden or halfway through a fade once the popup closes.
        game.topBar.coins.clearActions();
        game.topBar.coins.addAction(Actions.alpha(1));
        game.topBar.setStatusBar(6);
        // Mirrors show(): it fades and shrinks over 0.3 s, and only then detaches the window from
        // its parent.
        window.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(.3f), Actions.scaleTo(.5f,.5f,.3f,Interpolation.exp5In)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        window.getParent().removeActor(window);
                    }
                })));
    }
}
