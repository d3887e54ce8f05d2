/*
 * Builds a screen that previews the cached drawing at imagecache/cache.png above a bottom pane
 * where the user picks a category and then either paints the image or shares it. The constructor
 * does all the work. It sizes the preview and pane from Params.SCREEN_HEIGHT, builds the category,
 * paint and share buttons, and prepares a second share pane that replaces the first after sharing.
 * The paint and share listeners each copy the cache file under a timestamp-and-email name and
 * append imageInfo to the JSON created list in userPrefs. selectedCategory and imageInfo are state
 * written by those listeners, and texture is released through dispose, which every leaving
 * listener calls after clearing the stages.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.WrappedTable;
import com.zalmetec.pixelart.data.CreatedList;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.UploadListener;
import com.zalmetec.pixelart.utils.GameLoadManager;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ShareScreen extends PixelArtScreen {

	private PixelArtGame game;
	private Table placeholder = new Table();
	private Table view = new Table();
	private Table sharePane = new Table();
	/**
	 * Pane height in pixels: 600 normally, lowered to 400 in the constructor for the collapsed
	 * layout, and reused as the slide distance of the share transition.
	 */
	private int PANE_HEIGHT = 600;

	/**
	 * Category id stored on imageInfo; it holds 1 until a category button is clicked, then the
	 * categoriesIndex entry for that button's position.
	 */
	private int selectedCategory = 1;
	/**
	 * Single record filled in by the paint or share listener and appended to the created list; the
	 * customizer button also receives it.
	 */
	ImageInfo imageInfo = new ImageInfo();
	/**
	 * Preview texture loaded from the cache file; it is released only in dispose.
	 */
	Texture texture;
	
	public ShareScreen(final PixelArtGame game, final Skin atlas, final int pixels, final int totalPixels, final String source) {

		this.game = game;

		// SHOW TEMPORAL IMAGE
		texture = new Texture(Gdx.files.local("imagecache/cache.png"));
		Image image = new Image(new SpriteDrawable(new Sprite(texture)));
		// The collapsed layout applies when the screen is at most about 1543 units tall, since
		// 1080 / 1543 is just above 0.7. At 1440 the ratio is 0.75 and the pane shrinks to 400; at
		// 1920 it is 0.5625 and the pane stays 600.
		final boolean collapsedUI = 1080f / Params.SCREEN_HEIGHT >= 0.7f;
		if (collapsedUI) PANE_HEIGHT = 400;
		// The preview takes 80% of the space left above the pane and a 140-unit top strip, capped
		// at 1080: at height 1920 that is min(1180, 1080) * 0.8 = 864.
		float size = Math.min(Params.SCREEN_HEIGHT - PANE_HEIGHT - 140, 1080) * 0.8f;
		image.setSize(size, size);
		// Centers the preview on a 1080-wide layout and within the free band; for height 1920 this
		// gives x = 540 - 432 = 108 and y = 600 + 590 - 432 = 758.
		image.setPosition(540f - size / 2, PANE_HEIGHT + (Params.SCREEN_HEIGHT - PANE_HEIGHT - 140) / 2 - size / 2);
		game.stage.addActor(image);
		
		// INIT VIEW
		view.setBackground(atlas.getDrawable("background"));
		// The view spans the full width and only the pane height from the bottom, so moving it to
		// -PANE_HEIGHT later places it just below the screen.
		view.setBounds(0, 0, 1080f, PANE_HEIGHT);
		view.setTransform(true);		
		
		// CATEGORY BUTTONS
		final ArrayList<TextButton> categories = new ArrayList<TextButton>();
		TextButtonStyle textButtonStyle = new TextButtonStyle();
		if (collapsedUI) {
			textButtonStyle.font = atlas.getFont("semibold_25");
			textButtonStyle.up = atlas.getDrawable("category_small");
			textButtonStyle.checked = atlas.getDrawable("category_small_checked"); 
		}
		else {
			textButtonStyle.font = atlas.getFont("semibold_35");
			textButtonStyle.up = atlas.getDrawable("category");
			textButtonStyle.checked = atlas.getDrawable("category_checked");	
		}
		textButtonStyle.fontColor = atlas.getColor("dark-color");		
		// One button per entry in game.categories, labelled from the text bundle key category_
		// plus that entry.
		for(int i = 0; i < game.categories.length; i++) {
			final TextButton button = new TextButton(game.textBundle.get("category_"+game.categories[i]), textButtonStyle);
			final int finalI = i;
			// Works like a radio group: the listener unchecks every button in the shared list and
			// rechecks its own, which relies on all buttons having been added to categories before
			// any click arrives.
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// RESET THE CHECKED STATE
					for (TextButton b : categories) {
						b.setChecked(false);
					}
					// SET THE CHECKED BUTTON STATE
					categories.get(finalI).setChecked(true);
					// The button position is translated through categoriesIndex, so the stored
					// category is not the loop index itself.
					selectedCategory = game.categoriesIndex[finalI];
				}
			});
			categories.add(button);
		}
		WrappedTable possibleCategories = new WrappedTable();
		possibleCategories.setCollapsedMode(collapsedUI);
		possibleCategories.setWidth(1020f);
		possibleCategories.setList(categories);
		
		// DEFAULT SELECTED CATEGORY
		categories.get(0).setChecked(true);

		// PAINT BUTTON STYLE
		TextButtonStyle tbs = new TextButtonStyle();
		// The paint button style comes from the ui.json skin in the asset manager rather than the
		// passed atlas, so that skin must already be loaded.
		Skin mainSkin = game.assetManager.get("atlas/ui.json", Skin.class);
		if (collapsedUI) {
			tbs.font = mainSkin.getFont("semibold_35");
		}
		else {
			tbs.font = mainSkin.getFont("semibold_45");
		}
		tbs.fontColor = mainSkin.getColor("dark-color");	
		tbs.up = mainSkin.getDrawable("button_large_cyan"); 
		tbs.down = mainSkin.getDrawable("button_large_cyan_down"); 
		// SHARE BUTTON STYLE
		TextButtonStyle tbss = new TextButtonStyle();
		if (collapsedUI) {
			tbss.font = atlas.getFont("semibold_35");
		}
		else {
			tbss.font = atlas.getFont("semibold_45");
		}
		tbss.fontColor = atlas.getColor("dark-color");	
		tbss.up = atlas.getDrawable("share_button"); 
		tbss.down = atlas.getDrawable("share_button_down"); 
		final TextButton shareButton = new TextButton(game.textBundle.get("menu_share_button"), tbss);
		Button tb = new TextButton("Pintar", tbs);
		shareButton.setOrigin(Align.left);
		tb.setOrigin(Align.left);
		// RESIZE THE BUTTONS IF COLLAPSED UI
		if(collapsedUI) {
			// Only the share button shrinks to 75%; its width and height later size both cells of
			// the button row and the placeholder row, so the paint button follows this size.
			shareButton.setSize(shareButton.getWidth()*0.75f, shareButton.getHeight()*0.75f);
		}
		// BUTTON LISTENERS
		
		// PAINT BUTTON
		tb.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Paint flow: clears both stages, registers the cached image as a new created
				// entry, hands imageInfo to GameLoadManager and frees the preview texture.
				game.sfxManager.click();
				game.stage.clear();
				game.stage2.clear();
				System.out.println("EVENTO DE CREACION DE IMAGEN pero pa pintar " + game.userData.getPixels());
				GregorianCalendar date = new GregorianCalendar();
		        date.setTime(new Date(System.currentTimeMillis()));
		        // Builds a yyyyMMddHHmmss stamp; Calendar.MONTH is zero-based, hence the +1, and
		        // Locale.US keeps the zero-padded digits ASCII. Two clicks within the same second
		        // produce the same name.
		        String imageName = date.get(Calendar.YEAR) + String.format(Locale.US,"%02d",date.get(Calendar.MONTH)+1) + String.format(Locale.US,"%02d",date.get(Calendar.DAY_OF_MONTH)) +
		                String.format(Locale.US,"%02d",date.get(Calendar.HOUR_OF_DAY)) + String.format(Locale.US,"%02d",date.get(Calendar.MINUTE)) +
		                String.format(Locale.US,"%02d",date.get(Calendar.SECOND));
		        // The file name must be set before the copy below, which names the saved PNG after
		        // it.
		        imageInfo.setFile(imageName+"_"+game.userData.getEmail());
		        imageInfo.setCategory(selectedCategory);
		        imageInfo.setAuthor(game.userData.getEmail());
		        Json json = new Json();
		        // CHECK IF CREATED LIST EXIST ON THE PREFS
                CreatedList createdList = json.fromJson(CreatedList.class, game.userPrefs.getString("created"));
                // A null result starts a fresh list, so the append below always has a target.
                if (createdList == null)
                {
                    System.out.println("created list was null");
                    createdList = new CreatedList();
                }
		        // SAVE IMAGE INDIVIDUALLY INTO FILES
                FileHandle file = Gdx.files.local("imagecache/cache.png");
                file.copyTo(Gdx.files.local("imagecache/"+imageInfo.getFile()+".png"));
                createdList.getCreated().add(imageInfo);
                // The whole list is reserialized and flushed, so every created entry is rewritten
                // on each save.
                game.userPrefs.putString("created", json.toJson(createdList));
                game.userPrefs.flush();
				// LOAD THE IMAGE FOR PAINTING
                new GameLoadManager(game, imageInfo, "imagecache/");
				// Runs after the stages are cleared, so the preview image no longer draws the
				// texture being disposed.
				dispose();
				
		 	}
		});
		
		
		// SHARE BUTTON
		shareButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// TIMESTAMP FOR THE FILE NAME
				final GregorianCalendar date = new GregorianCalendar();
		        date.setTime(new Date(System.currentTimeMillis()));
		        final String imageName = date.get(Calendar.YEAR) + String.format(Locale.US,"%02d",date.get(Calendar.MONTH)+1) + String.format(Locale.US,"%02d",date.get(Calendar.DAY_OF_MONTH)) +
		                String.format(Locale.US,"%02d",date.get(Calendar.HOUR_OF_DAY)) + String.format(Locale.US,"%02d",date.get(Calendar.MINUTE)) +
		                String.format(Locale.US,"%02d",date.get(Calendar.SECOND));
				// The logged name uses the same stamp and email as the saved file, so the event
				// and the stored PNG line up.
				game.eventLogger.imageCreated(imageName+"_"+game.userData.getEmail(), game.userData.getCoins(), source, pixels, selectedCategory);
				game.userData.createdImagesCounter++;
				
				game.sfxManager.click();
				FileHandle file = Gdx.files.local("imagecache/cache.png");
				// The bytes are read from the cache before the copy and sent to storage unchanged.
				byte[] bytes = file.readBytes();
				Json json = new Json();
                CreatedList createdList = json.fromJson(CreatedList.class, game.userPrefs.getString("created"));
                if (createdList == null)
                {
                    System.out.println("created list was null");
                    createdList = new CreatedList();
                }
				imageInfo.setFile(imageName+"_"+game.userData.getEmail());
				imageInfo.setCategory(selectedCategory);
				createdList.getCreated().add(imageInfo);
                file.copyTo(Gdx.files.local("imagecache/"+imageInfo.getFile()+".png"));
                game.userPrefs.putString("created", json.toJson(createdList));
                game.userPrefs.flush();
                // SAVE THE IMAGE NAME
                game.userData.getCreated().add(imageName);
                // Removing editor_progress discards the saved editor state once the image is
                // shared.
                game.progressPrefs.remove("editor_progress");
                game.progressPrefs.flush();
                // The firestoreInterface insert and the created-images update run only inside the
                // completion callback, using the date captured at click time.
                game.storageInterface.uploadCreatedImage(imageInfo.getFile(), bytes, new UploadListener() {
                    @Override
                    public void onUploadCompleted() {
                        game.firestoreInterface.insertImage(game.userData.getEmail(), date.getTime(), selectedCategory, imageInfo.getFile());
                    	game.firestoreInterface.updateCreatedImages(game.userData.getEmail(), imageName, true);
                    }
                });
                // ONLY UPDATE IF THE SUB IS NOT ACTIVE
                if (!game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE) {
                	System.out.println("saving new shared date");
	                if(game.userData.getSharedDate1() == 0) {
	                	game.userData.setSharedDate1(System.currentTimeMillis());
	                }
	                else if(game.userData.getSharedDate2() == 0) {
	                	game.userData.setSharedDate2(System.currentTimeMillis());
	                } 
		            else {
	                	game.userData.setSharedDate3(System.currentTimeMillis());
	                }
	                // Flags the save so other code performs it, rather than saving here.
	                game.REQUEST_SAVE_USERDATA = true;
                }		
		 		// SET NAVIGATION BAR
				game.topBar.setNavigationBar(0, 0, 1);
				// Home returns to the main screen in the same way as the constructor's home
				// listener.
				game.topBar.homeButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// RESET SCREEN
					game.stage.clear();
					game.stage2.clear();
					game.setScreen(game.mainScreen);
					game.topBar.setStatusBar(6);
					dispose();
				}
				});
				game.topBar.putHomeActions();

				// TRANSITION OUT
            	view.addAction(Actions.sequence(
            			Actions.parallel(
            					 Actions.moveTo(0, -PANE_HEIGHT, 0.3f),
	                             Actions.fadeOut(0.3f)),
        			    Actions.run(new Runnable() {
					// Runs after the 0.3-second slide and fade out, so the swap to sharePane
					// happens while the view is hidden; the view then slides back to y 0 and fades
					// in.
					@Override
					public void run(){ 
						// CLEAR THE VIEW, SHOW THE SHARE PANE
						view.clear();
						view.add(sharePane).center().top();
						view.addAction(Actions.parallel(
            					 Actions.moveTo(0, 0, 0.3f),
	                             Actions.fadeIn(0.3f)));
					}
				})));
            	
            	// ACHIEVEMENTS AND SESSION UPDATES
            	game.achievementManager.incrementCreatorAchievements();
		        game.sessionData.images_created++;
				// The session counter is saved later through this request flag.
				game.REQUEST_SAVE_SESSION = true;
			}
		});
		
		// ADD ELEMENTS TO PLACEHOLDER
		// CATEGORY LABEL
		Label categoryLabel = new Label(game.textBundle.get("menu_share_category"), atlas.get("semibold_35_dark", LabelStyle.class));

		// SHARE AND PAINT BUTTONS
		Table shareTable = new Table();
		// Each cell takes half the share button width, and the 20 units of padding between them
		// come on top of that.
		shareTable.add(shareButton).width(shareButton.getWidth()/2).padRight(10);
		shareTable.add(tb).width(shareButton.getWidth()/2).padLeft(10);

		// ADD TO TOTAL VIEW
		placeholder.add(categoryLabel);
		placeholder.row();
		placeholder.add(possibleCategories).width(1080f).expand().pad(30);
		placeholder.row();
		placeholder.add(shareTable).size(shareButton.getWidth(), shareButton.getHeight()).bottom();
		placeholder.row();
        view.add(placeholder).expand().top().left().width(1080f);


		// ADD ACTORS
		game.stage.addActor(view);
		game.stage.addActor(game.topBar);
        game.stage.addActor(game.achievementPopUp);

		game.topBar.setNavigationBar(0, 0, 1);
		
		// BACK BUTTON
		game.topBar.homeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// RESET SCREEN
				game.stage.clear();
				game.stage2.clear();
				game.setScreen(game.mainScreen);
				game.topBar.setStatusBar(6);
				dispose();
			}
		});
		game.topBar.putHomeActions();

		// SHARE PANE INITIALIZE
		Label shareLabel = new Label(game.textBundle.get("menu_share_title"), atlas.get("semibold_45_dark", LabelStyle.class));
		Label shareTextLabel = new Label(game.textBundle.get("menu_share_text"), atlas.get("medium_35_dark", LabelStyle.class));
		shareLabel.setWrap(true);
		shareLabel.setAlignment(Align.center);
		shareTextLabel.setWrap(true);
		shareTextLabel.setAlignment(Align.center);

		// EDITOR BUTTON
		TextButtonStyle editorButtonStyle = new TextButtonStyle();
		editorButtonStyle.font = atlas.getFont("medium_35");
		editorButtonStyle.fontColor = atlas.getColor("dark-color");	
		editorButtonStyle.up = atlas.getDrawable("button_medium_cyan"); 
		editorButtonStyle.down = atlas.getDrawable("button_medium_cyan_down"); 
		// OK BUTTON
		TextButtonStyle okButtonStyle = new TextButtonStyle();
		okButtonStyle.font = atlas.getFont("medium_35");
		okButtonStyle.fontColor = atlas.getColor("dark-color");	
		okButtonStyle.up = atlas.getDrawable("button_medium_purple"); 
		okButtonStyle.down = atlas.getDrawable("button_medium_purple_down"); 
		// BUTTONS
		Button editorButton = new TextButton("Ok", okButtonStyle);
		Button okButton = new TextButton(game.textBundle.get("menu_share_create"), editorButtonStyle);
		
		// BUTTON LISTENERS
		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// BUTTON CLICK SOUND
				game.sfxManager.click();
				game.stage.clear();
				game.stage2.clear();
				// SHOW EDITOR SCREEN
				game.setScreen(new EditorScreen(game));
				dispose();
			}
		});
		
		// OK BUTTON
		editorButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// BUTTON CLICK SOUND
				game.sfxManager.click();
				game.stage.clear();
				game.stage2.clear();
				// SHOW CUSTOMIZER SCREEN
				game.setScreen(new CustomizerScreen(game, atlas, null, collapsedUI, imageInfo, totalPixels));
				dispose();
			}
		});
		
		// ADD COMPONENTS TO THE SHARE PANE
		sharePane.add(shareLabel).width(918).expand().center().colspan(4);
		sharePane.row();
		sharePane.add(shareTextLabel).width(918).expand().center().colspan(4).pad(30);
		sharePane.row();
		sharePane.add(okButton).colspan(2).right().padRight(15).padTop(30).padBottom(30);
		sharePane.add(editorButton).colspan(2).left().padLeft(15);
		sharePane.row();
	}

	@Override
	public void render(float delta) {
		// STEP THE WORLD & DRAW THE OBJECTS
		game.stage.act(delta);
		// Only game.stage is stepped and drawn; stage2 is cleared by the listeners but not
		// rendered here.
		game.stage.draw();
		
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		// Delegates unchanged to the base screen.
		return super.zoom(initialDistance, distance);
	}

	@Override
	public void dispose() {
		// Releases only the preview texture; the callers clear the stages before this runs.
		texture.dispose();
	}

}
