/*
 * Builds and drives a 1080-wide top bar for a libGDX scene2d stage. It shows one of three inner
 * tables at a time: a status row with a settings or back button, a reward area and pixel and coin
 * counters; a navigation row with a left button, a centre label or import button and a right
 * button; or a row holding only the next button. Callers pick the row with setStatusBar,
 * setNavigationBar or setNextBar, and each of these clears this table and adds the chosen row. The
 * coin and pixel counts live in fields and are mirrored into their button labels, often through
 * timed actions that step the number. A daily reward countdown is worked out in updateTimer from a
 * stored millisecond timestamp; once a day has passed it switches the reward area into an animated
 * claim state, which removeClaimNotify or disableReward resets.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;

import java.util.Locale;

public class TopBar extends Table {

    /**
     * Layout codes. setNavigationBar takes BACK, CLOSE, HOME, NEXT or OK for the left slot, CAMERA
     * for the centre and HOME, NEXT or OK for the right; setStatusBar takes SETTINGS, BACK or
     * NONE.
     */
    public static final int NONE = 0,
            HOME = 1,
            NEXT = 2,
            OK = 3,
            BACK = 5,
            SETTINGS = 6,
            CAMERA = 7,
            CLOSE = 8;

    /**
     * Three alternative rows; at most one is a child of this table at a time, and the buttons and
     * labels move between them as the set*Bar methods rebuild them.
     */
    private Table statusBar = new Table(),
            navigationBar = new Table(),
            nextBar = new Table();

    /**
     * Holds the reward caption and the countdown or claim label; it ignores touches except while a
     * claim is shown.
     */
    public Table nextBonus = new Table();

    int buttonSize = 40;
    /**
     * Its left cell shows rewardedVideo normally and bonusImage while a claim is pending, with
     * nextBonus beside it.
     */
    public Table bonusTable = new Table();

    /**
     * Counters behind the two labels; these starting values are shown until setCurrentCoins or
     * setCurrentPixels is called.
     */
    private int currentCoins = 154;
    private int currentPixels = 12;

    /**
     * True while the claim animation runs; setClaimNotify sets it, removeClaimNotify clears it,
     * and updateTimer stops counting down while it is true.
     */
    public boolean claimNotified = false;

    public boolean visible = true;

    /**
     * Start of the current reward period in epoch milliseconds; -1 means no timer, and updateTimer
     * then returns at once.
     */
    private long timerLong = -1;


    Skin atlas;
    private Drawable whiteBackground;
    private PixelArtGame game;

    public TextButton pixels,
            coins;

    public Button settingsButton,
            backButton,
            okButton,
            homeButton,
            nextButton,
            importButton,
            closeButton;

    private Label bonusTime;
    private Label statusLabel;
    public Image bonusImage;

    public Button rewardedVideo;

    /**
     * Reads every drawable, font, colour and label style from the skin by name, so each of those
     * names must exist in it. Starts with the status row attached and builds the navigation and
     * next rows without attaching them.
     */
    public TopBar(Skin atlas, long timerLong, final PixelArtGame game) {
        this.atlas = atlas;
        this.timerLong = timerLong;
        whiteBackground = atlas.getDrawable("white_texture");
        this.game = game;
        TextButton.TextButtonStyle p = new TextButton.TextButtonStyle();
        p.up = atlas.getDrawable("topbar_points");
        p.font = atlas.getFont("semibold_35");
        p.fontColor = atlas.getColor("pixels-color");
        pixels = new TextButton(currentPixels + "", p);
        // The number sits 70 px in from the left edge of its background and 10 px from the right;
        // the coins label gets the same padding.
        pixels.getLabelCell().padLeft(70).padRight(10);
        pixels.getLabel().setAlignment(Align.center);
        TextButton.TextButtonStyle c = new TextButton.TextButtonStyle();
        c.up = atlas.getDrawable("topbar_coins");
        c.font = atlas.getFont("semibold_35");
        c.fontColor = atlas.getColor("coins-color");
        coins = new TextButton(currentCoins + "", c);
        coins.getLabelCell().padLeft(70).padRight(10);
        coins.getLabel().setAlignment(Align.center);
        Button.ButtonStyle s = new Button.ButtonStyle();
        s.up = atlas.getDrawable("topbar_settings");
        s.down = atlas.getDrawable("topbar_settings_down");
        settingsButton = new Button(s);
        backButton = new Button(atlas.getDrawable("topbar_back"), atlas.getDrawable("topbar_back_down"));
        okButton = new Button(atlas.getDrawable("topbar_ok"), atlas.getDrawable("topbar_ok_down"));
        homeButton = new Button(atlas.getDrawable("topbar_home"), atlas.getDrawable("topbar_home_down"));
        nextButton = new Button(atlas.getDrawable("topbar_next"), atlas.getDrawable("topbar_next_down"));
        importButton = new Button(atlas.getDrawable("topbar_import"), atlas.getDrawable("topbar_import_down"));
        closeButton = new Button(atlas.getDrawable("topbar_close"), atlas.getDrawable("topbar_close_down"));

        Label bonusNew = new Label(game.textBundle.get("menu_topbar_newreward"), atlas.get("semibold_25_lighter", Label.LabelStyle.class));
        // Placeholder shown until updateTimer writes the countdown, which the end of this
        // constructor does only when timerLong is not -1.
        bonusTime = new Label("08:27:19 horas", atlas.get("semibold_35_light", Label.LabelStyle.class));
        // The fixed width is reused for the cell below, so the reward column keeps its size as the
        // text length changes.
        bonusTime.setWidth(280);
        bonusTime.setAlignment(Align.center);
        statusLabel = new Label("", atlas.get("semibold_45_dark", Label.LabelStyle.class));
        statusLabel.setAlignment(Align.center);


        bonusImage = new Image(atlas.getDrawable("topbar_reward"));

        // Rotation and scale in the claim animation are applied about this origin, so the icon
        // wobbles in place.
        bonusImage.setOrigin(Align.center);

        nextBonus.add(bonusNew);
        nextBonus.row().pad(4);
        nextBonus.add(bonusTime).width(bonusTime.getWidth());

        statusBar.add(settingsButton).left().padTop(30);
        rewardedVideo = new Button(atlas.getDrawable("rewarded_video"));
        bonusTable.add(rewardedVideo).left().padRight(18f);
        bonusTable.add(nextBonus).expand().center();
        // Touches stay off until a claim is shown, so taps on the countdown do nothing.
        nextBonus.setTouchable(Touchable.disabled);
        statusBar.add(bonusTable).expand().pad(18).padTop(30);
        statusBar.add(pixels).right().pad(18).padTop(45);
        statusBar.add(coins).right().pad(18).padTop(45).padRight(30);
        // The status row is the layout shown first.
        add(statusBar).width(1080);


        navigationBar.add(backButton).left().padLeft(30).padTop(45);
        navigationBar.add(statusLabel).expand().center();
        navigationBar.add(okButton).right().padRight(30).padTop(45);

        nextBar.add(nextButton).expand().right().padRight(30).padTop(45);

        // Fills in the countdown straight away if a timer was passed in.
        updateTimer();

        // Scene2d groups ignore their own scale unless transform is on, so this is needed for the
        // press animations that shrink these buttons to 0.8.
        settingsButton.setOrigin(Align.center);
        settingsButton.setTransform(true);

        backButton.setOrigin(Align.center);
        backButton.setTransform(true);

        okButton.setOrigin(Align.center);
        okButton.setTransform(true);

        homeButton.setOrigin(Align.center);
        homeButton.setTransform(true);

        nextButton.setOrigin(Align.center);
        nextButton.setTransform(true);

        importButton.setOrigin(Align.center);
        importButton.setTransform(true);

        closeButton.setOrigin(Align.center);
        closeButton.setTransform(true);
    }

    /**
     * Only stores the start time; the label changes on the next updateTimer call.
     */
    public void setTimer(long l) {
        timerLong = l;
    }

    /**
     * Rebuilds the navigation row from three codes: left button, centre content and right button.
     * A code with no case adds nothing, except in the centre, which falls back to statusLabel.
     * Example: (BACK, NONE, OK) gives back button, status text and ok button.
     */
    public void setNavigationBar(int backOption, int statusOption, int centralOption) {
        navigationBar.clear();
        // Listeners added earlier are dropped, so click handlers and put*Actions must be attached
        // after this call.
        wipeListeners();

        // The navigation row always gets the white background.
        setWhiteBackground(true);
        switch (backOption) {
            case BACK:
                navigationBar.add(backButton).left().padTop(30);
                break;
            case CLOSE:
                navigationBar.add(closeButton).left().padTop(30);
                break;

            case HOME:
                navigationBar.add(homeButton).left().padTop(30);

                break;
            case NEXT:
                navigationBar.add(nextButton).left().padTop(30);

                break;
            case OK:
                navigationBar.add(okButton).left().padTop(30);
                break;
        }

        switch (statusOption) {
            case CAMERA:
                navigationBar.add(importButton).expand().center().padTop(30);
                break;
            default:
                navigationBar.add(statusLabel).expand().center();
                break;
        }


        switch (centralOption) {
            case HOME:
                navigationBar.add(homeButton).right().padTop(30);

                break;
            case NEXT:
                navigationBar.add(nextButton).right().padTop(30);

                break;
            case OK:
                navigationBar.add(okButton).right().padTop(30);
                break;
        }


        // Clearing this table detaches whatever row was shown before the navigation row is added.
        clear();
        add(navigationBar).width(1080);
    }

    /**
     * Rebuilds the status row with a settings button, a back button or an empty cell on the left,
     * followed by the reward area and the two counters.
     */
    public void setStatusBar(int centralOption) {
        wipeListeners();
        clear();
        setWhiteBackground(true);
        // Alpha is set back to 1 on both counters and on the bar, so they are fully opaque when
        // the row appears.
        coins.getColor().a = 1f;
        pixels.getColor().a = 1f;
        getColor().a = 1f;

        statusBar.clear();
        switch (centralOption) {
            case SETTINGS:
                statusBar.add(settingsButton).left().padTop(30);
                // The reward area fades in over 0.3 s and takes touches again; the countdown
                // itself stays untouchable unless a claim is pending.
                bonusTable.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.touchable(Touchable.enabled)));
                if (claimNotified) {
                    nextBonus.setTouchable(Touchable.enabled);
                }
                break;
            case BACK:
                statusBar.add(backButton).expand().left().padTop(30);
                // The reward area stays in the row while faded out, so the counters keep their
                // places, but it and the countdown stop taking touches.
                bonusTable.addAction(Actions.parallel(Actions.fadeOut(0.3f), Actions.touchable(Touchable.disabled)));
                nextBonus.setTouchable(Touchable.disabled);
                break;
            case NONE:
                // An empty expanding cell fills the left slot in place of a button.
                statusBar.add().expand().left();
                bonusTable.addAction(Actions.parallel(Actions.fadeOut(0.3f), Actions.touchable(Touchable.disabled)));
                nextBonus.setTouchable(Touchable.disabled);
                break;
        }
        statusBar.add(bonusTable).expand().pad(18).padTop(45);
        statusBar.add(pixels).right().pad(18).padTop(45);
        statusBar.add(coins).right().pad(18).padTop(45).padRight(30);


        add(statusBar).width(1080);


    }

    /**
     * Shows only the next button; unlike the other two set methods it keeps listeners and the
     * current background.
     */
    public void setNextBar() {
        clear();

        add(nextBar).width(1080);
    }

    /**
     * The text is only visible while the navigation row uses statusLabel, which is when its centre
     * code is not CAMERA.
     */
    public void setStatusText(String s) {
        statusLabel.setText(s);
    }

    /**
     * False removes the background, so whatever is behind the bar shows through.
     */
    public void setWhiteBackground(boolean b) {
        if (b) setBackground(whiteBackground);
        else setBackground((Drawable) null);
    }

    /**
     * clearListeners also removes each button's own ClickListener, which tracks pressing and fires
     * change events; adding getClickListener back keeps the buttons working while dropping every
     * other listener. settingsButton is not in the list, so its listeners survive, while all
     * listeners on this table are removed.
     */
    private void wipeListeners() {
        nextButton.clearListeners();
        nextButton.addListener(nextButton.getClickListener());
        okButton.clearListeners();
        okButton.addListener(okButton.getClickListener());
        backButton.clearListeners();
        backButton.addListener(backButton.getClickListener());
        homeButton.clearListeners();
        homeButton.addListener(homeButton.getClickListener());
        importButton.clearListeners();
        importButton.addListener(importButton.getClickListener());
        closeButton.clearListeners();
        closeButton.addListener(closeButton.getClickListener());
        clearListeners();
    }

    /**
     * Adds one pixel and reformats: up to 99999 the exact number, from 100000 to 999999 whole
     * thousands with K, above that whole millions with M. Example: 123456 shows 123K and 2500000
     * shows 2M, because integer division drops the rest.
     */
    public void increasePixels() {
        currentPixels++;

        if (currentPixels < 100000)
            pixels.setText(currentPixels + "");
        else if (currentPixels < 1000000)
            pixels.setText((currentPixels / 1000) + "K");
        else pixels.setText((currentPixels / 1000000) + "M");
    }

    /**
     * Adds one coin with no animation; in the shown code coin counts are never shortened with K or
     * M.
     */
    @Deprecated
    public void increaseCoins() {
        currentCoins++;
        coins.setText(currentCoins + "");
    }

    /**
     * Adds value coins one at a time: each of the value repeats waits 1/value seconds and then
     * adds one, so any amount takes about one second. Example: value 4 adds a coin every 0.25 s.
     */
    public void updateCoins(final int value) {
        coins.getLabel().addAction(Actions.repeat(value,
                Actions.sequence(
                        Actions.delay(1f / value),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                currentCoins++;
                                coins.setText(currentCoins + "");

                            }
                        })
                )));
    }

    /**
     * Adds the whole amount at once and shows it, with no animation.
     */
    public void updateCoins(final int value, boolean isLinear) {
        currentCoins += value;
        coins.setText(currentCoins + "");


    }

    /**
     * Removes value coins one per step. Each step runs the decrement at once and then holds for
     * val seconds, so steps are at most 0.08 s apart and a run longer than ten steps lasts about
     * 0.7 s.
     */
    public void decreaseCoins(final int value) {
        System.out.println("decreasing coins by " + value);
        // Example: value 5 gives 0.7/5 = 0.14, capped to 0.08, so 0.4 s in all; value 20 gives
        // 0.035 s per step, 0.7 s in all.
        float val = Math.min(0.08f, 0.7f / value);
        coins.getLabel().addAction(Actions.repeat(value,
                Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                currentCoins--;
                                coins.setText(currentCoins + "");

                            }
                        }),
                        Actions.delay(val))));

    }

    /**
     * Adds value pixels in animated steps: above 50 it uses value/21 steps of 21, at 50 or less it
     * uses value steps of 2, and each step waits 1/value seconds.
     */
    public void updatePixels(final int value) {
        // Example: value 100 gives 4 steps of 21, adding 84 pixels with 0.01 s between steps, and
        // the closing run adds the last 16.
        final int repeats = value > 50 ? value / 21 : value;
        final int increase = value > 50 ? 21 : 2;

        // Only counts below 100000 are animated. Above that, the value is added at once and the
        // K/M label is refreshed.
        // While the steps run, the label shows plain digits with no K/M suffix.
        if (currentPixels < 100000) {
            pixels.getLabel().addAction(Actions.sequence(Actions.repeat(repeats,
                    Actions.sequence(
                            Actions.delay(1f / value),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    currentPixels += increase;
                                    pixels.setText(currentPixels + "");

                                }
                            }))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // correct the total so exactly "value" pixels are added
                    int remain = value - (increase * (repeats));
                    currentPixels += remain;
                    pixels.setText(currentPixels + "");
                }
            })));
        } else {
            // Large counts skip the animation and are shown in the K or M form.
            currentPixels += value;
            if (currentPixels < 1000000)
                pixels.setText((currentPixels / 1000) + "K");
            else pixels.setText((currentPixels / 1000000) + "M");
        }
    }

    /**
     * Sets the coin count directly and shows it unshortened, with no animation.
     */
    public void setCurrentCoins(int c) {
        currentCoins = c;
        coins.setText(currentCoins + "");
    }

    /**
     * Sets the pixel count directly, shortened the same way as in increasePixels.
     */
    public void setCurrentPixels(int c) {
        currentPixels = c;
        if (currentPixels < 100000)
            pixels.setText(currentPixels + "");
        else if (currentPixels < 1000000)
            pixels.setText((currentPixels / 1000) + "K");
        else pixels.setText((currentPixels / 1000000) + "M");
    }

    /**
     * Returns the reward area to normal: rewardedVideo comes back in place of bonusImage, the
     * countdown stops taking touches, both looping animations are cleared, and colour, rotation
     * and scale are reset so no half-finished frame is left. The claim text stays until
     * updateTimer next writes the countdown.
     */
    public void removeClaimNotify() {
        bonusTable.clear();
        bonusTable.add(rewardedVideo).left().padRight(18f);
        bonusTable.add(nextBonus).expand().center();
        System.out.println("claim notify removed");
        nextBonus.setTouchable(Touchable.disabled);


        claimNotified = false;
        bonusImage.clearActions();
        bonusTime.clearActions();
        bonusTime.setColor(atlas.getColor("lighter-color"));
        bonusImage.setRotation(0);
        bonusImage.setScale(1);
    }

    /**
     * Once invalidateReward sets it, nothing in this class clears it, so every later
     * setClaimNotify takes the skip branch.
     */
    private boolean invalidatedReward = false;

    /**
     * Switches the reward area into the claim state unless it is already shown; the early return
     * keeps the forever-repeating actions from being stacked by repeated calls.
     */
    public void setClaimNotify() {
        if (claimNotified) return;
        else
        if(invalidatedReward){
            System.out.println("REWARD ALREADY CLAIMED TODAY, OMITTING");
            claimNotified = false;
            // A start time of 0 puts the elapsed time far past one day, so each later updateTimer
            // comes straight back here instead of showing a countdown.
            setTimer(0);
        }else {

            // bonusImage takes the place of rewardedVideo beside the countdown.
            bonusTable.clear();
            bonusTable.add(bonusImage).left().padRight(18);
            bonusTable.add(nextBonus).expand().center();

            System.out.println("claim notify added");
            nextBonus.setTouchable(Touchable.enabled);
            bonusTime.setText(game.textBundle.get("menu_claim").toUpperCase());
            bonusTime.getStyle().fontColor = Color.WHITE;

            // Colour loop of 1.1 s: 0.4 s to red, a 0.3 s hold, then 0.4 s back to the lighter
            // colour.
            bonusTime.addAction(Actions.repeat(RepeatAction.FOREVER,
                    Actions.sequence(
                            Actions.color(atlas.getColor("red-color"), 0.4f),
                            Actions.delay(0.3f),
                            Actions.color(atlas.getColor("lighter-color"), 0.4f))));

            // Both parallel branches last 3.7 s per cycle: a 3 s rest, then a pulse up to 1.2 and
            // back over 0.7 s while the icon swings between -15 and 15 degrees for 0.5 s and
            // settles at 0 over 0.2 s.
            bonusImage.addAction(Actions.repeat(RepeatAction.FOREVER,
                    Actions.sequence(
                            Actions.parallel(Actions.sequence(Actions.delay(3), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.delay(0.3f), Actions.scaleTo(1f, 1f, 0.2f)),
                                    Actions.sequence(Actions.delay(3), Actions.rotateTo(-15f, 0.1f), Actions.rotateTo(15f, 0.1f),
                                            Actions.rotateTo(-15f, 0.1f), Actions.rotateTo(15f, 0.1f), Actions.rotateTo(-15f, 0.1f), Actions.rotateTo(0f, 0.2f)))
                    )));


            claimNotified = true;
        }
    }

    /**
     * Only sets the flag; a claim already on screen stays until removeClaimNotify.
     */
    public void invalidateReward(){
        invalidatedReward = true;
    }

    /**
     * Hides the countdown with alpha 0, stops its touches and removes any claim state; from then
     * on updateTimer no longer writes to it.
     */
    public void disableReward(){
        disabledReward = true;
        nextBonus.getColor().a = 0;
        nextBonus.setTouchable(Touchable.disabled);
        removeClaimNotify();
    }

    private boolean disabledReward;

    /**
     * Recomputes the countdown: diff is one day (86400000 ms) minus the time since timerLong.
     * Example: a start 23 h 0 min 30 s ago leaves 59 min 30 s, shown as 00:59:30 followed by the
     * localised hours word.
     */
    public void updateTimer() {
        if (timerLong == -1) return;

        if (!claimNotified && !disabledReward) {
            long diff = (86400000L) - (System.currentTimeMillis() - timerLong);
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 24;

            // Java's remainder keeps the sign of the dividend, so once a day has passed diff is
            // negative and all three parts are zero or below, which starts the claim state; within
            // the last second all three are 0 as well.
            if (seconds <= 0 && minutes <= 0 && hours <= 0) {
                setClaimNotify();
            } else {

                // Locale.US keeps the two-digit fields in ASCII digits whatever the device locale.
                bonusTime.setText(String.format(Locale.US, "%02d", hours) + ":" +
                        String.format(Locale.US, "%02d", minutes) + ":" +
                        String.format(Locale.US, "%02d", seconds) + " " +
                        game.textBundle.get("menu_topbar_hours"));

            }
        }
    }

    /**
     * Adds a press animation to settingsButton: on touch down it shrinks to 0.8 and tints purple
     * in 0.1 s, and on touch up it returns to full size and white in 0.2 s. wipeListeners leaves
     * settingsButton alone, so this listener stays across layout changes.
     */
    public void putSettingsActions() {
        settingsButton.setOrigin(Align.center);
        settingsButton.setTransform(true);
        settingsButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Clearing first cancels an unfinished release animation, so the two never fight
                // over scale and colour.
                settingsButton.clearActions();
                settingsButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                // Calling super keeps ClickListener's pressed tracking, and its return value
                // decides whether this listener gets the matching touchUp.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                settingsButton.clearActions();
                settingsButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.2f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for importButton, with a 0.1 s colour return; wipeListeners strips it,
     * so it must be added again after each setNavigationBar or setStatusBar.
     */
    public void putImportActions() {
        importButton.setOrigin(Align.center);
        importButton.setTransform(true);
        importButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                importButton.clearActions();
                importButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                importButton.clearActions();
                importButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for backButton; the next setStatusBar or setNavigationBar removes it.
     */
    public void putBackActions() {
        backButton.setOrigin(Align.center);
        backButton.setTransform(true);
        backButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                backButton.clearActions();
                backButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.clearActions();
                backButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for okButton; it must be re-added after each layout change that wipes
     * listeners.
     */
    public void putOkActions() {
        okButton.setOrigin(Align.center);
        okButton.setTransform(true);
        okButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                okButton.clearActions();
                okButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                okButton.clearActions();
                okButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for homeButton; it is removed by the next wipeListeners.
     */
    public void putHomeActions() {
        homeButton.setOrigin(Align.center);
        homeButton.setTransform(true);
        homeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                homeButton.clearActions();
                homeButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                homeButton.clearActions();
                homeButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for nextButton; setNextBar keeps it, but the other two layout methods
     * strip it.
     */
    public void putNextActions() {
        nextButton.setOrigin(Align.center);
        nextButton.setTransform(true);
        nextButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                nextButton.clearActions();
                nextButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                nextButton.clearActions();
                nextButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same press animation for closeButton; re-add it after each setNavigationBar, since that call
     * wipes it.
     */
    public void putCloseActions() {
        closeButton.setOrigin(Align.center);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.clearActions();
                closeButton.addAction(Actions.parallel(
                        Actions.scaleTo(0.8f, 0.8f, 0.1f),
                        Actions.color(atlas.getColor("purple-color"), 0.1f)));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.clearActions();
                closeButton.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.color(Color.WHITE, 0.1f)));

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }
}
