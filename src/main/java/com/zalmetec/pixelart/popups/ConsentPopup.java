/*
 * Shows a full-screen modal asking whether ads may use personal data. Yes and No each send a
 * consent code to adsInterface.updateConsent, set userData.consentChecked, then slide and fade the
 * inner table out. The table is then rebuilt with the title, a result message and an OK button,
 * and fades back in. OK runs close(), which fades the window out after a short delay and removes
 * it; like the store popup it starts hidden until show() runs.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

public class ConsentPopup extends Table {

	/**
	 * Codes handed to updateConsent: 1 when the user agrees, 2 when the user refuses.
	 */
	private final int UNKNOWN = 0;
	private final int PERSONALIZED = 1;
	private final int NON_PERSONALIZED = 2;
	
	private Label titleLabel;
	private Label subtitleLabel;
	private Label textLabel;
	private TextButton yesButton;
	private TextButton noButton;
	private TextButton okButton;

	public Window window;

	public ConsentPopup(Skin skin, final PixelArtGame game) {

		titleLabel = new Label(game.textBundle.get("dataUsage").toUpperCase(), skin.get("semibold_45_dark", LabelStyle.class));
		subtitleLabel = new Label(game.textBundle.get("dataUsage.title"), skin.get("medium_35_dark", LabelStyle.class));
		textLabel = new Label(game.textBundle.get("dataUsage.text"), skin.get("medium_35_dark", LabelStyle.class));

		// Each button gets its own style object; Yes and OK share the cyan drawables, and No uses
		// gray.
		TextButtonStyle tbStyle = new TextButtonStyle();
		tbStyle.font = skin.getFont("semibold_35");
		tbStyle.fontColor = skin.getColor("dark-color");
		tbStyle.up = skin.getDrawable("button_medium_cyan");
		tbStyle.down = skin.getDrawable("button_medium_cyan_down");
		
		yesButton = new TextButton(game.textBundle.get("dataUsage.yes"), tbStyle);
		
		tbStyle = new TextButtonStyle();
		tbStyle.font = skin.getFont("semibold_35");
		tbStyle.fontColor = skin.getColor("dark-color");
		tbStyle.up = skin.getDrawable("button_medium_gray");
		tbStyle.down = skin.getDrawable("button_medium_gray_down");
		
		noButton = new TextButton(game.textBundle.get("dataUsage.no"), tbStyle);
		
		tbStyle = new TextButtonStyle();
		tbStyle.font = skin.getFont("semibold_35");
		tbStyle.fontColor = skin.getColor("dark-color");
		tbStyle.up = skin.getDrawable("button_medium_cyan");
		tbStyle.down = skin.getDrawable("button_medium_cyan_down");
		
		okButton = new TextButton(game.textBundle.get("button_ok"), tbStyle);
		
		// This listener only plays the click sound. Consent handling is a second listener on
		// yesButton added further down, so one tap runs both.
		yesButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.sfxManager.click();
			}
		});
		
		titleLabel.setWrap(true);
		titleLabel.setAlignment(Align.center);
		
		subtitleLabel.setWrap(true);
		subtitleLabel.setAlignment(Align.center);
		
		textLabel.setWrap(true);
		textLabel.setAlignment(Align.center);

		Table table = new Table();
		
		// The fixed 756 width gives the wrapped, centred labels a line length to break at.
		table.add(titleLabel).colspan(2).width(756).pad(30);
		table.row();
		table.add(subtitleLabel).colspan(2).width(756).pad(30);
		table.row();
		table.add(textLabel).colspan(2).width(756).pad(30).padBottom(60);
		table.row();
		table.add(noButton).left().padLeft(30);
		table.add(yesButton).right().padRight(30);
		
		Window.WindowStyle wStyle = new Window.WindowStyle();
		wStyle.titleFont = skin.getFont("semibold_35");
		wStyle.titleFontColor = Color.WHITE;
		wStyle.background = skin.getDrawable("white_texture");

		window = new Window("", wStyle);

		window.setBounds(0, 0, 1080, Params.SCREEN_HEIGHT);
		window.setModal(true);

		// The window holds this popup, which holds the inner table; only the inner table is
		// animated and rebuilt.
		window.add(this).expand().fill();
		
		add(table);

		window.addAction(Actions.parallel(Actions.alpha(0.0f), Actions.scaleTo(0.5f, 0.5f)));

		yesButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				// Taps are ignored while the exit animation is still running, so a second tap
				// during those 0.5 s cannot send consent again or queue a second rebuild.
				if (table.hasActions()) return;
				
				game.adsInterface.updateConsent(PERSONALIZED);
				game.userData.consentChecked = true;
				
				// The table moves up 300 while fading out over 0.3 s, waits 0.2 s, then rebuilds
				// itself while invisible.
				table.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 300, 0.3f, Interpolation.pow2In), Actions.fadeOut(0.3f)), Actions.delay(0.2f),Actions.run(new Runnable() {
					public void run() {
						
						// Clearing drops every cell, including the Yes and No buttons, so the
						// result view offers only OK.
						table.clear();
						table.setScale(0.9f);
						
						// The table is still fully faded at this point, so this fade-in is what
						// makes the rebuilt content visible.
						table.addAction(Actions.fadeIn(0.3f));
						
						textLabel.setText(game.textBundle.get("dataUsage.accepted"));
						yesButton.setText(game.textBundle.get("button_ok"));
						
						// The result layout has a single column, so no colspan is needed.
						table.add(titleLabel).width(756).pad(30);
						table.row();
						table.add(textLabel).width(756).pad(30).padBottom(60);
						table.row();
						table.add(okButton);
					}
				})));
				
			}
		});
		
		noButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				if (table.hasActions()) return;
				
				game.adsInterface.updateConsent(NON_PERSONALIZED);
				game.userData.consentChecked = true;
				
				table.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 300, 0.3f, Interpolation.pow2In), Actions.fadeOut(0.3f)), Actions.delay(0.2f),Actions.run(new Runnable() {
					public void run() {
						
						table.clear();
						table.setScale(0.9f);
						
						table.addAction(Actions.fadeIn(0.3f));
						
						textLabel.setText(game.textBundle.get("dataUsage.rejected"));
						yesButton.setText(game.textBundle.get("button_ok"));
						
						table.add(titleLabel).width(756).pad(30);
						table.row();
						table.add(textLabel).width(756).pad(30).padBottom(60);
						table.row();
						table.add(okButton);
					}
				})));
				
			}
		});

		okButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				close();
			}
		});
	}

	public Window getWindow() {
		return window;
	}
	
	public void onFinish() {
		close();
	}

	public void show() {
		window.setOrigin(Align.center);
		window.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));
	}

	public void close() {
		
		// Clearing the OK listeners stops repeated taps from queuing another close. The window
		// must still have a parent when the sequence ends, because the removal goes through it.
		okButton.clearListeners();
		// The 0.3 s delay lets the table's fade-in finish before the window fades and shrinks
		// away.
		window.addAction(Actions.sequence(Actions.delay(0.3f), Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)), Actions.run(new Runnable() {
			public void run() {

				window.getParent().removeActor(window);

			}
		})));
	}
}
