/*
 * Builds a full-screen modal store window offering one rewarded-video reward and five paid coin
 * packs, each as a row with an image, an amount label and a button. A click either shows an ad
 * through adsInterface or starts a consumable purchase through iapInterface. On success the
 * callback posts a Runnable that credits coins in userData, updates sessionData, raises
 * REQUEST_SAVE_SESSION, logs the event and opens a PurchaseConfirmation popup. The window is built
 * transparent and half-size, so callers add getWindow() to the stage and call show(), while
 * close() animates it out and detaches it.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.iap.IAPPurchaseListener;
import com.zalmetec.pixelart.utils.Params;

public class BuyCoins extends Table {

	/**
	 * Spacing unit for the label rows, also used to narrow the scroll pane to 1080 - 2 * 30 =
	 * 1020.
	 */
	float pad = 30;
	private PixelArtGame game;
	private Skin atlas;
	Button close;
	public Window window;
	
	private Label titleLabel;
	private Label subtitleLabel;

	/**
	 * The source string is never shown on screen; it is only forwarded to the reward and purchase
	 * log calls. productPriceList and productSKU need entries at indices 0 to 4, in the same pack
	 * order as the amounts 100, 600, 1300, 3500 and 7500.
	 */
	public BuyCoins(Skin atlas, final PixelArtGame game, final String source) {

		this.atlas = atlas;
		this.game = game;

		close = new Button(atlas.getDrawable("share_close"));
		close.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});

		setHeight(Params.NAVCONTAINER_HEIGHT + 165);
		
		titleLabel = new Label(game.textBundle.get("menu_coins_title").toUpperCase(), atlas.get("bold_115_dark", LabelStyle.class));
		subtitleLabel = new Label(game.textBundle.get("menu_coins_text"), atlas.get("semibold_45_dark", LabelStyle.class));
		subtitleLabel.setWrap(true);
		subtitleLabel.setAlignment(Align.center);
		
		TextButtonStyle tbStyle = new TextButtonStyle();
		tbStyle.up = atlas.getDrawable("button_medium_cyan");
		tbStyle.down = atlas.getDrawable("button_medium_cyan_down");
		tbStyle.font = atlas.getFont("semibold_35");
		tbStyle.fontColor = atlas.getColor("dark-color");

		Table table = new Table();
		
		// colspan(3) spans the image, label and button columns; the negative bottom pad pulls the
		// subtitle 30 units up toward the title.
		table.add(titleLabel).center().expand(true, false).colspan(3).padBottom(-pad).padTop(pad * 2).top();
		table.row();
		table.add(subtitleLabel).colspan(3).pad(pad).padBottom(80);
		table.row();
		
		// COINS 0 - rewarded video
		Image coins0 = new Image(atlas.getDrawable("coins0"));
		table.row();
		table.add(coins0).size(coins0.getWidth(), coins0.getHeight());
		table.add(new Label(game.REWARDED_VIDEO_COINS + " " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		final TextButton button1 = new TextButton(game.textBundle.get("menu_store_video"), tbStyle);
		table.add(button1);

		// COINS 1 - 100
		Image coins1 = new Image(atlas.getDrawable("coins1"));
		table.row();
		table.add(coins1).size(coins1.getWidth(), coins1.getHeight());
		table.add(new Label("100 " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		// The button shows the price at the same index as the SKU that this row's listener buys,
		// so both lists must keep the same order.
		final TextButton button2 = new TextButton(game.productPriceList.get(0), tbStyle);
		table.add(button2);

		// COINS 2 - 600
		Image coins2 = new Image(atlas.getDrawable("coins2"));
		table.row();
		table.add(coins2).size(coins2.getWidth(), coins2.getHeight());
		table.add(new Label("600 " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		final TextButton button3 = new TextButton(game.productPriceList.get(1), tbStyle);
		table.add(button3);

		// COINS 3 - 1300
		Image coins3 = new Image(atlas.getDrawable("coins3"));
		table.row();
		table.add(coins3).size(coins3.getWidth(), coins3.getHeight());
		table.add(new Label("1300 " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		final TextButton button4 = new TextButton(game.productPriceList.get(2), tbStyle);
		table.add(button4);

		// COINS 4 - 3500
		Image coins4 = new Image(atlas.getDrawable("coins4"));
		table.row();
		table.add(coins4).size(coins4.getWidth(), coins4.getHeight());
		table.add(new Label("3500 " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		final TextButton button5 = new TextButton(game.productPriceList.get(3), tbStyle);
		table.add(button5);

		// COINS 5 - 7500
		Image coins5 = new Image(atlas.getDrawable("coins5"));
		table.row();
		table.add(coins5).size(coins5.getWidth(), coins5.getHeight());
		table.add(new Label("7500 " + game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark", LabelStyle.class)));
		final TextButton button6 = new TextButton(game.productPriceList.get(4), tbStyle);
		table.add(button6);

		// A trailing row of empty cells as tall as the coins5 image leaves blank space below the
		// last pack.
		table.row();
		table.add().height(coins5.getHeight());
		table.add().height(coins5.getHeight());

		// The screen event is logged on every tap, but the ad is only requested when adsInterface
		// exists; otherwise the tap does nothing else.
		button1.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.eventLogger.sendScreen(275);
				if (game.adsInterface != null) {
					game.adsInterface.showVideo(new AdFinishedCallback() {
						@Override
						public void onFinished() {
							System.out.println("VIDEO3");
							// The reward work is posted so that userData changes and the new
							// confirmation window happen on the libGDX render thread, not on the
							// thread that ran the ad callback.
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									game.eventLogger.sendScreen(677);

									game.userData.rewardedVideosCounter++;
									game.userData.rewardedVideosSessionCounter++;
									// The property is set on the sixth video of a session and
									// again on every later one, because the check runs after each
									// increment.
									if (game.userData.rewardedVideosSessionCounter > 5) {
										game.eventLogger.setRewardedProperty();
									}
									// The balance is logged before increaseCoins runs, so it is
									// the pre-reward value: a user with 50 coins is logged as 50
									// and then holds 50 + REWARDED_VIDEO_COINS.
									game.eventLogger.reward(game.userData.getCoins(), game.userData.rewardedVideosCounter, source);
									game.userData.increaseCoins(game.REWARDED_VIDEO_COINS);
									game.sessionData.coins_earned += game.REWARDED_VIDEO_COINS;
									game.sessionData.rewarded_videos++;
									// Saving is only requested through this flag, not done here.
									game.REQUEST_SAVE_SESSION = true;
									purchaseConfirmation(game.REWARDED_VIDEO_COINS);
								}
							});
						}
					});
				}
			}
		});

		// Each paid pack follows the same pattern: productSKU index n is bought, and on success
		// the matching amount is credited. Index 0 gives 100 coins, index 4 gives 7500.
		button2.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {
					game.iapInterface.purchaseConsumable(game.productSKU.get(0), new IAPPurchaseListener() {

						@Override
						public void purchaseOk(String sku) {
							// Posted to the render thread for the same reason as the video reward,
							// because the listener may be called from the billing side.
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {

									System.out.println("#####purchase ok :)");
									game.userData.increaseCoins(100);
									game.userData.totalPurchases++;
									game.sessionData.coins_earned += 100;
									game.sessionData.purchases.add("100 coins");
									game.REQUEST_SAVE_SESSION = true;
									// Time played is passed divided by 60, so 600 is sent as 10.
									game.eventLogger.buyInfo(game.userData.getPixels(), "100 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60, source);
									purchaseConfirmation(100);
								}
							});

						}

						// A failed purchase only prints a message: no coins are credited and the
						// store stays open.
						@Override
						public void purchaseError() {
							System.out.println("#####purchase error :'(");
						}
					});
				}

			}
		});

		button3.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {
					game.iapInterface.purchaseConsumable(game.productSKU.get(1), new IAPPurchaseListener() {

						@Override
						public void purchaseOk(String sku) {
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									System.out.println("#####purchase ok :)");
									game.userData.increaseCoins(600);
									game.userData.totalPurchases++;
									game.sessionData.coins_earned += 600;
									game.sessionData.purchases.add("600 coins");
									game.REQUEST_SAVE_SESSION = true;
									game.eventLogger.buyInfo(game.userData.getPixels(), "600 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60, source);
									purchaseConfirmation(600);
								}
							});

						}

						@Override
						public void purchaseError() {
							System.out.println("#####purchase error :'(");
						}
					});
				}

			}
		});

		button4.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {
					game.iapInterface.purchaseConsumable(game.productSKU.get(2), new IAPPurchaseListener() {

						@Override
						public void purchaseOk(String sku) {
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									System.out.println("#####purchase ok :)");
									game.userData.increaseCoins(1300);
									game.userData.totalPurchases++;
									game.sessionData.coins_earned += 1300;
									game.sessionData.purchases.add("1300 coins");
									game.REQUEST_SAVE_SESSION = true;
									game.eventLogger.buyInfo(game.userData.getPixels(), "1300 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60, source);
									purchaseConfirmation(1300);
								}
							});

						}

						@Override
						public void purchaseError() {
							System.out.println("#####purchase error :'(");
						}
					});
				}

			}
		});

		button5.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {
					game.iapInterface.purchaseConsumable(game.productSKU.get(3), new IAPPurchaseListener() {

						@Override
						public void purchaseOk(String sku) {
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									System.out.println("#####purchase ok :)");
									game.userData.increaseCoins(3500);
									game.userData.totalPurchases++;
									game.sessionData.coins_earned += 3500;
									game.sessionData.purchases.add("3500 coins");
									game.REQUEST_SAVE_SESSION = true;
									game.eventLogger.buyInfo(game.userData.getPixels(), "3500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60, source);
									purchaseConfirmation(3500);
								}
							});

						}

						@Override
						public void purchaseError() {
							System.out.println("#####purchase error :'(");
						}
					});
				}

			}
		});

		button6.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {
					game.iapInterface.purchaseConsumable(game.productSKU.get(4), new IAPPurchaseListener() {

						@Override
						public void purchaseOk(String sku) {
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									System.out.println("#####purchase ok :)");
									game.userData.increaseCoins(7500);
									game.userData.totalPurchases++;
									game.sessionData.coins_earned += 7500;
									game.sessionData.purchases.add("7500 coins");
									game.REQUEST_SAVE_SESSION = true;
									game.eventLogger.buyInfo(game.userData.getPixels(), "7500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60, source);
									purchaseConfirmation(7500);
								}
							});

						}

						@Override
						public void purchaseError() {
							System.out.println("#####purchase error :'(");
						}
					});
				}

			}
		});

		// The pack table sits in a scroll pane so its six rows plus header can scroll when they
		// are taller than the window.
		ScrollPane scrollPane = new ScrollPane(table);
		scrollPane.setWidth(1080f - pad * 2);

		row();
		// The popup table itself holds just this one scroll-pane cell, sized to the pane's 1020
		// width.
		add(scrollPane).expand().width(scrollPane.getWidth());

		Window.WindowStyle wStyle = new Window.WindowStyle();
		wStyle.titleFont = atlas.getFont("semibold_35");
		wStyle.titleFontColor = Color.WHITE;
		wStyle.background = atlas.getDrawable("white_texture");

		window = new Window("", wStyle);

		// The window covers the whole 1080-wide screen, and being modal it stops input from
		// reaching actors behind it.
		window.setBounds(0, 0, 1080, Params.SCREEN_HEIGHT);
		window.setModal(true);

		window.add(close).top().left().padTop(40).padLeft(25);
		window.row();
		// The negative top pad pulls the content up under the close button's row.
		window.add(this).expand().fill().center().padTop(-100);
		// Moving the close button to the end of the window's children draws it over the content
		// that the negative pad overlaps onto it.
		close.setZIndex(Integer.MAX_VALUE);
		// The window starts transparent and at half scale, the state that show() animates from.
		window.addAction(Actions.parallel(Actions.alpha(0.0f), Actions.scaleTo(0.5f, 0.5f)));

	}

	public Window getWindow() {
		return window;
	}

	public void show() {
		// The origin is centred so the scale-up grows from the middle of the screen rather than
		// from a corner.
		window.setOrigin(Align.center);
		window.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));
	}

	public void close() {
		// The removal runs only after the 0.3 s fade and shrink finish. The parent check skips it
		// when the window has already been detached.
		window.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)), Actions.run(new Runnable() {
			public void run() {
				if (window.getParent() != null) {
					window.getParent().removeActor(window);
				}

			}
		})));
	}

	/**
	 * Opens a confirmation for the credited amount and plays the purchase sound. Whether user data
	 * is uploaded depends on the amount.
	 */
	private void purchaseConfirmation(int coins) {
		System.out.println("BANNER COMPRAR COMPRAR COMPRAR");

		PurchaseConfirmation purchaseConfirmation = new PurchaseConfirmation(atlas, game, coins);
		Window confirmationWindow = purchaseConfirmation.getWindow();
		// The confirmation window is centred on the HUD viewport: with a 1080-wide viewport and an
		// 800-wide window, x = 540 - 400 = 140.
		confirmationWindow.setPosition(game.hudCamera.viewportWidth / 2 - confirmationWindow.getWidth() / 2, game.hudCamera.viewportHeight / 2 - confirmationWindow.getHeight() / 2);
		game.stage.addActor(confirmationWindow);
		purchaseConfirmation.show();
		game.sfxManager.purchased();
		// only real purchases trigger an upload, not rewarded videos
		if (coins > game.REWARDED_VIDEO_COINS) {
			game.uploadUserData();
		}
	}
}
