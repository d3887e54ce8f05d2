/*
 * Builds a modal daily-reward wheel and runs its spin, claim and replay cycle. The outer table
 * owns every widget and the shared state: the picked slot index, the count of finished spins and
 * the angle to spin. The inner Board, EarnedCoins and Coin classes read and change that state.
 * Pressing the action button runs setReward to pick a slot, then Board.spinBoard turns the wheel,
 * getReward reveals the slot, and hide shows the amount and turns the button into a claim button.
 * Claiming credits the coins and calls Board.reset, which offers another spin behind a rewarded
 * video, while the cancel button ends everything through onFinish and close.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.CoinsAnimation;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Reward extends Table {
    public Window window;
    public Board board;

    private Image boardImage;
    private ImageTextButton cancelButton, actionButton;
    private Skin atlas;
    private PixelArtGame game;
    private Label subtitleLabel;
    /**
     * The constructor adds six slots in order, and the list index is the slot index shared with
     * REWARD_INDEX, rotations and PROBABILITIES.
     */
    private ArrayList<Coin> rewards = new ArrayList<Coin>();
    /**
     * SPIN_COUNTER counts finished spins and selects the probability table in setReward.
     * REWARD_INDEX is the slot last picked. total_rotation is how far spinBoard turns the board:
     * eight full turns plus the picked slot's angle.
     */
    private int SPIN_COUNTER = 0, REWARD_INDEX = 5, total_rotation = 360*8;
    private float PROBABILITIES[] = new float[6];
    /**
     * Angle each slot's coin is tilted by on the board, indexed like rewards. setReward adds the
     * same angle to the spin, so the picked coin's tilt cancels out.
     */
    private int rotations[] = {60, 0, 300, 120, 180, 240};
    private Random random = new Random();
    /**
     * Set by the first close call so the close animation and the removal run only once.
     */
    private boolean CLOSED = false;
    private Image halo, light, centerImage;
    private EarnedCoins earnedCoins;
    private ImageTextButton.ImageTextButtonStyle textButtonStyle, textButtonStyle2;


    public Reward(Skin _atlas, PixelArtGame _game){
        atlas = _atlas;
        game = _game;

        Label title = new Label(game.textBundle.get("menu_reward_title").toUpperCase(), atlas.get("bold_115_white", Label.LabelStyle.class));
        subtitleLabel = new Label(game.textBundle.get("menu_reward_text"), atlas.get("semibold_45_white", Label.LabelStyle.class));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);

        textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = atlas.getDrawable("button_medium_gold");
        textButtonStyle.down = atlas.getDrawable("button_medium_gold_down");
        textButtonStyle.checked = atlas.getDrawable("button_medium_disabled");
        textButtonStyle.font = atlas.getFont("semibold_35");
        textButtonStyle.checkedFontColor = Color.WHITE;
        textButtonStyle.fontColor = atlas.getColor("dark-color");

        textButtonStyle2 = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle2.up = atlas.getDrawable("button_medium_gold");
        textButtonStyle2.down = atlas.getDrawable("button_medium_gold_down");
        textButtonStyle2.font = atlas.getFont("semibold_35");
        textButtonStyle2.fontColor = atlas.getColor("dark-color");

        actionButton = new ImageTextButton(game.textBundle.get("menu_reward_push"), textButtonStyle);
        cancelButton = new ImageTextButton(game.textBundle.get("button_no"), textButtonStyle2);
        // The cancel button starts transparent and untouchable until Board.reset fades it in after
        // a first claim.
        cancelButton.getColor().a = 0;
        cancelButton.setTouchable(Touchable.disabled);

        actionButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                // The listener removes itself and the button is checked and disabled, so further
                // taps cannot start a second spin. setReward must run before spinBoard because the
                // spin reads total_rotation.
                actionButton.clearListeners();
                actionButton.setChecked(true);
                actionButton.setTouchable(Touchable.disabled);
                setReward();
                board.spinBoard();
            }
        });
        cancelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                onFinish();
            }
        });

        add(title);
        row();
        add(subtitleLabel).width(1020).pad(30);
        row();
        // All six slots must exist before the Board is built, because its constructor tilts and
        // places rewards by index 0 to 5.
        addReward(5);
        addReward(10);
        addReward(15);
        addReward(20);
        addReward(25);
        addReward(30);
        board = new Board();

        centerImage = new Image(atlas.getDrawable("reward_center"));
        centerImage.setScaling(Scaling.none);
        halo = new Image(atlas.getDrawable("reward_halo"));
        light = new Image(atlas.getDrawable("reward_light"));
        halo.setScaling(Scaling.none);
        light.setScaling(Scaling.none);
        halo.getColor().a = 0;
        // The light pulses endlessly: it drops to half alpha over one second, waits half a second,
        // then returns to full alpha over one second.
        light.addAction(repeat(-1, sequence(alpha(0.5f, 1.0f), delay(0.5f), alpha(1.0f, 1.0f))));

        earnedCoins = new EarnedCoins();
        earnedCoins.setScale(0.7f,0.7f);
        earnedCoins.getColor().a = 0;

        // A stack draws later children on top, so centerImage covers the board and the board hides
        // earnedCoins until hide fades it out. The negative pads let the wheel overlap the rows
        // above and below.
        stack(light, halo, earnedCoins, board, centerImage).padTop(-150).padBottom(-100);

        cancelButton.setOrigin(Align.center);

        row();
        // The cancel cell is sized to 70 percent of the button's natural size.
        add(cancelButton).size(cancelButton.getWidth() * 0.7f, cancelButton.getHeight() * 0.7f);
        row();
        // The negative top pad pulls the action button up over the cancel row. Board.reset later
        // swaps the two vertically with opposite 75-unit moves.
        add(actionButton).padTop(-cancelButton.getWidth() * 0.3f);

        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = atlas.getFont("semibold_35");
        style.titleFontColor = Color.WHITE;
        style.stageBackground = atlas.getDrawable("background_solid");
        // Packing sizes the table to its content before it is placed in the window.
        pack();
        window = new Window("", style);
        window.setSize(1080, Params.SCREEN_HEIGHT);
        window.setModal(true);
        window.add(this);
        window.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Every touch on the window raises the top bar's coin counter above its siblings,
                // so it stays visible over the modal window.
                game.topBar.coins.setZIndex(Integer.MAX_VALUE);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // The window starts transparent and at half scale, which is the state show animates from.
        window.addAction(parallel(alpha(0.0f), scaleTo(.5f, .5f)));
    }


    /**
     * Picks the slot with a weighted draw whose table depends on how many spins have finished.
     * Each table sums to 1.0, and later spins shift weight toward the cheapest slot.
     */
    public void setReward(){
        if (SPIN_COUNTER == 0) {
            PROBABILITIES[0] = 0.16f;
            PROBABILITIES[1] = 0.2f;
            PROBABILITIES[2] = 0.3f;
            PROBABILITIES[3] = 0.2f;
            PROBABILITIES[4] = 0.1f;
            PROBABILITIES[5] = 0.04f;
        }
        else if (SPIN_COUNTER == 1){
            PROBABILITIES[0] = 0.38f;
            PROBABILITIES[1] = 0.32f;
            PROBABILITIES[2] = 0.13f;
            PROBABILITIES[3] = 0.1f;
            PROBABILITIES[4] = 0.05f;
            PROBABILITIES[5] = 0.02f;
        }
        else if (SPIN_COUNTER == 2){
            PROBABILITIES[0] = 0.5f;
            PROBABILITIES[1] = 0.26f;
            PROBABILITIES[2] = 0.1f;
            PROBABILITIES[3] = 0.07f;
            PROBABILITIES[4] = 0.05f;
            PROBABILITIES[5] = 0.02f;
        }
        else if (SPIN_COUNTER >= 3) {
            PROBABILITIES[0] = 0.6f;
            PROBABILITIES[1] = 0.24f;
            PROBABILITIES[2] = 0.08f;
            PROBABILITIES[3] = 0.04f;
            PROBABILITIES[4] = 0.03f;
            PROBABILITIES[5] = 0.01f;
        }

        // rnd is one of 0.00 to 0.99 in steps of 0.01. The loop subtracts each slot's weight until
        // rnd is below one. First-spin example with rnd 0.50: 0.50−0.16=0.34, 0.34−0.20=0.14, and
        // 0.14<0.30 picks slot 2, the 15-coin slot.
        float rnd = random.nextInt(100)/100f;
        for(int i = 0; i < PROBABILITIES.length; i++){
            if(rnd >= PROBABILITIES[i]){
                rnd = rnd - PROBABILITIES[i];
            }
            else {
                REWARD_INDEX = i;
                // Slot 2 example: 2880+300=3180. spinBoard rotates the board by −3180, which is
                // −300 modulo 360 and cancels that coin's own 300-degree tilt.
                total_rotation = 360*8 + rotations[i];

                // Swaps in the won amount's images while they are still hidden under the board.
                earnedCoins.updateDrawables();
                break;
            }
        }
    }

    public void addReward(int _value){
        Coin c = new Coin(_value, 0.16f);
        rewards.add(c);
    }
    public Window getWindow(){
        return window;
    }
    public void onFinish(){
        // Brings the counter back to full opacity and updates the status bar before the window
        // closes.
        game.topBar.coins.addAction(alpha(1.0f, 0.3f));
        game.topBar.setStatusBar(6);
        close();
    }
    public void show(){
        // A centered origin makes the scale-up grow from the window's middle.
        window.setOrigin(Align.center);
        window.addAction(parallel(fadeIn(0.3f), scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));
    }
    public void close(){
        if(CLOSED) return;
        else CLOSED = true;

        // The window shrinks and fades for 0.3 seconds before it is removed. The removal needs the
        // window to still have a parent at that point.
        window.addAction(sequence(parallel(fadeOut(0.3f), scaleTo(.5f, .5f, 0.3f, Interpolation.exp5In)), run(new Runnable() {
            @Override
            public void run() {
                window.getParent().removeActor(window);
            }
        })));
    }

    /**
     * Shows the picked amount after the board fades away. Drawables are named from the slot value;
     * for example, value 20 uses "reward_earned_20" and "reward_value_20". The constructor starts
     * with the 5-coin images.
     */
    private class EarnedCoins extends Table{
        Image earnedValue = new Image();
        Image earnedImage = new Image();

        public EarnedCoins(){
            earnedImage.setDrawable(atlas.getDrawable("reward_earned_5"));
            earnedValue.setDrawable(atlas.getDrawable("reward_value_5"));
            // Transform is enabled so the 0.7 scale and the later scale actions are actually
            // drawn.
            setTransform(true);
            add(earnedImage).padTop(64);
            row();
            add(earnedValue).padTop(64);
        }
        public void updateDrawables(){
            earnedValue.setDrawable(atlas.getDrawable("reward_value_" + rewards.get(REWARD_INDEX).value));
            earnedImage.setDrawable(atlas.getDrawable("reward_earned_" + rewards.get(REWARD_INDEX).value));
        }
    }

    /**
     * The wheel, made of the board image with the six coins laid out over it, plus the spin, hide
     * and reset steps.
     */
    public class Board extends Table {
        public Board(){
            boardImage = new Image(atlas.getDrawable("reward_board"));

            Table rewardsTable = new Table();
            rewardsTable.setSize(560, 560);
            // Each coin is tilted by its slot angle before placement. Two rows of three, with the
            // outer cells pushed toward the middle row and the centre cells toward the edges, form
            // the ring of slots.
            for (int i = 0; i < rewards.size(); i++){
                rewards.get(i).setRotation(rotations[i]);
            }

            rewardsTable.add(rewards.get(0)).expand().top().padTop(190).padLeft(100);
            rewardsTable.add(rewards.get(1)).expand().top().padTop(80);
            rewardsTable.add(rewards.get(2)).expand().top().padTop(190).padRight(100);
            rewardsTable.row();
            rewardsTable.add(rewards.get(3)).expand().bottom().padBottom(190).padLeft(100);
            rewardsTable.add(rewards.get(4)).expand().bottom().padBottom(80);
            rewardsTable.add(rewards.get(5)).expand().bottom().padBottom(190).padRight(100);

            stack(boardImage, rewardsTable);
        }

        public void spinBoard(){
            // The spinning sound starts 0.3 seconds into the rotation.
            board.addAction(sequence(delay(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    game.sfxManager.reward_spinning();
                }
            })));
            // The origin and transform are needed so the rotation is drawn around the board's
            // centre.
            board.setOrigin(Align.center);
            board.setTransform(true);
            // The spin lasts four seconds. Its end increments SPIN_COUNTER before getReward, so
            // getReward sees 1 after the first spin. After a 1.3-second pause, hide runs.
            board.addAction(sequence(Actions.rotateBy(-total_rotation, 4.0f, Interpolation.sine), run(new Runnable() {
                @Override
                public void run() {
                    SPIN_COUNTER++;
                    getReward();
                }
            }), delay(1.3f), run(new Runnable() {
                @Override
                public void run() {
                    board.hide();
                }
            })));
        }
        public void hide(){
            game.sfxManager.reward_claim();
            // Clears any actions still queued on the board before the fade and shrink begin.
            board.clearActions();
            board.addAction(parallel(sequence(delay(0.2f), fadeOut(0.3f)), scaleTo(0.5f, 0.5f, 0.5f, Interpolation.swingIn)));
            centerImage.addAction(sequence(delay(0.3f),fadeOut(0.4f)));

            earnedCoins.setOrigin(Align.center);
            earnedCoins.addAction(parallel(sequence(delay(0.3f), fadeIn(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    // Only once the earned amount has faded in does the button become an enabled
                    // claim button.
                    actionButton.setChecked(false);
                    actionButton.setTouchable(Touchable.enabled);
                    actionButton.setText(game.textBundle.get("menu_claim"));
                    // The coin counter is placed at the top bar's y, made transparent and added to
                    // the stage after the modal window, so it draws above it.
                    game.topBar.coins.setY(game.topBar.getY());
                    game.topBar.coins.getColor().a = 0;
                    game.stage.addActor(game.topBar.coins);

                    actionButton.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            game.sfxManager.click();
                            actionButton.addAction(sequence(delay(0.1f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.sfxManager.coins();
                                }
                            })));
                            // The claim listener removes itself and disables the button, so a
                            // reward is credited once per spin.
                            actionButton.clearListeners();
                            actionButton.setChecked(true);
                            actionButton.setTouchable(Touchable.disabled);

                            // Credits the picked slot's value to user and session data and flags
                            // both for saving.
                            game.userData.setLastClaimedBonusDate();
                            game.userData.increaseCoins(rewards.get(REWARD_INDEX).value);
                            game.sessionData.coins_earned += rewards.get(REWARD_INDEX).value;
                            game.REQUEST_SAVE_USERDATA = true;
                            game.REQUEST_SAVE_SESSION = true;

                            Vector2 v = new Vector2();
                            v.set(0, 0);
                            game.topBar.coins.localToStageCoordinates(v);
                            // Coins fly from the centre of the 1080-wide window to the bottom
                            // centre of the coin counter, found by converting its local origin to
                            // stage coordinates.
                            CoinsAnimation anim = new CoinsAnimation(game, rewards.get(REWARD_INDEX).value, new Vector2(540, Params.SCREEN_HEIGHT/2), new Vector2(v.x + game.topBar.coins.getWidth()/2, v.y), atlas.getDrawable("coin_medium"));
                            anim.setCallback(new Callback() {
                                @Override
                                public void onFinished() {
                                    game.topBar.addAction(sequence(delay(0.5f), fadeOut(0.3f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The reset runs while the top bar is faded out, and
                                            // the bar fades back in afterwards.
                                            Board.this.reset();
                                        }
                                    }), fadeIn(0.3f)));
                                }
                            });
                            // The counter fades in, stays for one second, then fades out.
                            game.topBar.coins.addAction(sequence(fadeIn(0.3f), delay(1.0f), fadeOut(0.3f)));
                        }
                    });

                }
            })), scaleTo(1f, 1f, 0.9f, Interpolation.swingOut)));
        }
        /**
         * Returns the wheel to a spin-ready state and turns the action button into an offer to
         * watch a video for another spin.
         */
        @Override
        public void reset(){
            // This undoes hide's addActor, so it expects the counter to still have a parent.
            game.topBar.coins.getParent().removeActor(game.topBar.coins);
            // Rotation goes back to zero so the next total_rotation is measured from the starting
            // angle again.
            board.setRotation(0.0f);

            // The earned amount shrinks and fades, while the centre image and the board fade back
            // in and grow to full size.
            earnedCoins.clearActions();
            earnedCoins.addAction(parallel(sequence(delay(0.2f), fadeOut(0.3f)), scaleTo(0.5f, 0.5f, 0.5f, Interpolation.swingIn)));
            earnedCoins.setOrigin(Align.center);
            earnedCoins.addAction(sequence(delay(0.3f),fadeOut(0.4f)));
            centerImage.addAction(sequence(delay(0.3f),fadeIn(0.3f)));
            board.addAction(parallel(sequence(delay(0.3f), fadeIn(0.3f)), scaleTo(1f, 1f, 0.9f, Interpolation.swingOut)));

            // Each coin puts its stars back; a coin that was never revealed ignores the call.
            for(Coin coin: rewards){
                coin.reset();
            }

            actionButton.clearListeners();
            // The video icon and the new texts tell the player that a further spin costs a video.
            actionButton.getStyle().imageUp = atlas.getDrawable("reward_video");
            actionButton.setChecked(false);
            actionButton.setTouchable(Touchable.enabled);
            subtitleLabel.setText("  " + game.textBundle.get("menu_reward_again"));
            actionButton.setText(game.textBundle.get("button_yes"));

            cancelButton.setTouchable(Touchable.enabled);
            // The cancel button slides down 75 while the action button slides up 75, swapping
            // their places. The video callback reverses both moves.
            cancelButton.addAction(parallel(Actions.moveBy(0, -75.0f, 0.5f, Interpolation.pow4Out), fadeIn(0.4f)));
            actionButton.addAction(parallel(Actions.moveBy(0, 75.0f, 0.5f, Interpolation.pow4Out)));

            actionButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.eventLogger.sendScreen(275);
                    game.sfxManager.click();
                    // Without an ads interface, a tap only plays the click sound.
                    if (game.adsInterface != null) {
                        game.adsInterface.showVideo(new AdFinishedCallback() {
                            @Override
                            public void onFinished() {
                                // postRunnable defers the ad callback's work to the render thread
                                // before it touches scene actors.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        game.eventLogger.sendScreen(744);
                                        actionButton.addAction(parallel(Actions.moveBy(0, -75.0f, 0.5f, Interpolation.pow4Out)));
                                        cancelButton.addAction(sequence(parallel(Actions.moveBy(0, 75.0f, 0.5f, Interpolation.pow4Out), fadeOut(0.2f)), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelButton.setTouchable(Touchable.disabled);
                                                actionButton.getStyle().imageUp = null;
                                                subtitleLabel.setText(game.textBundle.get("menu_reward_text"));
                                                actionButton.setText(game.textBundle.get("menu_reward_push"));
                                            }
                                        })));
                                        // Installs a spin listener identical to the constructor's,
                                        // so the next tap picks and spins again.
                                        actionButton.clearListeners();
                                        actionButton.addListener(new ClickListener() {
                                            @Override
                                            public void clicked(InputEvent event, float x, float y) {
                                                game.sfxManager.click();
                                                actionButton.clearListeners();
                                                actionButton.setChecked(true);
                                                actionButton.setTouchable(Touchable.disabled);
                                                setReward();
                                                board.spinBoard();
                                            }
                                        });

                                        // Here the video's coin bonus is added only to the session
                                        // total, alongside the video counters.
                                        game.sessionData.coins_earned += game.REWARDED_VIDEO_COINS;
                                        game.sessionData.rewarded_videos++;
                                        game.userData.rewardedVideosSessionCounter++;
                                        // The property is set once the counter exceeds five, that
                                        // is, from the sixth video on.
                                        if (game.userData.rewardedVideosSessionCounter > 5) game.eventLogger.setRewardedProperty();
                                        game.REQUEST_SAVE_SESSION = true;
                                    }
                                });
                            }
                        });
                    }
                }
            });

            // The halo fades out but keeps its rotation action.
            showHalo(false);
        }
        public void showHalo(boolean _show){
            halo.setOrigin(Align.center);
            // Clearing first keeps repeated calls from stacking endless rotations. The halo turns
            // once every 12 seconds in either state.
            halo.clearActions();
            halo.addAction(repeat(-1,Actions.rotateBy(-360.0f, 12.0f)));
            if(_show) halo.addAction(fadeIn(0.5f));
            else halo.addAction(fadeOut(0.5f));
        }
        public void getReward(){
            // Reveals the picked coin and shows the halo once the wheel stops.
            game.sfxManager.reward_stopped();
            rewards.get(REWARD_INDEX).reveal();

            // Slot 5 is the 30-coin slot, which has the smallest weight in every table.
            if(REWARD_INDEX == 5) game.achievementManager.unlockLuckyMen();
            showHalo(true);

            // Only the first finished spin records the daily-reward time and clears the top bar's
            // claim notice.
            if (SPIN_COUNTER == 1) {
                game.lastDailyRewardDate = TimeUtils.millis();
                game.topBar.setTimer(game.lastDailyRewardDate);
                game.userData.setLastClaimedBonusDate();
                game.topBar.removeClaimNotify();
            }
        }
    }

    /**
     * One wheel slot: a coin image stacked over three stars that stay hidden behind it until
     * reveal.
     */
    public class Coin  extends Table {
        Image coinImage, star1, star2, star3;
        private int value = 0;
        boolean revealed = false;

        float probability = 0.0f;

        public Coin(int _value, float _prob){
            value = _value;
            probability = _prob;
            coinImage = new Image(atlas.getDrawable("reward_coin_" + _value));
            star1 = new Image(atlas.getDrawable("reward_star"));
            star2 = new Image(atlas.getDrawable("reward_star"));
            star3 = new Image(atlas.getDrawable("reward_star"));

            // With Scaling.none the stars keep their drawable size inside these bounds until
            // reveal switches them to fit.
            star1.setSize(80, 80);
            star2.setSize(40, 40);
            star3.setSize(60, 30);
            star1.setScaling(Scaling.none);
            star2.setScaling(Scaling.none);
            star3.setScaling(Scaling.none);
            coinImage.setScale(0.8f);

            coinImage.setOrigin(Align.center);
            // The table's origin is copied from the coin image's centre, so the slot tilt rotates
            // around the coin.
            setOrigin(coinImage.getOriginX(), coinImage.getOriginY());
            setTransform(true);

            stack(star1, star2, star3, coinImage);
        }

        /**
         * Fans the stars out from behind the coin and keeps them pulsing in alpha and scale. The
         * coin grows from 0.8 to full size.
         */
        public void reveal(){
            revealed = true;

            star1.setScaling(Scaling.fit);
            star2.setScaling(Scaling.fit);
            star3.setScaling(Scaling.fit);

            star1.setSize(40,40);
            star2.setSize(20,20);
            star3.setSize(30,30);

            star1.setOrigin(Align.center);
            star2.setOrigin(Align.center);
            star3.setOrigin(Align.center);

            star1.getColor().a = 0;
            star2.getColor().a = 0;
            star3.getColor().a = 0;

            star1.setRotation(25.0f);
            star3.setRotation(-30.0f);

            // Each star fades in within 0.1 seconds, flies to its offset over 0.5 seconds, then
            // pulses forever with its own timing.
            star1.addAction(
                parallel(
                        fadeIn(0.1f),
                        Actions.moveBy(-40, 95.0f, 0.5f, Interpolation.pow4),
                        repeat(-1, sequence(alpha(0.7f, 1.0f), delay(0.3f), alpha(1.0f, 0.6f))),
                        repeat(-1, sequence(scaleTo(0.5f, 0.5f, 0.3f), delay(0.3f), scaleTo(1.0f, 1.0f, 0.6f)))
                )
            );
            star2.addAction(
                parallel(
                        fadeIn(0.1f),
                        Actions.moveBy(70.0f, 155.0f, 0.5f, Interpolation.pow4),
                        repeat(-1, sequence(alpha(0.5f, 1.0f), delay(0.5f), alpha(1.0f, 1.0f))),
                        repeat(-1, sequence(scaleTo(0.3f, 0.3f, 0.4f), delay(0.8f), scaleTo(1.0f, 1.0f, 0.5f)))
                )
            );
            star3.addAction(
                parallel(
                        fadeIn(0.1f),
                        Actions.moveBy(140.0f, 85.0f, 0.5f, Interpolation.pow4),
                        repeat(-1, sequence(alpha(0.4f, 1.0f), delay(0.7f), alpha(1.0f, 1.0f))),
                        repeat(-1, sequence(scaleTo(0.5f, 0.5f, 0.7f), delay(0.4f), scaleTo(1.0f, 1.0f, 0.5f)))
                )
            );

            coinImage.addAction(scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut));
        }
        @Override
        public void reset(){
            // The guard keeps an unrevealed coin from having its stars moved back by offsets that
            // were never applied.
            if(!revealed) return;
            star1.clearActions();
            star2.clearActions();
            star3.clearActions();

            // These moves are the exact negatives of the offsets in reveal, returning each star
            // behind the coin.
            star1.moveBy(40,-95.0f);
            star2.moveBy(-70.0f,-155.0f);
            star3.moveBy(-140.0f,-85.0f);

            star1.getColor().a = 0;
            star2.getColor().a = 0;
            star3.getColor().a = 0;

            coinImage.setScale(0.8f);

            revealed = false;
        }
    }
}
