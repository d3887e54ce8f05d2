/*
 * Builds the store screen as two tabs. The coin tab offers a rewarded-video reward and five
 * consumable coin packs. The subscriptions tab offers weekly and monthly subscriptions plus a
 * daily pass paid in coins, or a summary of the active plan. The constructor lays out both tables,
 * wraps them in scroll panes and swaps them into placeholder when a tab is clicked. buildPane and
 * subscriptionConfirmation refill the same subscription table and are called again after
 * purchases, restores and daily-pass changes. Purchase callbacks update game.userData and
 * game.sessionData, raise the save-request flags, log through eventLogger and show popups on
 * game.stage; act runs the daily-pass countdown and refresh rewrites prices.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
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
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.iap.IAPPurchaseListener;
import com.zalmetec.pixelart.iap.PurchaseDataGO;
import com.zalmetec.pixelart.popups.BuyCoins;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.popups.Internet;
import com.zalmetec.pixelart.popups.Politic;
import com.zalmetec.pixelart.popups.PurchaseConfirmation;
import com.zalmetec.pixelart.utils.Params;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;

/**
 * Keeps references only to widgets it must update later: coin buttons and subscription title
 * labels for refresh(), and dailyTimerLabel for the countdown. All other widgets live only inside
 * the tables.
 */
public class StoreView extends ScreenView {

	/**
	 * Scroll pane around the subscription table. It is created after the table is first filled and
	 * shown when the second tab is clicked. The daily-pass handlers fade it out and in while the
	 * table is rebuilt.
	 */
	private ScrollPane subscriptionPane;
	/**
	 * buttonCoins1 plays a rewarded video. buttonCoins2 to buttonCoins6 buy packs whose price text
	 * comes from productPriceList indices 0 to 4, the same indices their handlers pass to
	 * productSKU.
	 */
	private TextButton buttonCoins1, buttonCoins2, buttonCoins3, buttonCoins4, buttonCoins5, buttonCoins6;
	/**
	 * subscription1 is the weekly offer, subscription2 the monthly one, subscription3 the
	 * coin-priced daily pass, and subscriptionter the restore button, which is built only on iOS.
	 */
	private Button subscription0, subscription1, subscription2, subscription3, subscriptionter;
	/**
	 * Skin supplying every drawable, font, color and label style used here; it is also handed to
	 * each popup this view opens.
	 */
	Skin atlas;
	private PixelArtGame game;
	/**
	 * Holds one pane at a time: coinsPane at start, then whichever pane the last tab click put in
	 * after clearing it.
	 */
	private Table placeholder;
	private ScrollPane coinsPane;
	/**
	 * Content of the subscriptions tab. buildPane and subscriptionConfirmation both clear and
	 * refill this same object, so it always shows whichever of them ran last.
	 */
	private Table subscription;
	private Table coins;
	/**
	 * Countdown label created by dailyPassConfirmation; act writes the remaining time into it and
	 * skips the write while it is null.
	 */
	private Label dailyTimerLabel;
	/**
	 * Sum of frame deltas while the daily pass is active; act's countdown block runs only once
	 * this exceeds 1.
	 */
	private float updateTimer = 0;

	/**
	 * Price labels inside the subscription buttons, kept so refresh can rewrite them. They stay
	 * null while only the confirmation view has been built.
	 */
	private Label button1Title, button2Title, button3Title, button0Title;
	/**
	 * titulos and precios hold the title and price text of the active plan, set by
	 * subscriptionConfirmation from the weekly or monthly texts and subscriptionPriceList.
	 */
	String titulos;

	String precios;

