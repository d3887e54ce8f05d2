/*
 * Builds the main menu screen. The constructor loads the UI skin, reuses or creates the shared top
 * bar, and wires the navigation bar to four tab views inside a placeholder table. It also attaches
 * listeners for login, settings, daily reward, rewarded video and achievements. Before the screen
 * is first shown it settles subscription renewals and expires sharing credits in the user data.
 * show() puts the placeholder, top bar and navigation bar back on the shared stage and may open
 * rate, share, consent or summary windows. A back press runs game.backButtonAction when one is set
 * and otherwise the exit-dialog action; popups swap that field and put it back when they close.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Timer;
import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.AchievementPopUp;
import com.zalmetec.pixelart.UI.NavigationBar;
import com.zalmetec.pixelart.UI.TopBar;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.ads.ConsentListener;
import com.zalmetec.pixelart.data.AchievementManager;
import com.zalmetec.pixelart.data.LoginManager;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.listener.BadgeCallback;
import com.zalmetec.pixelart.popups.ConsentPopup;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.popups.RateUs;
import com.zalmetec.pixelart.popups.Reward;
import com.zalmetec.pixelart.popups.SettingsPopup;
import com.zalmetec.pixelart.popups.ShareGame;
import com.zalmetec.pixelart.popups.Summary;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.views.AchievementsView;
import com.zalmetec.pixelart.views.HomeView;
import com.zalmetec.pixelart.views.LoginView;
import com.zalmetec.pixelart.views.ProfileView;
import com.zalmetec.pixelart.views.StoreView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainScreen extends PixelArtScreen {

	private NavigationBar navigationBar;

	private Skin UIatlas;
	private PixelArtGame game;
	/**
	 * Handed to the navigation bar with setPlaceholder, which shows the active tab view inside it.
	 * show() adds it back to the stage each time the screen is shown.
	 */
	private Table placeholder = new Table();
	//main views
	private HomeView homeView;
	private ProfileView profileView;
	private StoreView storeView;
	private AchievementsView achievementsView;
	//login view
	private LoginView loginView;
	/**
	 * Window taken from loginView. It is added to the stage when the second navigation button is
	 * pressed and no session is active.
	 */
	private Window loginWindow;

	private SettingsPopup settingsPopup;

	/**
	 * True when the 1080-wide layout is wide for the screen height; it is passed to Summary. See
	 * the worked values where it is computed.
	 */
	private boolean collapsedUI;

	private DialogPopUp exitPopUp;

	/**
	 * Fallback that backButtonPressed posts when no other back action is set. It opens the exit
	 * dialog.
	 */
	private Runnable exitAction;

	public MainScreen(final PixelArtGame game){
		super();
		System.out.println(":::::::::::::::::::::::::::: building new MainScreen");

		System.out.println("ADS BANNER RIAL HEIGHT : " + Params.ADS_HEIGHT);
		try {
			this.game = game;
			// The skin must already be loaded in game.assetManager. Otherwise get throws, the
			// catch at the end only reports the error, and the fields assigned after this point
			// stay null.
			UIatlas = game.assetManager.get("atlas/ui.json", Skin.class);
			// The top bar lives on the game object and outlives this screen, so it is built and
			// placed only once. Later MainScreens reuse it as it stands. Its y of SCREEN_HEIGHT -
			// 139 with a height of 141 puts its top edge 2 units above the screen height.
			if(game.topBar == null){
				game.topBar = new TopBar(UIatlas, game.lastDailyRewardDate, game);
				game.topBar.setSize(1081, 141);
				game.topBar.setWhiteBackground(true);
				game.topBar.setPosition(0, Params.SCREEN_HEIGHT -140 + 1);
				game.topBar.setCurrentCoins(game.userData.getCoins());
				game.topBar.setCurrentPixels(game.userData.getPixels());
			}

			GregorianCalendar c = new GregorianCalendar();
			long milis2 = System.currentTimeMillis();
			c.setTime(new Date(milis2));

			if(game.userData.isRewardClaimed())
				game.topBar.invalidateReward();

			if(game.userData.cheaterUser)
			{
				System.out.println("[ALERT] clock stepped back in more than 3 hours");
				game.topBar.disableReward();
			}

			// If the system clock reads earlier than this fixed moment, the daily reward is
			// disabled, in the same way as for a user flagged in cheaterUser.
			Date currentDate = new Date(1544628804000L);
			Date systemDate = new Date(System.currentTimeMillis());
			if(currentDate.compareTo(systemDate) > 0){
				System.out.println("GAME RUNNING BEFORE LAUNCH DATE!");
				game.topBar.disableReward();
			}

			//NAVIGATION BUTTONS
			navigationBar = new NavigationBar(UIatlas, game);
			navigationBar.setSize(1080, 165);
			navigationBar.setPosition(0, 0);

			ArrayList<Button> buttonList = navigationBar.getButtonList();
			buttonList.get(1).clearListeners();  //re-added below with the login check

			// The data and image callbacks post their UI changes with Gdx.app.postRunnable, so the
			// actors are changed on the render thread. The data callback calls super first.
			game.loginManager = new LoginManager(game) {
				@Override
				public void onDataResponse(final UserData data) {
					super.onDataResponse(data);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {

							/**Shows a login error warning when no user data was returned */
							if (data == null) {
								// Saves the back action that was active before the error dialog,
								// so either dialog button can restore it.
								final Runnable loginBackAction = game.backButtonAction;
								DialogPopUp loginError = new DialogPopUp(game, UIatlas, game.textBundle.get("menu_login_error_title")
										, game.textBundle.get("menu_login_error_text"),
										new DialogPopUp.Callback() {
											@Override
											public void onAction() {
												game.backButtonAction = loginBackAction;
											}

											@Override
											public void onCancel() {
												game.backButtonAction = loginBackAction;
												// Cancelling the error also closes the login view,
												// on a later frame.
												Gdx.app.postRunnable(new Runnable() {
													@Override
													public void run() {
														loginView.close();
													}
												});
											}
										});
								Window window = loginError.getWindow();
								// 540 is half of the 1080 layout width, so the dialog is centred
								// both ways.
								window.setPosition(540f-window.getWidth()/2f, Params.SCREEN_HEIGHT/2- window.getHeight()/2f);
								game.stage.addActor(loginError.stageBackground);
								game.stage.addActor(window);
								loginError.show();
								// An empty back action makes a back press do nothing while the
								// error dialog is open, instead of opening the exit dialog; its
								// buttons give back the action it replaced.
								game.backButtonAction = new Runnable() {
									@Override
									public void run() {
									}
								};

							} else {
								// On success the top bar reads coins, pixels and the last bonus
								// date from game.userData, not from data, and then restarts the
								// reward timer from that date.
								if (profileView != null) {
									if (profileView.profilePanel != null) {
										profileView.profilePanel.updateLayout(data);
										profileView.refresh(true);
										profileView.loginView.close();
									} else {
										loginView.close();
									}
								}

								game.topBar.setCurrentPixels(game.userData.getPixels());
								game.topBar.setCurrentCoins(game.userData.getCoins());
								game.lastDailyRewardDate = game.userData.getLastClaimedBonusDate();

								game.topBar.removeClaimNotify();
								game.topBar.setTimer(game.lastDailyRewardDate);
								game.topBar.updateTimer();

								loginView.close();
							}
						}
					});
				}

				@Override
				public void onImageResponse(final Drawable drawable) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (profileView != null) {
								if (profileView.profilePanel != null) {
									profileView.profilePanel.updatePhoto(drawable);
								}
							}
						}
					});
				}

				@Override
				public void onCreatedImagesUpdated() {
					game.uploadUserData();
				}
			};
			loginView = new LoginView(game, UIatlas, game.loginManager);


			loginWindow = loginView.getLoginWindow();

			// The second navigation button opens the login window when no session is active. With
			// a session it marks the button active, clears the whole stage and switches to
			// EditorScreen. Any exception is sent as an info-level analytics event and not
			// rethrown.
			buttonList.get(1).addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								if (!game.userData.activeSession) {
									game.stage.addActor(loginWindow);
									loginView.show();
								} else {
									navigationBar.setActiveButton(1);
									game.stage.clear();
									game.setScreen(new EditorScreen(game));
								}
							} catch (Exception e) {
								GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info,
										"navigationButtons" + e);
							}
						}
					});
				}
			});

			// Starts at y 145, so the tab area sits above the bottom navigation bar. Its height
			// comes from Params.
			placeholder.setBounds(0,145,1080, Params.PLACEHOLDER_HEIGHT);


			//TABS PANELs
			//the home pane contains its own scroll view
			homeView  = new HomeView(game, UIatlas);
			//there are 3 other tabs: profile, store and achievements
			profileView = new ProfileView(game, UIatlas, new BadgeCallback() {
				@Override
				public void notifyBadge(boolean shown) {
					navigationBar.notifyProfile(shown);
				}
			});
			storeView = new StoreView(game, UIatlas);
			achievementsView = new AchievementsView(game, UIatlas, new BadgeCallback() {
				@Override
				public void notifyBadge(boolean shown) {
					navigationBar.notifyAchievements(shown);
				}
			});

			// The navigation bar switches between these four containers inside the placeholder.
			// setActiveButton(0) opens the home view first.
			navigationBar.setHomeContainer(homeView);
			navigationBar.setProfileContainer(profileView);
			navigationBar.setStoreContainer(storeView);
			navigationBar.setAchievementsContainer(achievementsView);
			navigationBar.setPlaceholder(placeholder);
			navigationBar.setActiveButton(0);

			// When settings close, a screen event code is sent for the tab that is active. Tab 1
			// has an empty case and sends nothing.
			settingsPopup = new SettingsPopup(game, UIatlas) {
				@Override
				public void onClosed() {
					switch (navigationBar.activeButton){
						case 0:
							game.eventLogger.sendScreen(744);
							break;
						case 2:
							game.eventLogger.sendScreen(367);
							break;
						case 3:
							game.eventLogger.sendScreen(37);
							break;
						case 4:
							game.eventLogger.sendScreen(752);
							break;
						case 1:
							break;
					}
				}
			};

			// For example, a SCREEN_HEIGHT of 1920 gives 0.5625 and a normal layout, while 1440
			// gives 0.75 and a collapsed one.
			collapsedUI = 1080f / Params.SCREEN_HEIGHT >= 0.7f;


			//EVENTS AND ACTIONS
			game.achievementPopUp = new AchievementPopUp(game, UIatlas);
			game.stage.addActor(game.achievementPopUp);

			// Listener on the whole stage. Each touch-down lifts a visible achievement popup to
			// the top of the draw order, so windows added later do not cover it. It returns
			// super's result, so normal click handling goes on.
			game.stage.addListener(new ClickListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (game.achievementPopUp.isVisible())
						game.achievementPopUp.setZIndex(Integer.MAX_VALUE);
					return super.touchDown(event, x, y, pointer, button);
				}
			});

			// An unlock is logged and shown in the shared achievement popup. A claim only prints,
			// and only when a Firestore interface exists and a session is active.
			game.achievementManager.setUnlockCallback(new AchievementManager.UnlockCallback() {
				@Override
				public void onUnlocked(String achievementId) {
					game.eventLogger.unlockAchievement(achievementId);

					System.out.println("achievement unlocked! " + achievementId);
					game.achievementPopUp.showPopUp(game.textBundle.get("achievement_unlocked"),
							game.achievementManager.getAchievementName(achievementId), achievementId);
				}

				@Override
				public void onClaimed(String achievementId) {
					if(game.firestoreInterface != null && game.userData.activeSession){
						System.out.println("achievement claimed! " + achievementId);
					}
				}
			});


			//APPEARANCE
			game.topBar.settingsButton.clearListeners();
			// The listeners are cleared first because the top bar is shared, so building
			// MainScreen again does not stack click handlers.
			game.topBar.settingsButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {

							game.eventLogger.sendScreen(622);

							Window window =  settingsPopup.getWindow();
							window.clearActions();
							settingsPopup.stageBackground.clearActions();
							settingsPopup.stageBackground.addAction(Actions.fadeIn(0.25f));
							window.setPosition((game.hudCamera.viewportWidth/2)-window.getWidth()/2, (game.hudCamera.viewportHeight/2)-window.getHeight()/2);
							game.stage.addActor(settingsPopup.stageBackground);
							game.stage.addActor(window);
							window.addAction(Actions.fadeIn(0.25f));
							settingsPopup.show();
						}
					});
					// The back action is set at once in the click, not in the posted runnable. A
					// back press then closes settings, applies the language and clears the action,
					// so the next back press reaches the exit dialog.
					game.backButtonAction = new Runnable() {
						@Override
						public void run() {
							settingsPopup.closeAndApplyLanguage();
							game.backButtonAction = null;
						}
					};
				}
			});

			game.topBar.putSettingsActions();

			//REWARDED ACTIONS
			//launches the reward pop up from the bonus button and image
			if(game.topBar.nextBonus.getListeners().size == 0){
				// One listener serves both nextBonus and bonusImage. Each click builds a new
				// Reward popup centred on the HUD camera.
				ClickListener rewardListener = new ClickListener(){

					@Override
					public void clicked(InputEvent event, float x, float y) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Reward reward = new Reward(UIatlas, game);
								Window window = reward.getWindow();
								window.setPosition((game.hudCamera.viewportWidth/2)-(window.getWidth()/2), (game.hudCamera.viewportHeight/2)-(window.getHeight()/2));
								game.stage.addActor(window);
								reward.show();
							}
						});
					}
				};
				try{
					game.topBar.nextBonus.addListener(rewardListener);
					game.topBar.bonusImage.addListener(rewardListener);

					game.topBar.rewardedVideo.clearListeners();

					game.topBar.rewardedVideo.addListener(new ClickListener(){

						@Override
						public void clicked(InputEvent event, float x, float y) {

                                game.eventLogger.sendScreen(275);
                                // With no ads interface, a click only logs the screen event and
                                // prints. When the video finishes, the posted runnable raises both
                                // the shown and the saved coins by REWARDED_VIDEO_COINS, bumps the
                                // session and lifetime counters, and asks for a session save.
                                if (game.adsInterface != null) {
                                    game.adsInterface.showVideo(new AdFinishedCallback() {
                                        @Override
                                        public void onFinished() {
                                            System.out.println("SI DI0");
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													game.eventLogger.sendScreen(744);

													game.topBar.updateCoins(game.REWARDED_VIDEO_COINS);
													game.userData.increaseCoins(game.REWARDED_VIDEO_COINS);
													game.sessionData.coins_earned+=game.REWARDED_VIDEO_COINS;
													game.sessionData.rewarded_videos++;
													game.userData.rewardedVideosSessionCounter++;
													game.userData.rewardedVideosCounter++;

													GameAnalytics.addDesignEventWithEventId("Reward", game.userData.rewardedVideosCounter);
													// The rewarded user property is set from the sixth
													// video of a session onward, and again on each video
													// after that.
													if(game.userData.rewardedVideosSessionCounter > 5)
														game.eventLogger.setRewardedProperty();

													game.REQUEST_SAVE_SESSION = true;
												}
											});
                                        }
                                    });
                                }
                                System.out.println("REWARDED CLICKEDDD!!! ");
                        }

					});
				}catch(Exception e){
					GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info,"REWARDED CLICK :" + e);
				}
			}


			//unlock the category achievements by colored count
			for (int count : game.userData.coloredByCategory) {
				if (count >= 10) {
					game.achievementManager.specificAchievement();
				}
				if (count >= 20) {
					game.achievementManager.specific1Achievement();
				}
				if (count >= 50) {
					game.achievementManager.specific2Achievement();
				}
				if (count >= 100) {
					game.achievementManager.specific3Achievement();
				}
			}


				// The followers achievement is updated through a libGDX Timer task one second
				// after construction.
				Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					game.achievementManager.incrementFollowedAchievements(game.userData.getFollowersCounter());
				}
			}, 1f);

			// Built once and reused by exitAction. Confirming disposes this screen and exits the
			// app. Cancelling clears the back action, so the next back press opens the dialog
			// again.
			exitPopUp = new DialogPopUp(game, UIatlas, game.textBundle.get("menu_exit_title"), game.textBundle.get("menu_exit_text"),
					new DialogPopUp.Callback() {
						@Override
						public void onAction() {
							MainScreen.this.dispose();
							Gdx.app.exit();
						}

						@Override
						public void onCancel() {
							game.backButtonAction = null;
						}
					});

			// If the game still reports the monthly subscription, the next renewal date moves
			// forward 30 days (2592000000 ms) and 800 coins are shown and saved. Otherwise all
			// monthly subscription fields are reset to false or 0.
			if (game.userData.MONTHLY_RENEW) {
				if (game.MONTHLY_SUB) {
					game.userData.MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE += 2592000000L;
					game.topBar.updateCoins(800, true);
					game.userData.increaseCoins(800);
				} else {
					game.userData.MONTHLY_SUBSCRIPTION_ACTIVE = false;
					game.userData.MONTHLY_RENEW = false;
					game.userData.MONTHLY_SUBSCRIPTION_INIT_DATE = 0;
					game.userData.MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE = 0;
				}
			}
			// Same handling for the weekly subscription: 7 days (604800000 ms) and 200 coins.
			if (game.userData.WEELY_RENEW) {
				if (game.WEEKLY_SUB) {
					game.userData.WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE += 604800000L;
					game.topBar.updateCoins(200, true);
					game.userData.increaseCoins(200);
				} else {
					game.userData.WEEKLY_SUBSCRIPTION_ACTIVE = false;
					game.userData.WEELY_RENEW = false;
					game.userData.WEEKLY_SUBSCRIPTION_INIT_DATE = 0;
					game.userData.WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE = 0;
				}
			}

			/** Check whether the remained sharing credit has expired*/
			if(game.userData.getSharedDate1() != 0) {

				if (game.userData.getSharedDate1() + 86400000L < System.currentTimeMillis()) {
					System.out.println("shared date 1 released");
					game.userData.setSharedDate1(game.userData.getSharedDate2());
					game.userData.setSharedDate2(game.userData.getSharedDate3());
					game.userData.setSharedDate3(0L);
					if(game.userData.getSharedDate1() != 0){
						if (game.userData.getSharedDate1() + 86400000L < System.currentTimeMillis()) {
							System.out.println("shared date 2 released");
							game.userData.setSharedDate1(game.userData.getSharedDate2());
							game.userData.setSharedDate2(0L);
							if(game.userData.getSharedDate1() != 0) {
								if (game.userData.getSharedDate1() + 86400000L < System.currentTimeMillis()) {
									System.out.println("shared date 3 released");
									game.userData.setSharedDate1(0L);
								}
							}
						}
					}
					game.REQUEST_SAVE_USERDATA = true;
				}


			}



			// Points back presses at closing the exit dialog before showing it, plays the popup
			// sound and centres the window. The background is added before the window so that it
			// draws underneath.
			exitAction = new Runnable() {
				@Override
				public void run() {


					game.backButtonAction = new Runnable() {
						@Override
						public void run() {

							exitPopUp.close();
							game.backButtonAction = null;
						}
					};
					exitPopUp.show();
					game.sfxManager.popup();
					Window window = exitPopUp.window;
					window.setPosition(540f-window.getWidth()/2f, Params.SCREEN_HEIGHT/2- window.getHeight()/2f);
					game.stage.addActor(exitPopUp.stageBackground);
					game.stage.addActor(exitPopUp.window);
				}
			};




		}catch (Exception e){
			GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info,"MAINSCREEN Main " + e);
		}
	}
	@Override
	public void render(float delta) {
		// Advances and draws the shared stage each frame. Exceptions are sent as info-level
		// analytics events instead of stopping the render loop.
		try{
		   if(game.stage != null){
			  game.stage.act(delta);
				if(game.stage.getBatch().isDrawing()){
					game.stage.getBatch().end();
					game.stage.draw();

				}
				game.stage.draw();
            }
        } catch (Exception e){
            GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info,"RENDER MAIN SCREEN 2"+e);
        }

	}

	@Override
	public void show() {
		try{
			game.adapter.reloadDrawables();
			game.adapter.unlockPane();
			if(game.adsInterface != null){
				game.adsInterface.hideBanner();}
			if(homeView != null){
				homeView.scrollPane.updateVisualScroll();
				homeView.scrollPane.setTouchable(Touchable.enabled);}
			if(profileView != null){
				if(profileView.init){
					profileView.refresh(true);
					profileView.updateVisualScroll();
				}

			}
            // The shared actors are added again on each show because the path to the editor clears
            // the whole stage.
            game.stage.addActor(placeholder);
			game.stage.addActor(game.topBar);
			game.stage.addActor(navigationBar);
			game.topBar.setStatusBar(6);
			// The rate window takes priority. The share window is only checked when the rate
			// window is not shown.
			if(game.userData.showRateWindow(game.sessionTimerCounter)){
				game.userData.rateUsShown = true;
				RateUs rateus = new RateUs(UIatlas, game);
				Window rateWindow = rateus.getWindow();
				rateWindow.setPosition(game.hudCamera.viewportWidth/2-rateWindow.getWidth()/2,game.hudCamera.viewportHeight/2-rateWindow.getHeight()/2);
				game.stage.addActor(rateWindow);
				rateus.show();
			}else{
				if(game.userData.showShareWindow()) {
					ShareGame shareGame = new ShareGame(UIatlas, game);
					Window shareWindow = shareGame.getWindow();
					shareWindow.setPosition(game.hudCamera.viewportWidth / 2 - shareWindow.getWidth() / 2, game.hudCamera.viewportHeight / 2 - shareWindow.getHeight() / 2);
					game.stage.addActor(shareWindow);
					shareGame.show();
				}
			}


			// The consent check runs on each show until a callback sets consentChecked. showDialog
			// sets the flag and shows the popup on the render thread.
			if(!game.userData.consentChecked && game.adsInterface != null){
				game.adsInterface.checkConsent(new ConsentListener() {
					@Override
					public void showDialog() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								game.userData.consentChecked = true;
								ConsentPopup consentPopup = new ConsentPopup(UIatlas, game);
								Window consentWindow = consentPopup.getWindow();
								consentWindow.setPosition(game.hudCamera.viewportWidth/2-consentWindow.getWidth()/2,game.hudCamera.viewportHeight/2-consentWindow.getHeight()/2);
								game.stage.addActor(consentWindow);
								consentPopup.show();
							}
						});
					}

					@Override
					public void noDialog() {
						game.userData.consentChecked = true;
					}
				});

			}

			game.eventLogger.sendScreen(744);

			if(game.userData.REMOVED_UPDATED)
				showRemovedImagesWindow();

			/** Displays the summary dialog when the summary data was updated */
			if(game.userData.SUMMARY_UPDATED)
				showSummaryWindow();

			// Added last among this method's direct additions, so the achievement popup draws
			// above the bars and any rate or share window.
			game.stage.addActor(game.achievementPopUp);
		} catch (Exception e){
			GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Info,
					"MAINSCREEN show " + e);
		}
	}
	public void showRemovedImagesWindow() {

	}


	/** Shows the session summary after a one second delay*/
	public void showSummaryWindow(){
		// Waits one second and then posts to the render thread. At that time it checks
		// SUMMARY_UPDATED again and needs at least one coloring. The status bar is set to 0 while
		// the summary is open and back to 6 in onFinish, after the popular and favorite
		// achievements are updated from the totals.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if(game.userData.SUMMARY_UPDATED){
							System.out.println("SUMMARY UPDATED RECEIVED");
							if(game.userData.getColoredTimes()>0){
								System.out.println("SHOWING SUMMARY WINDOW!");
								    Summary summary = new Summary(UIatlas, game, game.userData.getColoredTimes(), game.userData.getColoredPixels(),
										game.userData.getNewFollowers(), game.userData.getNewLikes(), collapsedUI) {
									@Override
									public void onFinish() {
										game.achievementManager.updatePopularAchievements(game.userData.getTotalColoredTimes());
										game.achievementManager.updateFavoriteAchievements(game.userData.getTotalNewLikes());
										close();
										game.topBar.setStatusBar(6);
									}
								};
								game.topBar.setStatusBar(0);
								Window window = summary.getWindow();
								game.stage.addActor(window);
								summary.show();
							}
						}
					}
				});
			}
		}, 1f);
	}

	@Override
	public void backButtonPressed() {
		// Back actions are posted rather than run directly, so they run at a later point in the
		// frame loop.
		if(game.backButtonAction != null) {
			Gdx.app.postRunnable(game.backButtonAction);
		}else{
			Gdx.app.postRunnable(exitAction);
		}
	}

	/**
	 * Rebuilds the adapter, selects the first home tab and jumps the scroll pane to the top
	 * without the smooth scroll.
	 */
	public void resetPanel(){
		game.adapter.build();
		homeView.tabbedBar.setActiveTab(0);
		homeView.scrollPane.setScrollY(0f);
		homeView.scrollPane.updateVisualScroll();
	}
	@Override
	public void dispose() {

	}


}
