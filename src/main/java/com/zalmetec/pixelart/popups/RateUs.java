/*
 * Shows a modal "rate us" popup: a title, a wrapped text, an animated illustration and two
 * buttons. The illustration stacks a pulsing light, a halo that rotates after show(), a burst of
 * stars from the inner StarsAnimation and a centre image. The window starts transparent at half
 * scale; show() fades and scales it to full size. "Now" opens a store page chosen by platform,
 * logs the choice, marks the user as rated and requests a save. "Later" plays a click sound and
 * logs the choice. Both buttons call close(), which a flag makes run at most once per instance.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;

public class RateUs extends Table{
	/**
	 * Style of the "now" button; textButtonStyle2 differs only in its drawables and is used for
	 * "later".
	 */
	private TextButtonStyle textButtonStyle;
	private Label subtitleLabel;
	private TextButtonStyle textButtonStyle2;
	private TextButton actionButton;
	private Image centerImage;
	private Image halo;
	private Image light;
	private TextButton cancelButton;
	private Skin atlas;
	public Window window;
	/**
	 * Set on the first close() and never reset, so later calls to close() on this instance do
	 * nothing.
	 */
	private boolean CLOSED = false;
	
	public RateUs(Skin atlas, final PixelArtGame game){
		this.atlas = atlas;
		Label titleLabel = new Label(game.textBundle.get("menu_rateus_title").toUpperCase()  ,atlas.get("bold_115_white", LabelStyle.class));
		subtitleLabel = new Label(game.textBundle.get("menu_rateus_text") ,atlas.get("semibold_45_white", LabelStyle.class));
		subtitleLabel.setWrap(true);
		subtitleLabel.setAlignment(Align.center);
		
		textButtonStyle = new TextButtonStyle();
		textButtonStyle.up = atlas.getDrawable("button_medium_filled");
		textButtonStyle.down = atlas.getDrawable("button_medium_filled_down");
		textButtonStyle.font = atlas.getFont("semibold_35");
		textButtonStyle.fontColor = atlas.getColor("dark-color");
		
		textButtonStyle2 = new TextButtonStyle();
		textButtonStyle2.up = atlas.getDrawable("button_medium_filled_2");
		textButtonStyle2.down = atlas.getDrawable("button_medium_filled_2_down");
		textButtonStyle2.font = atlas.getFont("semibold_35");
		textButtonStyle2.fontColor = atlas.getColor("dark-color");

		
		actionButton = new TextButton(game.textBundle.get("menu_rateus_now"), textButtonStyle);
		cancelButton = new TextButton(game.textBundle.get("menu_rateus_later"), textButtonStyle2);
		// The counter goes up each time a popup is constructed, not when it is shown, and both
		// buttons log its value.
		game.userData.rateUsCounter++;
		actionButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Android and Desktop open the market URI; every other application type opens the
				// web store page.
				if(Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.Desktop){
					Gdx.net.openURI("market://details?id=com.zalmetec.pixelart");
					
				}else{
					Gdx.net.openURI("https://itunes.apple.com/cl/app/pixelbook-pinta-y-crea-pixel/idYOUR_APP_STORE_ID?mt=8");
				}
				game.eventLogger.rateUs("now", game.userData.rateUsCounter,game.userData.getPixels());
				// Only the "now" path marks the user as rated and raises the save request; "later"
				// leaves the stored data unchanged.
				game.userData.rated = true;
				game.REQUEST_SAVE_USERDATA = true;
				
				close();
			}
		});
		cancelButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.sfxManager.click();
				game.eventLogger.rateUs("later", game.userData.rateUsCounter,game.userData.getPixels());
				close();
			}
		});
		
		// The subtitle cell is 1020 wide, and its padding of 30 on each side gives 1080, the full
		// window width.
		float width = 1020;
		
		
		
		
		// Spans two columns so the title sits over both buttons in the last row.
		add(titleLabel).colspan(2);
		row();
		add(subtitleLabel).colspan(2).width(width).pad(30);
		row();
		
		centerImage = new Image(atlas.getDrawable("rateus"));
		// Scaling.none keeps each stacked image at its natural size instead of stretching it to
		// the cell.
		centerImage.setScaling(Scaling.none);
		halo = new Image(atlas.getDrawable("reward_halo"));
		light = new Image(atlas.getDrawable("reward_light"));
		halo.setScaling(Scaling.none);
		light.setScaling(Scaling.none);
		// The light dims to 0.5 over 1s, holds 0.5s and returns to 1 over 1s, a 2.5s cycle that
		// repeats forever.
		light.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.5f, 1), Actions.delay(0.5f), Actions.alpha(1, 1))));
		// The stack draws in argument order, with the light at the back and the centre image in
		// front; the negative paddings let it overlap the text above by 150 and the buttons below
		// by 100.
		stack(light, halo, new StarsAnimation(), centerImage).colspan(2).padTop(-150).padBottom(-100);
		
		
		cancelButton.setOrigin(Align.center);
		row();
		add(cancelButton);
		add(actionButton);
		
		Window.WindowStyle style = new Window.WindowStyle();
		style.titleFont = atlas.getFont("semibold_35");
		style.titleFontColor = Color.WHITE;
		// A stage background is drawn behind the window across the stage, covering the screen
		// behind the popup.
		style.stageBackground = atlas.getDrawable("background_solid");
		// pack() gives the table its preferred size before it is added to the window.
		pack();
		window = new Window("", style);
		window.setSize(1080, (Params.SCREEN_HEIGHT));
		window.setModal(true);
		window.add(this);
		
		// Any touch inside the window raises the top bar coins to the top of their parent's draw
		// order; calling super keeps normal click tracking.
		window.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
		        game.topBar.coins.setZIndex(Integer.MAX_VALUE);
				return super.touchDown(event, x, y, pointer, button);
			}
			
		});
		// Hidden start state (alpha 0, half scale) that show() animates away from.
		window.addAction(Actions.parallel(
				Actions.alpha(0),
				Actions.scaleTo(0.5f, 0.5f)));
	}
	
	
	
	
	public Window getWindow(){
		return window;
	}
	
	public void show(){
		// The halo's origin is set on a later frame, after layout has given it a size, so that it
		// spins about its centre, one full turn every 12s.
		Gdx.app.postRunnable (new Runnable(){
			@Override
			public void run() {
				halo.setOrigin(Align.center);
				halo.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 12)));
			}
		});
		window.setOrigin(Align.center);
		window.addAction(Actions.parallel(
				Actions.fadeIn(0.3f),
				Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5Out)
					));
	}
	
	public void close(){
		// Ignores repeated calls, for example a second button tap during the 0.3s close animation.
		if(CLOSED)return;
		CLOSED = true;
		// Disabling both buttons stops further clicks while the window animates out.
		actionButton.setTouchable(Touchable.disabled);
		cancelButton.setTouchable(Touchable.disabled);
		window.addAction(Actions.sequence(
				Actions.parallel (
					Actions.fadeOut(0.3f),
					Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)
					),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							// The parent check skips removal if the window was already taken off
							// its parent.
							if(window.getParent() != null)window.getParent().removeActor(window);
							
						}			
					})));
	}
	/**
	 * Ten star images stacked on one spot and hidden at first. Each star runs a parallel action: a
	 * full turn every 1.6 to 1.9s, forever; an alpha loop between 0.6 and about 0.8 or 0.9,
	 * forever, which first fades it in from 0; and a single move outward. For example, star 1
	 * moves 15 right and 350 down over 1.8s, and star 9 takes longest, 2.8s. exp10Out makes each
	 * move fast at the start and slow at the end. The class reads the outer atlas, which the
	 * RateUs constructor assigns before it creates this animation.
	 */
	private class StarsAnimation extends Table{
		
		ArrayList<Image> stars = new ArrayList<Image>();
		public StarsAnimation(){
			Image star1 = new Image(atlas.getDrawable("star2"));
			Image star2 = new Image(atlas.getDrawable("star2"));
			Image star3 = new Image(atlas.getDrawable("star3"));
			Image star4 = new Image(atlas.getDrawable("star4"));
			Image star5 = new Image(atlas.getDrawable("star2"));
			Image star6 = new Image(atlas.getDrawable("star2"));
			Image star7 = new Image(atlas.getDrawable("star3"));
			Image star8 = new Image(atlas.getDrawable("star4"));
			Image star9 = new Image(atlas.getDrawable("star3"));
			Image star10 = new Image(atlas.getDrawable("star3"));
			
			stars.add(star1);
			stars.add(star2);
			stars.add(star3);
			stars.add(star4);
			stars.add(star5);
			stars.add(star6);
			stars.add(star7);
			stars.add(star8);
			stars.add(star9);
			stars.add(star10);
			
			
			for(Image star:stars){
				star.setOrigin(Align.center);
				star.setScaling(Scaling.none);
				// Each star starts invisible; its alpha loop then raises it to 0.6, star 1 over
				// 0.8s.
				star.getColor().a = 0;
				
			}
			
			// Stacking puts every star in the same cell, so all moves start from one shared point.
			this.stack(star1, star2, star3, star4, star5, star6, star7, star8, star9, star10);
			// Layout sizes the stars only after construction, so centring the origins again on a
			// later frame makes them rotate about their centres and not their corners.
			Gdx.app.postRunnable(new Runnable(){
				@Override
				public void run() {
					for(Image star:stars){
						star.setOrigin(Align.center);
					}
				}
			});
			
			//Star 1
			star1.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.9f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.8f),Actions.alpha(0.8f, 0.8f))),
					Actions.moveBy(15, -350, 1.8f, Interpolation.exp10Out))
					);
			//Star 2
			star2.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.7f)),
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.9f),Actions.alpha(0.8f, 1.2f))),
					Actions.moveBy(0, 320, 2.1f, Interpolation.exp10Out))
					);
			//Star 3
			star3.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(360, 1.6f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.7f),Actions.alpha(0.9f, 0.8f))),
					Actions.moveBy(-250, -350, 1.9f, Interpolation.exp10Out)));
			//Star 4
			star4.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.7f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 1f),Actions.alpha(0.8f, 0.8f))),
					Actions.moveBy(-350, -300, 2f, Interpolation.exp10Out)));
			//Star 5
			star5.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(360, 1.8f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.8f),Actions.alpha(0.8f, 0.8f))),
					Actions.moveBy(350, 20, 2.3f, Interpolation.exp10Out)));
			//Star 6
			star6.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.9f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 1.1f),Actions.alpha(0.8f, 0.9f))),
					Actions.moveBy(-400, -50, 1.5f, Interpolation.exp10Out)));
			//Star 7
			star7.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(360, 1.7f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.7f),Actions.alpha(0.8f, 0.8f))),
					Actions.moveBy(280, 320, 1.9f, Interpolation.exp10Out)));
			//Star 8
			star8.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.8f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.9f),Actions.alpha(0.8f, 1.2f))),
					Actions.moveBy(360, 400, 2.6f, Interpolation.exp10Out)));
			//Star 9
			star9.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(360, 1.7f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.7f),Actions.alpha(0.8f, 0.9f))),
					Actions.moveBy(-350, 350, 2.8f, Interpolation.exp10Out)));
			//Star 10
			star10.addAction(Actions.parallel(
					Actions.forever(Actions.rotateBy(-360, 1.6f)), 
					Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.9f),Actions.alpha(0.8f, 1.1f))),
					Actions.moveBy(350, -350, 2.4f, Interpolation.exp10Out)));
		}
	}

}
