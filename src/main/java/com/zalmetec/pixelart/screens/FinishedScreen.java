/*
 * Shows the end-of-painting summary over the finished image: a panel with the pixel count, elapsed
 * time and coin reward, the author's photo and name, and a like toggle. The constructor builds the
 * whole UI on the shared game stage. It also records likes in the user's progress and updates
 * achievement counters. It then schedules a coin animation that credits the reward and turns the
 * top bar's next button into the way out. That button, and the one restored after closing an
 * author's profile, fade the panel out, clear the stage, open CustomizerScreen and dispose this
 * screen.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.CoinsAnimation;
import com.zalmetec.pixelart.UI.FinishedGamePanel;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.views.UserProfileView;

public class FinishedScreen extends PixelArtScreen {
	
	private PixelArtGame game;
	private Image coloredImage;
	UserProfileView profileView;
	/**
	 * True while another author's profile window is open; the coin callback checks it so it does
	 * not swap the top bar to the next button under the open popup.
	 */
	private boolean popupShown = false;
    /**
     * Profile photo texture, either loaded from local storage here or handed over by the download
     * callback; it is the only texture this screen disposes.
     */
    private Texture texture;

	/**
	 * Builds and starts everything at once; pixels drives both the displayed size and the reward,
	 * time is shown as given, and wasZoomed shrinks the panel and drops its top padding.
	 */
	public FinishedScreen(PixelArtGame game, int pixels, String time, Image coloredImage, boolean wasZoomed, ImageInfo imageInfo) {
		
		this.game = game;
		this.coloredImage = coloredImage;
		
		int reward;
		
		Skin atlas = game.assetManager.get("atlas/gamescreen.json", Skin.class);
		Skin atlas2 = game.assetManager.get("atlas/ui.json",Skin.class);
		
		Table finishInfo = new Table();
		
		float panelHeight = wasZoomed ? 450f : 700f;
		// At least one coin, with the remainder dropped by integer division: with a divisor of 10,
		// 45 pixels give 4 coins, and 5 pixels give 0, which is raised to 1.
		reward = Math.max(1,pixels/game.FINISHED_REWARD_PARAM);

		// Centres a 1080-wide panel horizontally in the HUD viewport; for a 1440-wide viewport x
		// is 720 - 540 = 180.
		finishInfo.setBounds(game.hudCamera.viewportWidth / 2f - 540f, 0, 1080f, panelHeight);

		final FinishedGamePanel panel = new FinishedGamePanel(atlas, "congrats_"+game.userData.getCurrentLang());
		
		final Label size = new Label(game.textBundle.get("menu_info_size"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        size.setAlignment(Align.center);
		final Label time1 = new Label(game.textBundle.get("menu_finished_time"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        time1.setAlignment(Align.center);
		final Label coins = new Label(game.textBundle.get("menu_store_coins"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
		coins.setAlignment(Align.center);
		final Label size2 = new Label(pixels + " " + game.textBundle.get("menu_summary_pixels").toLowerCase(), atlas.get("semibold_35_light", Label.LabelStyle.class));
        size2.setAlignment(Align.center);
		final Label time12 = new Label(time, atlas.get("semibold_35_light", Label.LabelStyle.class));
        time12.setAlignment(Align.center);
		final Label coins2 = new Label(String.valueOf(reward), atlas.get("semibold_35_light", Label.LabelStyle.class));
        coins2.setAlignment(Align.center);

		Table table2 = new Table();
		Table sizeTable = new Table();
		Table timeTable = new Table();
		Table coinsTable = new Table();
		
		sizeTable.add(size);
        sizeTable.row().padTop(20f);
		sizeTable.add(size2);
		
		timeTable.add(time1);
		timeTable.row().padTop(20f);
		timeTable.add(time12);
		
		coinsTable.add(coins);
        coinsTable.row().padTop(20f);
		coinsTable.add(coins2);
		
		// Value labels start invisible; the entrance sequence near the end of the constructor
		// fades each one in.
		size2.getColor().a = 0f;
		time12.getColor().a = 0f;
		coins2.getColor().a = 0f;
		
		// Three 360-wide columns separated by two 4-wide line images, 1088 units in all.
		table2.add(sizeTable).center().width(360f);
		table2.add(new Image(atlas.getDrawable("line"))).width(4f);
		table2.add(timeTable).center().width(360f);
		table2.add(new Image(atlas.getDrawable("line"))).width(4f);
		table2.add(coinsTable).center().width(360f);
		
		Table bottomTable = new Table();
		
		final Image profileImage = new Image();
		
		Image border = new Image(atlas.getDrawable("profile_border_gray"));

        String authorName;
        // The author field is matched against the signed-in user's email to detect the user's own
        // image.
        if(imageInfo.getAuthor().equals(game.userData.getEmail())){
            // The user's own photo is read from local storage, the default one while none was
            // saved. The texture is kept for dispose.
            if (Gdx.files.local("profile_photo.png").exists()) {
                texture = new Texture(Gdx.files.local("profile_photo.png"));
                Drawable profilePhoto = new SpriteDrawable(new Sprite(texture));

                profileImage.setDrawable(profilePhoto);
            } else profileImage.setDrawable(atlas.getDrawable("default_profile"));
            authorName = game.userData.getFullName();
        } else if(imageInfo.getAuthor().equals("support@studio.example") || imageInfo.getAuthor().equals("zalmetec")){
            profileImage.setDrawable(atlas2.getDrawable("zalmetec"));

            authorName = "ArtStudio";
        } else {

            // The photo arrives asynchronously: until then profileImage has no drawable, and on
            // error it falls back to the default picture. The downloaded texture is stored in the
            // field so dispose frees it.
            game.fileHelper.getProfilePhoto(imageInfo.getAuthor(), new DownloadListener() {
                @Override
                public void onDownloadCompleted(Texture texture) {
                    Drawable drawable = new SpriteDrawable(new Sprite(texture));
                    profileImage.setDrawable(drawable);
                    FinishedScreen.this.texture = texture;
                }

                @Override
                public void onDownloadError() {
                    profileImage.setDrawable(atlas.getDrawable("default_profile"));
                }
            });

            // The name comes from a cache rather than from the download above, so it is available
            // immediately.
            authorName = game.usernamesCache.findName(imageInfo.getAuthor());
        }

		profileImage.setSize(110f, 110f);
		
		// The third drawable is the checked state, so the button's checked flag is the like state.
		final Button likeButton = new Button(atlas.getDrawable("like"), null, atlas.getDrawable("liked"));
		likeButton.setTransform(true);
		likeButton.setOrigin(Align.center);
				
		// shorten long author names
		final String name;
		// Names over 14 characters keep their first 11 plus an ellipsis: a 20-character name
		// becomes 11 + 3 = 14 characters, or fewer if trimming removes trailing spaces.
		if(authorName.length() > 14) name = authorName.substring(0, 11).trim() + "...";
		else name = authorName;
			
		final Label profileName = new Label(name, atlas.get("semibold_35_dark", Label.LabelStyle.class));
        profileName.setAlignment(Align.center);
		
		final Label like = new Label("Like", atlas.get("semibold_35_dark", Label.LabelStyle.class));
        like.setAlignment(Align.center);
		// Tapping the word toggles the button, which fires the same ChangeListener as tapping the
		// icon.
		like.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				
				likeButton.setChecked(!likeButton.isChecked());
			}
		});
		
		// Runs on every toggle, checked or unchecked, and updates local progress, the remote
		// counter, session totals and analytics in that order.
		likeButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				if(likeButton.isChecked()){
                    game.sfxManager.liked();
                }

                // check if there is any progress
				ImageInfo info = null;
				// Progress entries are matched to this image by file name; the first match wins.
				for(ImageInfo i : game.userProgressManager.getProgress()) {
					if(i.getFile().equals(imageInfo.getFile())) {
						info = i;
						break;
					}
				}

				// create new object if it doesn't exist
				if(info == null) {
					// A new entry records only the liked flag and the author; its like count is
					// left at the default.
					info = new ImageInfo();
					info.setFile(imageInfo.getFile());
					info.setLiked(likeButton.isChecked());

					game.userProgressManager.getProgress().add(info);
				} else {
					info.setLiked(likeButton.isChecked());
					// Existing entries move their cached count by one in the toggle's direction.
					if(likeButton.isChecked()) info.setLikes(info.getLikes() + 1);
					else info.setLikes(info.getLikes() - 1);
				}

				info.setAuthor(imageInfo.getAuthor());

                // The remote counter is skipped when no Firestore interface is set, but local
                // progress is still saved.
                if(game.firestoreInterface != null) game.firestoreInterface.updateLikeCounter(imageInfo.getFile(), likeButton.isChecked());

				// Saved after the author is set, so the stored entry includes it.
				game.userProgressManager.updateProgress();
				
				if(likeButton.isChecked()){					
					likeButton.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));

					// likes_given rises and falls with the toggle, so liking then unliking leaves
					// it unchanged; the flag asks the game to save the session.
					game.sessionData.likes_given++;
					game.REQUEST_SAVE_SESSION = true;

					game.eventLogger.like(imageInfo.getFile());

				} else {

					game.sessionData.likes_given--;
					game.REQUEST_SAVE_SESSION = true;

					game.eventLogger.dislike(imageInfo.getFile());

				}
			}
		});
		
		// The gray border is stacked over the photo, which is why the profile click listener below
		// is attached to the border.
		bottomTable.stack(profileImage, border).size(110f, 110f).padBottom(15f);
		bottomTable.add(likeButton).uniform().padBottom(15f);
		bottomTable.row();
		bottomTable.add(profileName).width(367f);
		bottomTable.add(like).width(367f);
		
		//Cell for finished image panel
		int padTop = wasZoomed ? 0 : 50;
		// The same padTop value is used for the first and last cells, so both lose their padding
		// when zoomed.
		Cell cell = finishInfo.add(panel);
		cell.padTop(padTop);
		finishInfo.row();
		
		cell = finishInfo.add(table2);
		cell.center().padTop(50f);
		finishInfo.row();

		cell = finishInfo.add(bottomTable);
		cell.expand().padTop(padTop).padBottom(50f);
				
        game.topBar.setStatusBar(0);
        game.stage.addActor(game.topBar);
		game.stage.addActor(finishInfo);

		// clicking another author's photo opens their profile
		if(!imageInfo.getAuthor().equals(game.userData.getEmail())){
			// The profile view is built once for this author and reused on later clicks. Opening
			// it switches the top bar to a close button. Closing it restores the next button and
			// attaches an exit listener to it.
			border.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y){
										
					String userId = imageInfo.getAuthor();

					if(profileView == null) profileView = new UserProfileView(game, atlas2, userId, game.userData.isFollowingTo(userId));
					
					Window window = profileView.getWindow();

					game.stage.addActor(window);
					
					profileView.show();
					popupShown = true;
					
					game.topBar.setNavigationBar(8, 0, 0);
					game.topBar.closeButton.addListener(new ClickListener(){
						@Override
						public void clicked(InputEvent event, float x, float y){							
							game.topBar.setNavigationBar(0, 0, 2);
							game.topBar.nextButton.addListener(new ClickListener(){
								@Override
								public void clicked(InputEvent event, float x, float y){		
									// Fades the panel, then clears the stage and resets the
									// achievement-sound flag before the next screen is set; this
									// screen is disposed last.
									finishInfo.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable(){
										public void run(){
                                            game.stage.clear();

											game.sfxManager.PREVENT_ACHIEVEMENT_SOUND = false;
                                            game.setScreen(new CustomizerScreen(game, atlas, coloredImage, wasZoomed, imageInfo, pixels));
											FinishedScreen.this.dispose();
										}
									})));
								}
							});
							game.topBar.putNextActions();
							
							profileView.close();
							popupShown = false;
						}
					});
					game.topBar.putCloseActions();
				}
			});
		} 
    	
    	// Delayed 0.5 s so the panel's 0.4 s slide-in has ended and coins2 reports its final stage
    	// position.
    	Timer.schedule(new Timer.Task(){
        	@Override
			public void run() {
        		
        		Vector2 startPos = new Vector2();
		        Vector2 endPos = new Vector2();
		        
		        startPos.set(0f, 0f);
		        endPos.set(0f, 0f);
		        
		        // Both points start at each actor's local origin and are converted to stage
		        // coordinates; the top-bar point is then shifted to the horizontal centre of the
		        // coin counter.
		        game.topBar.coins.localToStageCoordinates(startPos);
		        coins2.localToStageCoordinates(endPos);
		        
		        game.sfxManager.coins();

                new CoinsAnimation(game, reward, new Vector2(endPos.x, endPos.y), new Vector2(startPos.x + game.topBar.coins.getWidth() / 2, startPos.y), atlas2.getDrawable("coin_medium"))
                        .setCallback(new Callback() {
                            @Override
                            public void onFinished() {
                                // The top bar waits 0.5 s and fades out over 0.3 s. While it is
                                // hidden, the run step credits the reward, updates session totals
                                // and swaps in the next button unless a profile popup is open. The
                                // bar then fades back in.
                                game.topBar.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Coins are credited only in this step, after the
                                        // animation has finished.
                                        game.userData.increaseCoins(reward);
                                        game.sessionData.coins_earned += reward;
                                        game.sessionData.images_painted++;

                                        game.REQUEST_SAVE_SESSION = true;

                                        if (!popupShown) game.topBar.setNavigationBar(0, 0, 2);
                                        game.topBar.addAction(Actions.fadeIn(0.3f));
					// Exit listener on the next button, with the same steps as the one attached
					// when the profile popup closes.
					game.topBar.nextButton.addListener(new ClickListener() {

                                            @Override
                                            public void clicked(InputEvent event, float x, float y) {
					    finishInfo.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {

						    @Override
						    public void run() {
							    game.stage.clear();
							    game.sfxManager.PREVENT_ACHIEVEMENT_SOUND = false;
                        				    game.setScreen(new CustomizerScreen(game, atlas, coloredImage, wasZoomed, imageInfo, pixels));
							    FinishedScreen.this.dispose();
						    }
					    })));
                                            }
                                        });
                                        game.topBar.putNextActions();
                                    }
                                }), Actions.fadeIn(0.3f)));
                            }
                        });

        	}
	   	 }, 0.5f);

		// The panel starts transparent and jumps 300 down, then fades in while sliding back up
		// over 0.4 s with pow2Out; after that the panel shows its label and stars.
		finishInfo.getColor().a = 0f;
		finishInfo.addAction(Actions.sequence(Actions.moveBy(0, -300f), Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, 300f, 0.4f, Interpolation.pow2Out)),
                Actions.run(new Runnable(){ public void run() { panel.showLabel(); panel.showStars(); }}),
                Actions.sequence(
                        Actions.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(0f, 100f), Actions.parallel(Actions.fadeIn(0.3f), Actions.moveBy(0f, -100f, 0.3f, Interpolation.swingOut))), size2),
                        Actions.addAction(Actions.sequence(Actions.delay(0.4f), Actions.moveBy(0f, 100f), Actions.parallel(Actions.fadeIn(0.3f), Actions.moveBy(0f, -100f, 0.3f, Interpolation.swingOut))), time12),
                        Actions.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveBy(0f, 100f), Actions.parallel(Actions.fadeIn(0.3f), Actions.moveBy(0f, -100f, 0.3f, Interpolation.swingOut))), coins2))
          ));

		// Re-adding the top bar moves it after finishInfo among the stage's children, so the bar
		// and then the achievement pop-up draw over the panel.
		game.stage.addActor(game.topBar);
        game.stage.addActor(game.achievementPopUp);

        // Every finished image counts toward the coloured total; the size achievements fire only
        // for exact sizes of 32, 96 or 128 pixels.
        game.achievementManager.incrementColoredAchievements();

        // check 32px achievement
        if(imageInfo.getPixels() == 32) {
            game.achievementManager.finish32pxImage();
        }

		// check 96px achievement
        if(imageInfo.getPixels() == 96) {
            game.achievementManager.finish96pxImage();
        }

        // check 128px achievement
        if(imageInfo.getPixels() == 128) {
            game.achievementManager.finish128pxImage();
        }
        game.achievementManager.addTimeStamp();

        game.sfxManager.finished();
	}
	
    @Override
    public void render(float delta) {
        // Both stages act first; the coloured image is drawn with the game camera before the
        // stages, so the UI draws over it.
        super.render(delta);
                
        game.stage.act(delta);
        game.stage2.act(delta);
        
        // Drawing coloredImage on screen
        game.batch.setProjectionMatrix(game.gameCamera.combined);
        game.batch.begin();
        
        coloredImage.draw(game.batch, 1f);
        
        game.batch.end();
        
        game.stage.draw();
        game.stage2.draw();
    }
    
    @Override
	public void dispose() {
		// Frees the profile view only if it was opened, and the profile texture only if one was
		// loaded or downloaded; the exit runnables call this after the next screen is set.
		if(profileView != null) profileView.dispose();
        if(texture != null) texture.dispose();
	}
}