	/**
	 * The order of steps below matters. The subscription table is filled before subscriptionPane
	 * wraps it, the coin buttons are created before their listeners are attached, and coinsPane
	 * goes into placeholder last so the first tab shows on open.
	 */
	public StoreView(final PixelArtGame game, final Skin atlas)
	{
		super();
		this.game = game;
		this.atlas = atlas;
		// Fixed 1080-wide layout whose height comes from Params.NAVCONTAINER_HEIGHT; the inner
		// tables use the same 1080 width.
		setSize(1080, Params.NAVCONTAINER_HEIGHT);

		placeholder = new Table();
		subscription = new Table();
		subscription.setWidth(1080);
		subscription.add().width(1080).colspan(2);
		subscription.row();

		coins = new Table();
		coins.setWidth(1080);

		// Tab 0 is coins and tab 1 is subscriptions; the listeners below look tabs up by these
		// indices, so they depend on the order of the addTab calls.
		final TabbedBar tabbedBar = new TabbedBar(atlas);
		tabbedBar.setSize(1080, 140);
		tabbedBar.addTab(game.textBundle.get("menu_store_coins"));
		tabbedBar.addTab(game.textBundle.get("menu_store_subscriptions"));
		tabbedBar.build();

		// The coin tab starts active, matching the coinsPane put into placeholder at the end of
		// the layout code.
		tabbedBar.setActiveTab(0);
		// Tab 1 marks itself active and replaces placeholder's content with subscriptionPane. The
		// clear() is what keeps the two panes from being stacked in the same table.
		tabbedBar.getTabsList().get(1).addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tabbedBar.setActiveTab(1);
				placeholder.clear();
				placeholder.add(subscriptionPane).expand();
			}
		});
		tabbedBar.getTabsList().get(0).addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				tabbedBar.setActiveTab(0);
				placeholder.clear();
				placeholder.add(coinsPane).expand().center();
			}
		});

		// Row one holds the 140 px tab bar and row two the placeholder, which expands to fill the
		// remaining height.
		add(tabbedBar).expand(true, false).size(1080, 140);
		row();
		add(placeholder).expand();

		// With neither subscription flag set, the offers are built by buildPane. With either flag
		// set, subscriptionConfirmation shows the active-plan summary instead.
		if (!game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE) {
			buildPane();
		} else {
			subscriptionConfirmation();
		}

		// Wrapped after the first fill. Later rebuilds change this same table object, so the pane
		// keeps showing current content without being recreated.
		subscriptionPane = new ScrollPane(subscription);

		// One shared style for all six coin buttons: the cyan medium background, its pressed
		// variant, and the 35 px semibold font in the dark color.
		TextButtonStyle buttonstyle= new TextButtonStyle();

			buttonstyle.up = atlas.getDrawable("button_medium_cyan");
			buttonstyle.down = atlas.getDrawable("button_medium_cyan_down");

			buttonstyle.font = atlas.getFont("semibold_35");
			buttonstyle.fontColor = atlas.getColor("dark-color");

		// Each coin-table row has three columns: the icon at its drawable's natural size, the
		// amount label, and the buy button.
		Image image;

			image = new Image(atlas.getDrawable("coins0"));
			coins.add(image).size(image.getWidth(), image.getHeight());
			// First row is the rewarded-video offer, labelled with game.REWARDED_VIDEO_COINS;
			// alignment 1 is Align.center, and the cell gets a fixed 390 width.
			Label label = new Label(game.REWARDED_VIDEO_COINS+" " +game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
					LabelStyle.class));
			label.setAlignment(1);
			coins.add(label).width(390);
		buttonCoins1 = new TextButton(game.textBundle.get("menu_store_video"), buttonstyle);
			coins.add(buttonCoins1);
				image = new Image(atlas.getDrawable("coins1"));
				coins.row();
				coins.add(image).size(image.getWidth(), image.getHeight());
				// The amount in each label must match the coins its purchase handler grants (100,
				// 600, 1300, 3500, 7500) and the index its button reads for price and SKU.
				coins.add(new Label("100" +" "+ game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
						LabelStyle.class)));
				// Price text comes from productPriceList; refresh() rewrites it with the same
				// index when prices change.
				buttonCoins2 = new TextButton(game.productPriceList.get(0), buttonstyle);
				coins.add(buttonCoins2);

				image = new Image(atlas.getDrawable("coins2"));
				coins.row();
				coins.add(image).size(image.getWidth(), image.getHeight());
				coins.add(new Label("600" +" "+ game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
						LabelStyle.class)));
				buttonCoins3 = new TextButton(game.productPriceList.get(1), buttonstyle);
				coins.add(buttonCoins3);

				image = new Image(atlas.getDrawable("coins3"));
				coins.row();
				coins.add(image).size(image.getWidth(), image.getHeight());
				coins.add(new Label("1300" +" "+ game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
						LabelStyle.class)));
				buttonCoins4 = new TextButton(game.productPriceList.get(2), buttonstyle);
				coins.add(buttonCoins4);

				image = new Image(atlas.getDrawable("coins4"));
				coins.row();
				coins.add(image).size(image.getWidth(), image.getHeight());
				coins.add(new Label("3500" +" "+ game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
						LabelStyle.class)));
				buttonCoins5 = new TextButton(game.productPriceList.get(3), buttonstyle);
				coins.add(buttonCoins5);

				image = new Image(atlas.getDrawable("coins5"));
				coins.row();
				coins.add(image).size(image.getWidth(), image.getHeight());
				coins.add(new Label("7500" +" "+ game.textBundle.get("menu_store_coins"), atlas.get("semibold_45_dark",
						LabelStyle.class)));
				buttonCoins6 = new TextButton(game.productPriceList.get(4), buttonstyle);
				coins.add(buttonCoins6);
				coins.row();
				// An empty closing row spanning all three columns leaves 20 px below the last
				// pack.
				coins.add().colspan(3).padBottom(20);

		coinsPane = new ScrollPane(coins);
		coins.setWidth(1080);
		// Done last, so the coin tab, set active above, is what shows first.
		placeholder.add(coinsPane).expand().top().center();

		// If adsInterface is null, a click does nothing beyond the screen event. Otherwise the
		// reward is granted only inside onFinished, after the ad reports completion.
		buttonCoins1.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.eventLogger.sendScreen(275);

				if (game.adsInterface != null) {
					game.adsInterface.showVideo(new AdFinishedCallback() {
						@Override
						public void onFinished() {
							System.out.println("CARGO VIDEO ");


							game.eventLogger.sendScreen(37);

							// Both counters grow once per finished video. Once the session counter
							// passes 5, that is from the sixth video of a session on,
							// setRewardedProperty runs on every further video.
							game.userData.rewardedVideosCounter++;
																					game.userData.rewardedVideosSessionCounter++;

																					if (game.userData.rewardedVideosSessionCounter>5)
																					{
																						game.eventLogger.setRewardedProperty();
																					}

							// reward() is logged before increaseCoins, so it sees the balance from
							// before this video's coins are added.
							game.eventLogger.reward(game.userData.getCoins(), game.userData.rewardedVideosCounter, "store");
							game.userData.increaseCoins(game.REWARDED_VIDEO_COINS);
							game.sessionData.coins_earned  += game.REWARDED_VIDEO_COINS;
							game.sessionData.rewarded_videos++;
							// Only raises the request flag; the session is written wherever
							// REQUEST_SAVE_SESSION is checked.
							game.REQUEST_SAVE_SESSION = true;

							// The video reward is passed on unchanged, so purchaseConfirmation's
							// check for amounts above REWARDED_VIDEO_COINS is false here and no
							// upload happens.
							purchaseConfirmation(game.REWARDED_VIDEO_COINS);
						}
					});
				}

			}
		});

		// 100-coin pack, SKU index 0; a click does nothing when iapInterface is null. The iOS and
		// other branches grant the same reward and differ only in purchaseError, where iOS also
		// runs a network check.
		buttonCoins2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {



				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						// purchaseConsumable reports back through purchaseOk or purchaseError of
						// this listener.
						game.iapInterface.purchaseConsumable(game.productSKU.get(0), new IAPPurchaseListener()
						{
							@Override
							public void purchaseOk(String sku) {
								System.out.println("Banner Compra compra ");
								System.out.println("#####purchase ok :)");

								// Every pack handler runs the same steps in the same order. It
								// adds coins, counts the purchase and records it in the session as
								// "<amount> coins". It then requests a session save, logs buyInfo
								// and shows the confirmation popup.
								game.userData.increaseCoins(100);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned+=100;
								game.sessionData.purchases.add("100 coins");
								game.REQUEST_SAVE_SESSION = true;

								// totalTimePlayed / 60L is long division, so a value of 125 is
								// sent as 2 and the remainder is dropped.
								game.eventLogger.buyInfo(game.userData.getPixels(), "100 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(100);
							}

							@Override
							public void purchaseError() {
								// After a failed iOS purchase an HTTP GET is sent, and only a
								// failed request opens the Internet popup. A response of any
								// status, or a cancellation, shows nothing beyond the printed
								// line.
								if(Gdx.app.getType() == Application.ApplicationType.iOS)
								{
									HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
									httpGet.setUrl("http://google.com");
									Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


										@Override
										public void handleHttpResponse(Net.HttpResponse httpResponse) {

										}

										@Override
										public void failed(Throwable t) {
											// Old actions are cleared so the new 0.25 s fades
											// start from a known state, and the window is centred
											// on the HUD camera viewport. The background is added
											// to the stage before the window, so the window draws
											// above it.
											Internet internetDialog = new Internet(game, atlas);
											final Window window = internetDialog.getWindow();
											window.clearActions();

											internetDialog.stageBackground.clearActions();
											internetDialog.stageBackground.addAction(fadeIn(0.25f));
											window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

											game.stage.addActor(internetDialog.stageBackground);
											game.stage.addActor(window);

											window.addAction(fadeIn(0.25f));

											internetDialog.show();
										}

										@Override
										public void cancelled() {


										}
									});



								}
								System.out.println("#####purchase error :'(");
							}
						});

					}else {

						// On other platforms the success path is the same, and an error is only
						// printed.
						game.iapInterface.purchaseConsumable(game.productSKU.get(0), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								System.out.println("Banner Compra compra ");
								System.out.println("#####purchase ok :)");

								game.userData.increaseCoins(100);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned += 100;
								game.sessionData.purchases.add("100 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "100 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(100);
							}

							@Override
							public void purchaseError() {
								System.out.println("#####purchase error :'(");
							}
						});
					}
				}
			}
		});
		// 600-coin pack using SKU and price index 1, with the same structure as the 100-coin
		// handler.
		buttonCoins3.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						game.iapInterface.purchaseConsumable(game.productSKU.get(1), new IAPPurchaseListener()
						{
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");
								System.out.println("Banner Compra compra ");


								game.userData.increaseCoins(600);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned+=600;
								game.sessionData.purchases.add("600 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "600 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(600);
							}
							@Override
							public void purchaseError() {
								if(Gdx.app.getType() == Application.ApplicationType.iOS)
								{
									HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
									httpGet.setUrl("http://google.com");
									Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


										@Override
										public void handleHttpResponse(Net.HttpResponse httpResponse) {

										}

										@Override
										public void failed(Throwable t) {
											Internet internetDialog = new Internet(game, atlas);
											final Window window = internetDialog.getWindow();
											window.clearActions();

											internetDialog.stageBackground.clearActions();
											internetDialog.stageBackground.addAction(fadeIn(0.25f));
											window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

											game.stage.addActor(internetDialog.stageBackground);
											game.stage.addActor(window);

											window.addAction(fadeIn(0.25f));

											internetDialog.show();
										}

										@Override
										public void cancelled() {


										}
									});



								}

								System.out.println("#####purchase error :'(");
							}
						});


					}else {

						game.iapInterface.purchaseConsumable(game.productSKU.get(1), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");
								System.out.println("Banner Compra compra ");


								game.userData.increaseCoins(600);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned += 600;
								game.sessionData.purchases.add("600 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "600 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(600);
							}

							@Override
							public void purchaseError() {
								System.out.println("#####purchase error :'(");
							}
						});
					}
				}
			}
		});
		// 1300-coin pack using SKU and price index 2, with the same structure as the 100-coin
		// handler.
		buttonCoins4.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						game.iapInterface.purchaseConsumable(game.productSKU.get(2), new IAPPurchaseListener()
						{
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");



								game.userData.increaseCoins(1300);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned+=1300;
								game.sessionData.purchases.add("1300 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "1300 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(1300);
							}
							@Override
							public void purchaseError()
							{
								if(Gdx.app.getType() == Application.ApplicationType.iOS)
								{
									HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
									httpGet.setUrl("http://google.com");
									Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


										@Override
										public void handleHttpResponse(Net.HttpResponse httpResponse) {

										}

										@Override
										public void failed(Throwable t) {
											Internet internetDialog = new Internet(game, atlas);
											final Window window = internetDialog.getWindow();
											window.clearActions();

											internetDialog.stageBackground.clearActions();
											internetDialog.stageBackground.addAction(fadeIn(0.25f));
											window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

											game.stage.addActor(internetDialog.stageBackground);
											game.stage.addActor(window);

											window.addAction(fadeIn(0.25f));

											internetDialog.show();
										}

										@Override
										public void cancelled() {


										}
									});



								}
								System.out.println("#####purchase error :'(");
							}
						});


					}else {

						game.iapInterface.purchaseConsumable(game.productSKU.get(2), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");


								game.userData.increaseCoins(1300);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned += 1300;
								game.sessionData.purchases.add("1300 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "1300 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(1300);
							}

							@Override
							public void purchaseError() {
								System.out.println("#####purchase error :'(");
							}
						});
					}
				}
			}
		});
		// 3500-coin pack using SKU and price index 3, with the same structure as the 100-coin
		// handler.
		buttonCoins5.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						game.iapInterface.purchaseConsumable(game.productSKU.get(3), new IAPPurchaseListener()
						{
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");



								game.userData.increaseCoins(3500);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned+=3500;
								game.sessionData.purchases.add("3500 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "3500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(3500);
							}
							@Override
							public void purchaseError() {
								if(Gdx.app.getType() == Application.ApplicationType.iOS)
								{
									HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
									httpGet.setUrl("http://google.com");
									Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


										@Override
										public void handleHttpResponse(Net.HttpResponse httpResponse) {

										}

										@Override
										public void failed(Throwable t) {
											Internet internetDialog = new Internet(game, atlas);
											final Window window = internetDialog.getWindow();
											window.clearActions();

											internetDialog.stageBackground.clearActions();
											internetDialog.stageBackground.addAction(fadeIn(0.25f));
											window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

											game.stage.addActor(internetDialog.stageBackground);
											game.stage.addActor(window);

											window.addAction(fadeIn(0.25f));

											internetDialog.show();
										}

										@Override
										public void cancelled() {


										}
									});



								}
								System.out.println("#####purchase error :'(");
							}
						});


					}else {

						game.iapInterface.purchaseConsumable(game.productSKU.get(3), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");


								game.userData.increaseCoins(3500);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned += 3500;
								game.sessionData.purchases.add("3500 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "3500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(3500);
							}

							@Override
							public void purchaseError() {
								System.out.println("#####purchase error :'(");
							}
						});
					}
				}
			}
		});
		// 7500-coin pack using SKU and price index 4, the last entry read from both product lists.
		buttonCoins6.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						game.iapInterface.purchaseConsumable(game.productSKU.get(4), new IAPPurchaseListener()
						{
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");


								game.userData.increaseCoins(7500);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned+=7500;
								game.sessionData.purchases.add("7500 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "7500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(7500);
							}
							@Override
							public void purchaseError() {
								if(Gdx.app.getType() == Application.ApplicationType.iOS)
								{
									HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
									httpGet.setUrl("http://google.com");
									Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


										@Override
										public void handleHttpResponse(Net.HttpResponse httpResponse) {

										}

										@Override
										public void failed(Throwable t) {
											Internet internetDialog = new Internet(game, atlas);
											final Window window = internetDialog.getWindow();
											window.clearActions();

											internetDialog.stageBackground.clearActions();
											internetDialog.stageBackground.addAction(fadeIn(0.25f));
											window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

											game.stage.addActor(internetDialog.stageBackground);
											game.stage.addActor(window);

											window.addAction(fadeIn(0.25f));

											internetDialog.show();
										}

										@Override
										public void cancelled() {


										}
									});



								}
								System.out.println("#####purchase error :'(");
							}
						});


					}else {

						game.iapInterface.purchaseConsumable(game.productSKU.get(4), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								System.out.println("#####purchase ok :)");


								game.userData.increaseCoins(7500);
								game.userData.totalPurchases++;

								game.sessionData.coins_earned += 7500;
								game.sessionData.purchases.add("7500 coins");
								game.REQUEST_SAVE_SESSION = true;

								game.eventLogger.buyInfo(game.userData.getPixels(), "7500 coins", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								purchaseConfirmation(7500);
							}

							@Override
							public void purchaseError() {
								System.out.println("#####purchase error :'(");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shows the PurchaseConfirmation popup for the amount, centred on the HUD viewport, and plays
	 * the purchase sound. Example: a 1080-wide viewport and an 800-wide window give x = 540 - 400
	 * = 140. User data is uploaded only when coins exceeds REWARDED_VIDEO_COINS: packs larger than
	 * the video reward trigger it, the video reward itself does not.
	 */
	private void purchaseConfirmation(int coins)
	{
		final PurchaseConfirmation purchaseConfirmationDialog = new PurchaseConfirmation(atlas, game,coins);
		Window window = purchaseConfirmationDialog.getWindow();
		window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);
		game.stage.addActor(window);
		purchaseConfirmationDialog.show();
		game.sfxManager.purchased();
		if (coins>game.REWARDED_VIDEO_COINS)
		{
			game.uploadUserData();
		}
	}

	/**
	 * Builds the block shown while a daily pass is active: a heading, a check row with the 24h
	 * text, and the countdown label. Each call replaces dailyTimerLabel, so act updates the label
	 * of the latest build; the label stays blank until act's first update.
	 */
	private Table dailyPassConfirmation()
	{
		Table dailyPassTable = new Table();

		Label bannedLabel = new Label(game.textBundle.get("menu_store_passactive").toUpperCase(),
				atlas.get("semibold_45_dark", LabelStyle.class));

		dailyTimerLabel = new Label("", atlas.get("semibold_35_light", LabelStyle.class));
		dailyTimerLabel.setAlignment(1);



		Label advice = new Label(game.textBundle.get("menu_store_24h").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Table iconLabel = new Table();
		Image check3 = new Image(atlas.getDrawable("check"));
		iconLabel.add(check3).padRight(30);
		iconLabel.add(advice);

		dailyPassTable.add(bannedLabel).padBottom(-30).pad(60);
		dailyPassTable.row();
		dailyPassTable.add(iconLabel);
		dailyPassTable.row();
		dailyPassTable.add(dailyTimerLabel).width(800).pad(30);

		return dailyPassTable;
	}

	/**
	 * Replaces the offers with a summary of the active plan: title, wrapped description, logo,
	 * then check rows for ads, coins, sharing and renewal. Rows are filled per userData flag, with
	 * 200 coins for weekly and 800 for monthly. If both flags are set, each row gets the weekly
	 * cells followed by the monthly ones, and titulos and precios end with the monthly values.
	 */
	private void subscriptionConfirmation(){
		// clear() drops every earlier cell, including the offer buttons, which lets the restore
		// and purchase handlers call this repeatedly.
		subscription.clear();

		Label semanal0 = new Label(game.textBundle.get("menu_store_vip_title"),
				atlas.get("bold_115_dark", LabelStyle.class));

		Label weeklyAdvice = new Label(game.textBundle.get("menu_store_vip_text"),
				atlas.get("semibold_45_dark", LabelStyle.class));
		weeklyAdvice.setWrap(true);
		weeklyAdvice.setAlignment(1);

		// The negative bottom padding pulls the description 30 px closer to the title.
		subscription.add(semanal0).padBottom(-30).padTop(60).top();
		subscription.row();
		subscription.add(weeklyAdvice).width(800).pad(30);
		subscription.row();

		Image logo = new Image(atlas.getDrawable("vip"));
		// The logo spans two columns and expands, taking the spare space of its row.
		subscription.add(logo).expand().top().pad(30).colspan(2);
		// One table per benefit row. They are created before the flag checks and added below even
		// when no flag is set, in which case they stay empty.
		Table p13 = new Table();
		Table p10 = new Table();
		Table p11 = new Table();
		Table p12 = new Table();
		if (game.userData.WEEKLY_SUBSCRIPTION_ACTIVE)
		{


			Label lionVideos13 = new Label(game.textBundle.get("menu_subscription_benefit_ads").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Label lionCoins13 = new Label(200+" "+game.textBundle.get("menu_subscription_benefit_weekcoins").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Label advice13 = new Label(game.textBundle.get("menu_subscription_benefit_share").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Image check13 = new Image(atlas.getDrawable("check"));
			p13.add(check13).padRight(30);
			p13.add(lionVideos13);

			Image check10 = new Image(atlas.getDrawable("check"));
			p10.add(check10).padRight(30);
			p10.add(lionCoins13);

			Image check11 = new Image(atlas.getDrawable("check"));
			p11.add(check11).padRight(30);
			p11.add(advice13);

			Label advice14 = new Label(game.textBundle.get("subscription_renew").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Image check12 = new Image(atlas.getDrawable("check"));
			p12.add(check12).padRight(30);
			p12.add(advice14);

			titulos = game.textBundle.get("menu_store_subscriptions")+" "+game.textBundle.get("menu_store_weekly")+" ";
			precios = game.subscriptionPriceList.get(0);

		}
		if (game.userData.MONTHLY_SUBSCRIPTION_ACTIVE) {

			Label lionVideos13 = new Label(game.textBundle.get("menu_subscription_benefit_ads").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Label lionCoins13 = new Label(800+" "+game.textBundle.get("menu_subscription_benefit_monthcoins").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Label advice13 = new Label(game.textBundle.get("menu_subscription_benefit_share").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));


			Image check13 = new Image(atlas.getDrawable("check"));
			p13.add(check13).padRight(30);
			p13.add(lionVideos13);

			Image check10 = new Image(atlas.getDrawable("check"));
			p10.add(check10).padRight(30);
			p10.add(lionCoins13);

			Image check11 = new Image(atlas.getDrawable("check"));
			p11.add(check11).padRight(30);
			p11.add(advice13);

			Label advice14 = new Label(game.textBundle.get("subscription_renew").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));

			Image check12 = new Image(atlas.getDrawable("check"));
			p12.add(check12).padRight(30);
			p12.add(advice14);

			titulos = game.textBundle.get("menu_store_subscriptions")+" "+game.textBundle.get("menu_store_monthly")+" ";
			precios = game.subscriptionPriceList.get(1);
		}


		// Rows are added in a fixed order (ads, coins, sharing, renewal), with 60 px extra space
		// under the last one.
		subscription.row();
		subscription.add(p13).pad(15);
		subscription.row();
		subscription.add(p10).pad(15);
		subscription.row();
		subscription.add(p11).pad(15);
		subscription.row();
		subscription.add(p12).pad(15).padBottom(60);


	}
	/**
	 * Rebuilds the offers view from scratch: logo, pass status when active, the weekly button with
	 * four benefit rows and the monthly button with four. Then come the daily-pass button, only
	 * while no pass is active, and on iOS a restore button. Each call creates new buttons, labels
	 * and listeners and repoints the fields, so refresh and the handlers use the current build.
	 */
	private void buildPane()
	{
		// Clearing first is what lets the daily-pass purchase and expiry handlers call this again
		// without duplicating rows.
		subscription.clear();
		Image logo = new Image(atlas.getDrawable("logo"));
		subscription.add(logo).expand().top().pad(30).colspan(2);


		Label lionVideos1 = new Label(game.textBundle.get("menu_subscription_benefit_ads").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		// Weekly benefit text states 200 coins and the monthly text 800; both purchase handlers
		// below grant 200 coins on success.
		Label lionCoins1 = new Label(200+" "+game.textBundle.get("menu_subscription_benefit_weekcoins").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Label advice1 = new Label(game.textBundle.get("menu_subscription_benefit_share").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Table p1 = new Table();
		Image check = new Image(atlas.getDrawable("check"));
		p1.add(check).padRight(30);
		p1.add(lionVideos1);

		Table p2 = new Table();
		Image check2 = new Image(atlas.getDrawable("check"));
		p2.add(check2).padRight(30);
		p2.add(lionCoins1);

		Table p3 = new Table();
		Image check3 = new Image(atlas.getDrawable("check"));
		p3.add(check3).padRight(30);
		p3.add(advice1);

		Table p4 = new Table();
		Label advice2 = new Label(game.textBundle.get("subscription_renew").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));
		Image check4 = new Image(atlas.getDrawable("check"));
		p4.add(check4).padRight(30);
		p4.add(advice2);

		Label lionVideos = new Label(game.textBundle.get("menu_subscription_benefit_ads").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Label lionCoins = new Label(800+" "+game.textBundle.get("menu_subscription_benefit_monthcoins").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Label advice = new Label(game.textBundle.get("menu_subscription_benefit_share").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));

		Table p5 = new Table();
		Image check5 = new Image(atlas.getDrawable("check"));
		p5.add(check5).padRight(30);
		p5.add(lionVideos);

		Table p6 = new Table();
		Image check6 = new Image(atlas.getDrawable("check"));
		p6.add(check6).padRight(30);
		p6.add(lionCoins);

		Table p7 = new Table();
		Image check7 = new Image(atlas.getDrawable("check"));
		p7.add(check7).padRight(30);
		p7.add(advice);

		Table p8 = new Table();
		Label advice3 = new Label(game.textBundle.get("subscription_renew").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));
		Image check8 = new Image(atlas.getDrawable("check"));
		p8.add(check8).padRight(30);
		p8.add(advice3);

		Label advice4 = new Label(game.textBundle.get("menu_store_24h").toUpperCase(),
				atlas.get("semibold_35_dark", LabelStyle.class));
		Table p9 = new Table();
		Image check9 = new Image(atlas.getDrawable("check"));
		p9.add(check9).padRight(30);
		p9.add(advice4);


		// Weekly button: the price from subscriptionPriceList index 0 over a smaller "5 trial"
		// line. refresh rewrites button1Title in the same "price / weekly" format.
		subscription1 = new Button(atlas.getDrawable("button_large_cyan"), atlas.getDrawable("button_large_cyan_down"));
		button1Title = new Label(game.subscriptionPriceList.get(0)+" / "+game.textBundle.get("menu_store_weekly").toLowerCase(),
				atlas.get("semibold_45_dark", LabelStyle.class));
		Label trial1 = new Label("5 "+game.textBundle.get("menu_store_trial"), atlas.get("semibold_25_dark",
				LabelStyle.class));
		subscription1.add(button1Title);
		subscription1.row();
		subscription1.add(trial1);

		// Monthly button, built like the weekly one but using price index 1 and the monthly text.
		subscription2 = new Button(atlas.getDrawable("button_large_cyan"), atlas.getDrawable("button_large_cyan_down"));
		button2Title = new Label(game.subscriptionPriceList.get(1)+" / "+game.textBundle.get("menu_store_monthly").toLowerCase(),
				atlas.get("semibold_45_dark", LabelStyle.class));
		Label trial2 = new Label("5 "+game.textBundle.get("menu_store_trial"), atlas.get("semibold_25_dark",
				LabelStyle.class));
		subscription2.add(button2Title);
		subscription2.row();
		subscription2.add(trial2);



		// Red daily-pass button with a coin icon. Its price is game.DAILY_SUBSCRIPTION_PRICE in
		// coins rather than a store price, and its second line spans both columns under the icon
		// and price.
		subscription3 = new Button(atlas.getDrawable("button_large_red"), atlas.getDrawable("button_large_red_down"));
		button3Title = new Label(game.DAILY_SUBSCRIPTION_PRICE+" / "+game.textBundle.get("menu_store_daily").toLowerCase(),
				atlas.get("semibold_45_dark", LabelStyle.class));
		Label trial3 = new Label(game.textBundle.get("menu_store_dailypass"),
				atlas.get("semibold_25_dark",
				LabelStyle.class));
		Image coin = new Image(atlas.getDrawable("coin_medium"));
		subscription3.add(coin).padRight(10);
		subscription3.add(button3Title);
		subscription3.row();
		subscription3.add(trial3).colspan(2);




		// row() returns the row's default cell, so pad(15).padTop(60) applies to the cells added
		// into that row.
		subscription.row().pad(15).padTop(60);
		// An active pass puts its status block above the weekly offer, and the buy button is left
		// out further down; act rebuilds the view when the countdown reaches zero.
		if (game.DAILY_PASS_ACTIVE)
		{
			subscription.add(dailyPassConfirmation());
			subscription.row().pad(15).padTop(60);
		}
		subscription.add(subscription1).expand();
		subscription.row().pad(15).padTop(60);
		subscription.add(p1);
		subscription.row().pad(15);
		subscription.add(p2);
		subscription.row().pad(15);
		subscription.add(p3);
		subscription.row().pad(15);
		subscription.add(p4);
		// 90 px top padding separates the weekly group from the monthly button.
		subscription.row().pad(15).padTop(90);
		subscription.add(subscription2);

		subscription.row().pad(15).padTop(60);
		subscription.add(p5);
		subscription.row().pad(15);
		subscription.add(p6);
		subscription.row().pad(15);
		subscription.add(p7);
		subscription.row();
		subscription.add(p8).padBottom(90);
		subscription.row();



		// The buy button and its 24h line are added only without an active pass, so this view
		// offers no second purchase while one runs.
		if (!game.DAILY_PASS_ACTIVE)
		{
			subscription.add(subscription3).padBottom(60);
			subscription.row().pad(15);
			subscription.add(p9).padBottom(90);
		}
		// The restore button is added only when running on iOS.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			subscription.row();
			Label adsAdvice = new Label(game.textBundle.get("menu_subscription_benefit_ads").toUpperCase(),
					atlas.get("semibold_35_dark", LabelStyle.class));
			Table p = new Table();
			Image checkqwe = new Image(atlas.getDrawable("check"));
			p.add(checkqwe).padRight(30);
			p.add(adsAdvice);


			subscriptionter = new Button(atlas.getDrawable("button_large_cyan"), atlas.getDrawable("button_large_cyan_down"));
			button0Title = new Label(game.textBundle.get("restore"),
					atlas.get("semibold_45_dark", LabelStyle.class));
			subscriptionter.add(button0Title);
			subscriptionter.row();

			subscription.add(subscriptionter).expand();
			subscriptionter.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					System.out.println("RESTAURAR COMPRA");

					// Asks the IAP interface for owned subscriptions; a null result skips the
					// loop. Each entry whose productId equals subscriptionSKU index 0 or 1 sets
					// game.WEEKLY_SUB or game.MONTHLY_SUB and rebuilds the view.
					com.badlogic.gdx.utils.Array<com.zalmetec.pixelart.iap.PurchaseDataGO> purchaseDataGOCollection = game.iapInterface.getSubscriptions();

					if (purchaseDataGOCollection != null) {


						for (PurchaseDataGO m : purchaseDataGOCollection) {
							if (m.productId.equals(game.subscriptionSKU.get(0))) {
								System.out.println("Compro semana no hay ads ");
								game.WEEKLY_SUB = true;
								subscriptionConfirmation();
							}
							if (m.productId.equals(game.subscriptionSKU.get(1))) {
								game.MONTHLY_SUB = true;
								subscriptionConfirmation();
							}
						}

					}

					// Checked after the loop, so a restored plan is rebuilt once more here. Flags
					// set by an earlier restore also lead here even when nothing new was found.
					if (game.WEEKLY_SUB || game.MONTHLY_SUB) {
						subscriptionConfirmation();
					} else {
						System.out.println("NO hay sub");

					}

				}
			});
		}


		// Weekly purchase. On iOS a Politic dialog with the weekly title and price comes first,
		// and the purchase starts only from its onAction; cancelling does nothing. On other
		// platforms the purchase starts right away, and both paths share the same success steps.
		subscription1.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Nothing happens without an iapInterface, as with the coin packs.
				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
							String titulos1 = game.textBundle.get("menu_store_subscriptions")+" "+ game.textBundle.get("menu_store_weekly")+" ";
							String precios1 = game.subscriptionPriceList.get(0);

							Politic trialdialog = new Politic(game, titulos1, precios1, new Politic.Callback() {
								@Override
								public void onAction() {

									game.iapInterface.purchaseSubscription(game.subscriptionSKU.get(0), new IAPPurchaseListener() {
										@Override
										public void purchaseOk(String sku) {
											// The renew date is 432,000,000 ms ahead: 432,000,000
											// / 1000 / 3600 = 120 hours, that is 5 days, matching
											// the "5" on the button's trial line.
											game.userData.WEEKLY_SUBSCRIPTION_INIT_DATE = System.currentTimeMillis();
											game.userData.WEEKLY_SUBSCRIPTION_ACTIVE = true;
											game.userData.WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE = System.currentTimeMillis() + 432000000L;
											// The 200-coin grant appears three ways: a formatted
											// toast, the top bar counter and the stored balance.
											// Both the user-data save and the session save are
											// requested.
											Toast toast = new Toast(game.textBundle.format("menu_store_trialcoins", 200), atlas, Toast.SOLID);
											game.stage.addActor(toast);
											toast.show();
											game.topBar.updateCoins(200, true);
											game.userData.increaseCoins(200);
											game.userData.totalPurchases++;
											game.REQUEST_SAVE_USERDATA = true;
											game.sessionData.coins_earned += 200;
											game.sessionData.purchases.add("Weekly Subscription");
											game.REQUEST_SAVE_SESSION = true;


											game.eventLogger.buyInfo(game.userData.getPixels(), "Weekly Subscription", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
											// Swapping to the confirmation view removes the
											// purchase buttons, since userData now marks the
											// weekly plan active.
											subscriptionConfirmation();
											System.out.println("#####subscription ok :)");
										}

										@Override
										public void purchaseError() {
											if(Gdx.app.getType() == Application.ApplicationType.iOS)
											{
												HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
												httpGet.setUrl("http://google.com");
												Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


													@Override
													public void handleHttpResponse(Net.HttpResponse httpResponse) {

													}

													@Override
													public void failed(Throwable t) {
														Internet internetDialog = new Internet(game, atlas);
														final Window window = internetDialog.getWindow();
														window.clearActions();

														internetDialog.stageBackground.clearActions();
														internetDialog.stageBackground.addAction(fadeIn(0.25f));
														window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

														game.stage.addActor(internetDialog.stageBackground);
														game.stage.addActor(window);

														window.addAction(fadeIn(0.25f));

														internetDialog.show();
													}

													@Override
													public void cancelled() {


													}
												});



											}
											System.out.println("#####subscription error :'(");
										}
									});
								}

								@Override
								public void onCancel() {

								}

							});

							// Leftover actions are cleared, the dialog is centred on the HUD
							// viewport, and it fades in over 0.25 s together with its background,
							// which is added first so it sits underneath.
							final Window window = trialdialog.getWindow();
							window.clearActions();

							trialdialog.stageBackground.clearActions();
							trialdialog.stageBackground.addAction(fadeIn(0.25f));
							window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

							game.stage.addActor(trialdialog.stageBackground);
							game.stage.addActor(window);

							window.addAction(fadeIn(0.25f));

							trialdialog.show();


					}else {

					game.iapInterface.purchaseSubscription(game.subscriptionSKU.get(0), new IAPPurchaseListener()
					{
						@Override
						public void purchaseOk(String sku) {
							game.userData.WEEKLY_SUBSCRIPTION_INIT_DATE = System.currentTimeMillis();
							game.userData.WEEKLY_SUBSCRIPTION_ACTIVE = true;
							game.userData.WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE = System.currentTimeMillis() + 432000000L;
							Toast toast = new Toast(game.textBundle.format("menu_store_trialcoins",200), atlas, Toast.SOLID);
							game.stage.addActor(toast);
							toast.show();
							game.topBar.updateCoins(200, true);
							game.userData.increaseCoins(200);
							game.userData.totalPurchases++;
							game.REQUEST_SAVE_USERDATA = true;
							game.sessionData.coins_earned += 200;
							game.sessionData.purchases.add("Weekly Subscription");
							game.REQUEST_SAVE_SESSION = true;


							game.eventLogger.buyInfo(game.userData.getPixels(), "Weekly Subscription", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
							subscriptionConfirmation();
							System.out.println("#####subscription ok :)");
						}
						@Override
						public void purchaseError() {
							System.out.println("#####subscription error :'(");
						}
					});
				}
				}

			}
		});

		// Monthly purchase, with the same flow as weekly but using SKU and price index 1 and the
		// MONTHLY_ fields. It also grants 200 coins and sets the renew date 5 days ahead.
		subscription2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {

				if (game.iapInterface != null) {

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {

						String titulos2 = game.textBundle.get("menu_store_subscriptions")+" "+ game.textBundle.get("menu_store_monthly")+" ";
						String precios2 = game.subscriptionPriceList.get(1);

						Politic trialdialog = new Politic(game,titulos2,precios2,  new Politic.Callback() {
								@Override
								public void onAction() {

									game.iapInterface.purchaseSubscription(game.subscriptionSKU.get(1), new IAPPurchaseListener()
									{
										@Override
										public void purchaseOk(String sku) {
											game.userData.MONTHLY_SUBSCRIPTION_INIT_DATE = System.currentTimeMillis();
											game.userData.MONTHLY_SUBSCRIPTION_ACTIVE = true;
											game.userData.MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE = System.currentTimeMillis() + 432000000L;
											Toast toast = new Toast(game.textBundle.format("menu_store_trialcoins",200), atlas, Toast.SOLID);
											game.stage.addActor(toast);
											toast.show();
											game.topBar.updateCoins(200, true);
											game.userData.increaseCoins(200);
											game.userData.totalPurchases++;
											game.REQUEST_SAVE_USERDATA = true;
											game.sessionData.coins_earned += 200;
											game.sessionData.purchases.add("Monthly Subscription");
											game.REQUEST_SAVE_SESSION = true;


											game.eventLogger.buyInfo(game.userData.getPixels(), "Monthly Subscription", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
											subscriptionConfirmation();
											System.out.println("#####subscription ok :)");
										}

										@Override
										public void purchaseError() {
											if(Gdx.app.getType() == Application.ApplicationType.iOS)
											{
												HttpRequest httpGet = new HttpRequest(Net.HttpMethods.GET);
												httpGet.setUrl("http://google.com");
												Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {


													@Override
													public void handleHttpResponse(Net.HttpResponse httpResponse) {

													}

													@Override
													public void failed(Throwable t) {
														Internet internetDialog = new Internet(game, atlas);
														final Window window = internetDialog.getWindow();
														window.clearActions();

														internetDialog.stageBackground.clearActions();
														internetDialog.stageBackground.addAction(fadeIn(0.25f));
														window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

														game.stage.addActor(internetDialog.stageBackground);
														game.stage.addActor(window);

														window.addAction(fadeIn(0.25f));

														internetDialog.show();
													}

													@Override
													public void cancelled() {


													}
												});



											}
											System.out.println("#####subscription error :'(");
										}
									});
								}

								@Override
								public void onCancel() {

								}

							});

							final Window window = trialdialog.getWindow();
							window.clearActions();

							trialdialog.stageBackground.clearActions();
							trialdialog.stageBackground.addAction(fadeIn(0.25f));
							window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);

							game.stage.addActor(trialdialog.stageBackground);
							game.stage.addActor(window);

							window.addAction(fadeIn(0.25f));

							trialdialog.show();

					}else {
						game.iapInterface.purchaseSubscription(game.subscriptionSKU.get(1), new IAPPurchaseListener() {
							@Override
							public void purchaseOk(String sku) {
								game.userData.MONTHLY_SUBSCRIPTION_INIT_DATE = System.currentTimeMillis();
								game.userData.MONTHLY_SUBSCRIPTION_ACTIVE = true;
								game.userData.MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE = System.currentTimeMillis() + 432000000L;
								Toast toast = new Toast(game.textBundle.format("menu_store_trialcoins",200), atlas, Toast.SOLID);
								game.stage.addActor(toast);
								// Only this non-iOS monthly path sets a toast timer of 4; the
								// other toasts keep Toast's default.
								toast.setTimer(4);
								toast.show();
								game.topBar.updateCoins(200, true);
								game.userData.increaseCoins(200);
								game.userData.totalPurchases++;
								game.REQUEST_SAVE_USERDATA = true;
								game.sessionData.coins_earned += 200;
								game.sessionData.purchases.add("Monthly Subscription");
								game.REQUEST_SAVE_SESSION = true;


								game.eventLogger.buyInfo(game.userData.getPixels(), "Monthly Subscription", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
								subscriptionConfirmation();
								System.out.println("#####subscription ok :)");
							}

							@Override
							public void purchaseError() {
								System.out.println("#####subscription error :'(");
							}
						});
					}
				}


			}
		});
		// Opens a confirm dialog showing the coin price. On confirm, increaseCoins is called with
		// the negative price, and its boolean result picks the outcome. When true, the pass is
		// activated and the pane rebuilt; when false, the BuyCoins popup opens instead.
		subscription3.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				DialogPopUp buyBundle = new DialogPopUp(game, atlas, game.textBundle.get("menu_store_dailypass_title"), game.textBundle.format("menu_store_dailypass_text", game.DAILY_SUBSCRIPTION_PRICE), new DialogPopUp.Callback() {
					@Override
					public void onAction() {

						if (game.userData.increaseCoins(-game.DAILY_SUBSCRIPTION_PRICE)) {
							// The rebuild runs inside Actions.run after a 0.3 s fade-out, so the
							// layout change is hidden, and the pane fades back in at the end.
							subscriptionPane.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
								@Override
								public void run() {
									game.DAILY_PASS_ACTIVE = true;
									// The stored pass date is the current time; the countdown in
									// act reads game.dailyPassTimer, which this handler does not
									// set.
									game.userData.setDailyPassDate(System.currentTimeMillis());
									buildPane();
									// Scroll is forced to the top of the new layout. setScrollY(0)
									// sets the target, cancel() stops any touch or fling in
									// progress, and updateVisualScroll moves the visible position
									// at once instead of animating.
									subscriptionPane.setScrollY(0);
									subscriptionPane.cancel();
									subscriptionPane.updateVisualScroll();
									// increaseCoins already reduced the balance; this only updates
									// the top bar display, and coins_spent grows by the same
									// price.
									game.topBar.decreaseCoins(game.DAILY_SUBSCRIPTION_PRICE);
									game.userData.totalPurchases++;
									game.REQUEST_SAVE_USERDATA = true;
									game.sessionData.purchases.add("Daily Subscription");
									game.sessionData.coins_spent += game.DAILY_SUBSCRIPTION_PRICE;
									game.REQUEST_SAVE_SESSION = true;


									game.eventLogger.buyInfo(game.userData.getPixels(), "Daily Subscription", game.userData.totalPurchases, game.userData.totalTimePlayed / 60L, "store");
									subscriptionPane.addAction(Actions.fadeIn(0.3f));
								}
							})));
						} else {
							// BuyCoins is opened with "store" as its source, and only its window
							// is added to the stage.
							BuyCoins buyCoinsDialog = new BuyCoins(atlas, game, "store");
							final Window window = buyCoinsDialog.window;
							window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2);
							game.stage.addActor(window);
							buyCoinsDialog.show();
						}
					}

					@Override
					public void onCancel() {

					}
				});

				final Window dpwindow = buyBundle.getWindow();
				// Centred horizontally at 540, half the 1080 layout width, and vertically on
				// Params.SCREEN_HEIGHT rather than the HUD camera used by the other popups.
				dpwindow.setPosition(540.0f - dpwindow.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - dpwindow.getHeight() / 2);
				game.stage.addActor(buyBundle.stageBackground);
				game.stage.addActor(dpwindow);
				buyBundle.show();
			}

		});
	}

	/**
	 * Countdown for an active daily pass. game.dailyPassTimer is read as milliseconds and split
	 * into hours, minutes and seconds. Once all three reach zero or below, the pass is ended: the
	 * pane fades out, the flag and stored date are cleared, a save is requested and the offers are
	 * rebuilt.
	 */
	@Override
	public void act(float delta)
	{
		// super.act runs first so child actors and their fade actions advance before the timer
		// logic.
		super.act(delta);
		if (game.DAILY_PASS_ACTIVE) {
			updateTimer += delta;
			// updateTimer is only ever added to, so once it passes 1 this block runs on that frame
			// and on every later frame while the pass stays active.
			if (updateTimer > 1) {
				// Hours wrap at 24. Example: 3,725,000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2
				// minutes and 1 hour, shown as 01:02:05.
				long second = (game.dailyPassTimer / 1000) % 60;
				long minute = (game.dailyPassTimer / (1000 * 60)) % 60;
				long hour = (game.dailyPassTimer / (1000 * 60 * 60)) % 24;
				// All three parts at zero or below mean the pass is over; the return skips the
				// label write for that frame.
				if (second <= 0 && minute <= 0 && hour <= 0) {
					if (subscriptionPane != null) {
						// The reset runs only after the 0.3 s fade-out, so DAILY_PASS_ACTIVE stays
						// true until then; with no subscriptionPane, nothing is reset.
						subscriptionPane.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
							@Override
							public void run() {
								game.DAILY_PASS_ACTIVE = false;
								game.userData.setDailyPassDate(0);
								game.REQUEST_SAVE_USERDATA = true;
								buildPane();
							}
						})));
					}
					return;
				}

				// Locale.US keeps the digits ASCII whatever the device locale, and %02d pads each
				// part to two digits.
				String remaniningTime = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute) + ":" + String.format(Locale.US, "%02d", second);
				if (dailyTimerLabel != null) {
					dailyTimerLabel.setText(game.textBundle.format("menu_store_finish", remaniningTime));
				}
			}
		}
	}

	/**
	 * Rewrites button prices after the price lists change, using the same indices as the
	 * constructor and buildPane: product indices 0 to 4 for the five packs, subscription indices 0
	 * and 1 for weekly and monthly. The null checks cover labels that were never built, such as
	 * the subscription titles when only the confirmation view exists.
	 */
	@Override
	public void refresh()
	{
		if (buttonCoins2 != null) {
			buttonCoins2.setText(game.productPriceList.get(0));
		}
		if (buttonCoins3 != null) {
			buttonCoins3.setText(game.productPriceList.get(1));
		}
		if (buttonCoins4 != null) {
			buttonCoins4.setText(game.productPriceList.get(2));
		}
		if (buttonCoins5 != null) {
			buttonCoins5.setText(game.productPriceList.get(3));
		}
		if (buttonCoins6 != null) {
			buttonCoins6.setText(game.productPriceList.get(4));
		}
		if (button1Title != null) {
			button1Title.setText(game.subscriptionPriceList.get(0) + " / " + game.textBundle.get("menu_store_weekly").toLowerCase());
		}
		if (button2Title != null) {
			button2Title.setText(game.subscriptionPriceList.get(1) + " / " + game.textBundle.get("menu_store_monthly").toLowerCase());
		}
	}
}
