/*
 * Builds a full-screen modal thank-you popup for a store purchase: a title, a subtitle and two
 * images picked by the coin amount. The constructor lays out this table inside a Window and leaves
 * the window transparent at half scale. show() grows and fades the window in, then starts claim(),
 * which animates the top bar coin counter above the popup and only then fades in the close button.
 * close() cancels that animation, shrinks and fades the window, and detaches it from its parent.
 * The window must be on a stage, because scene2d actions only advance while an actor is acted on.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class PurchaseConfirmation extends Table{
	/**
	 * Base spacing for the layout cells; the title's top padding is twice this (60).
	 */
	float pad = 30;
	private PixelArtGame game;

	public Window window;
	private Label titleLabel;
	private Label subtitleLabel;
	private Skin atlas;
	Button close;
	private int coins;
	public PurchaseConfirmation(Skin atlas, PixelArtGame game, int coins){
		this.atlas = atlas;
		this.game = game;
		close = new Button(atlas.getDrawable("white_close"));
		this.coins = coins;
		close.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				close();
			}
			
		});
		// The close button starts fully transparent and is faded in only near the end of the
		// claim() sequence.
		close.getColor().a = 0;
		this.setHeight(Params.NAVCONTAINER_HEIGHT + 165);
		titleLabel = new Label(game.textBundle.get("menu_store_thanks_title").toUpperCase()  ,atlas.get("bold_115_white", LabelStyle.class));
		subtitleLabel = new Label(game.textBundle.get("menu_store_thanks_text") ,atlas.get("semibold_45_white", LabelStyle.class));
		subtitleLabel.setWrap(true);
		subtitleLabel.setAlignment(Align.center);

		// Negative bottom padding pulls the subtitle 30 units up under the title.
		add(titleLabel).padBottom(-30).padTop(pad * 2).top();
		row();
		
		add(subtitleLabel).width(800).pad(pad);
		row();
		// Drawable names are built from the coin amount, so 500 coins looks up "purchased_500" and
		// "purchased_value_500"; the skin needs both entries for every amount that is passed in,
		// or the lookup fails.
		Image purchasedImage = new Image(atlas.getDrawable("purchased_" +coins));
		Image purchasedValueImage = new Image(atlas.getDrawable("purchased_value_" +coins));
		add(purchasedImage).pad(pad);
		row();
		add(purchasedValueImage).pad(pad);
		row();
		
		Window.WindowStyle style = new Window.WindowStyle();
		style.titleFont = atlas.getFont("semibold_35");
		style.titleFontColor = Color.WHITE;
		style.background = atlas.getDrawable("background_green");
		
		window = new Window("", style);
		window.setBounds(0, 0, 1080, (Params.SCREEN_HEIGHT));
		window.setModal(true);
		window.add(close).top().left().padTop(40).padLeft(25);
		window.row();
		// The second window row holds this table, centred and lifted 100 units by the negative top
		// padding.
		window.add(this).expand().center().padTop(-100);
		// Instant actions put the window in its hidden start state (alpha 0, half scale), which
		// show() animates away from.
		window.addAction(Actions.parallel(
				Actions.alpha(0),
				Actions.scaleTo(0.5f, 0.5f)));
	}
	
	/**
	 * Timeline on the counter: wait 0.2s, fade in over 0.3s, update the count, hold 1.5s, fade out
	 * over 0.3s, detach it and reveal close, so the close button starts to appear about 2.3s after
	 * the call.
	 */
	public void claim(final int coins){
		game.topBar.coins.setY(game.topBar.getY());
		// Drops any animation still running on the counter so it cannot mix with this sequence.
		game.topBar.coins.clearActions();
		game.topBar.coins.getColor().a = 0;
		// addActor moves the counter from the top bar onto the stage, and the maximum z-index
		// draws it last, above the modal window.
		game.stage.addActor(game.topBar.coins);
		game.topBar.coins.setZIndex(Integer.MAX_VALUE);
		game.topBar.coins.addAction(Actions.sequence(Actions.delay(0.2f),Actions.fadeIn(0.3f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								game.topBar.updateCoins(coins, false);
							}			
						}),
						Actions.delay(1.5f),
						Actions.fadeOut(0.3f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								game.topBar.coins.getParent().removeActor(game.topBar.coins);
								close.addAction(Actions.fadeIn(0.2f));
							}			
						}),
						Actions.fadeOut(0.3f)
						));
	}

	
	public Window getWindow(){
		return window;
	}
	public void show(){
		// A centred origin makes the scale grow out from the middle of the window instead of from
		// its corner.
		window.setOrigin(Align.center);
		window.addAction(Actions.sequence(
				Actions.parallel (
						Actions.fadeIn(0.3f),
						Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5Out)
						),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								claim(coins);
							}			
						})));
	}
	public void close(){
		close.setTouchable(Touchable.disabled);
		// Stops the claim timeline if the user closes early and forces the counter back to full
		// opacity so it stays visible.
		game.topBar.coins.clearActions();
		game.topBar.coins.addAction(Actions.alpha(1));
		game.topBar.setStatusBar(6);
		window.addAction(Actions.sequence(
				Actions.parallel (
						Actions.fadeOut(0.3f),
						Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)
						),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								// Removal waits for the 0.3s close animation to finish.
								Group parent = window.getParent();
								parent.removeActor(window);
								
							}			
						})));
	}

	
}
