/*
 * Lets the player decorate a finished colored image with image and text stickers, then capture,
 * save or share the result. The constructor builds the whole scene: a bottom panel with a stickers
 * tab and a fonts tab, four dim overlays around a square capture area, and a share pane. Drag
 * listeners on every placed sticker slide the panel away, test the sticker against the overlay
 * rectangles, and either snap it back or delete it. The top bar's ok and back buttons switch
 * between editing and sharing by re-registering each other's listeners. takeScreenshot writes the
 * watermarked square to a local PNG; saveImage copies that file out and each share intent reads it
 * through mediaPath.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.UI.stickers.ImageSticker;
import com.zalmetec.pixelart.UI.stickers.StickerThumbnail;
import com.zalmetec.pixelart.UI.stickers.TextSticker;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.ads.callbacks.AdLoadedCallback;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.data.StickerObject;
import com.zalmetec.pixelart.gameUI.ColorButton;
import com.zalmetec.pixelart.gameUI.Palette;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.PermissionsCallback;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.popups.TutorialPopUp;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.utils.PixmapUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class CustomizerScreen extends PixelArtScreen {

	/**
	 * Starts at 600 and drops to 400 on small screens; the constructor uses it only to size and
	 * place the cached image when no colored image is passed in.
	 */
	private int PANE_HEIGHT = 600;
	private PixelArtGame game;

	/**
	 * Drawn by render with the game camera before either stage, so every stage actor covers it;
	 * may be null, in which case the cached PNG is added to the stage instead.
	 */
	private Image coloredImage;

	private TabbedBar tabbedBar;
	private Table stickersTable = new Table();
	private Button removeButton;
	private ScrollPane stickersPane;

	/**
	 * Shared by every sticker's listeners: set while the dragged sticker's central area overlaps
	 * any of the four bounds, and read on touchUp to decide whether the sticker must swing back.
	 */
	private boolean wasOutside = false;

	/**
	 * Holds exactly one of stickersPane or fontTable; each tab click clears it before adding the
	 * other.
	 */
	private Table placeholder = new Table();
	private Table fontTable = new Table();
	/**
	 * Bottom panel that slides to -STICKERPANE_HEIGHT during drags and mode changes; its content
	 * is swapped between the tab layout and sharePane.
	 */
	private Table view = new Table();
	private Table sharePane = new Table();

	/**
	 * Scratch rectangle rebuilt on every drag event as the central half of the dragged sticker, in
	 * stage coordinates.
	 */
	protected Rectangle stickerArea = new Rectangle();
	/**
	 * Full-width strip near the bottom edge; with the 90-high remove button it spans stage y from
	 * -90 to 60.
	 */
	private Rectangle removeArea = new Rectangle();
	/**
	 * The square capture region, placed at x = gapSize and y = gapOffset - 5 with side areaSize.
	 */
	protected Rectangle area = new Rectangle();

	/**
	 * Last position at which the dragged sticker was fully inside the frame, used as the
	 * swing-back target on release.
	 */
	protected float tempX, tempY;

	private ArrayList<ColorButton> colorButtons;

	private ArrayList<StickerThumbnail> thumbnailList = new ArrayList<StickerThumbnail>();
	private ArrayList<ImageSticker> stickersList = new ArrayList<ImageSticker>();
	private ArrayList<TextSticker> textsList = new ArrayList<TextSticker>();
	/**
	 * Every texture this screen creates goes here so dispose can free it.
	 */
	private ArrayList<Texture> disposableTextures = new ArrayList<Texture>();

	private int TABBEDBAR_HEIGHT = 120;

	/**
	 * Reused for localToStageCoordinates so drag events allocate no vector.
	 */
	private Vector2 vec = new Vector2();
	/**
	 * 450 or 700; also the distance the panel slides down and the base offset for the capture
	 * square.
	 */
	private int STICKERPANE_HEIGHT = 0;

	/**
	 * The label that keyTyped, keyBack and palette clicks act on; it changes when a text sticker
	 * is created or touched.
	 */
	private Label currentLabel;

	/**
	 * False until the first Instagram or Facebook share; that first share alone plays the coin and
	 * pixel reward.
	 */
	private boolean shared = false;
	/**
	 * Absolute path of the local output.png, refreshed by takeScreenshot just before every share
	 * intent reads it.
	 */
	private String mediaPath;

	/**
	 * Makes dispose run its body at most once.
	 */
	private boolean DISPOSED;

	private Skin atlas;
	/**
	 * Skin for popups and toasts, fetched from the asset manager instead of the atlas passed in.
	 */
	Skin UIatlas;

	public CustomizerScreen(final PixelArtGame game, final Skin atlas, Image coloredImage,
			boolean smallScreen, final ImageInfo imageInfo, final int totalPixels) {

		this.coloredImage = coloredImage;
		this.game = game;
		this.atlas = atlas;
		this.UIatlas = game.assetManager.get("atlas/ui.json", Skin.class);

		if(smallScreen) PANE_HEIGHT = 400;

		// The 140 is subtracted from the band above the pane before capping at 1080 and taking 80
		// percent; with SCREEN_HEIGHT 1920 and PANE_HEIGHT 600 the band is 1180, capped to 1080,
		// giving 864.
		final float coloredImageSize = Math.min(Params.SCREEN_HEIGHT - PANE_HEIGHT - 140, 1080) * 0.8f;
		// With no image passed in, the cached render is shown as a stage actor; 540 is half the
		// 1080 stage width. With size 864 the offset is 432, so x = 108 and y = 600 + 590 - 432 =
		// 758 for a 1920 high stage.
		if(coloredImage == null){
			Texture t = new Texture(Gdx.files.local("imagecache/cache.png"));
			disposableTextures.add(t);
			Image cachedIMG = new Image(new SpriteDrawable(new Sprite(t)));
			cachedIMG.setSize(coloredImageSize, coloredImageSize);
			float cachedIMGOffset = coloredImageSize / 2f;
			cachedIMG.setPosition(540 - cachedIMGOffset, PANE_HEIGHT + (Params.SCREEN_HEIGHT - PANE_HEIGHT - 140)/2 - cachedIMGOffset);
			game.stage.addActor(cachedIMG);
		}

		STICKERPANE_HEIGHT = smallScreen ? 450 : 700;

		tabbedBar = new TabbedBar(atlas);
		tabbedBar.setSize(1080, TABBEDBAR_HEIGHT);
		tabbedBar.setBackground(atlas.getDrawable("462"));
		tabbedBar.addTab("Stickers");
		tabbedBar.addTab(game.textBundle.get("menu_share_textsticker"));

		// Tab 0 shows the sticker grid and tab 1 the font table; placeholder is cleared first so
		// it never holds both.
		tabbedBar.getTabsList().get(0).addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				placeholder.clear();
				placeholder.add(stickersPane);
			}
		});
		tabbedBar.getTabsList().get(1).addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				placeholder.clear();
				placeholder.add(fontTable);
			}
		});

		// Tabs must be added before build; after it, each tab gets a second listener that only
		// marks it active.
		tabbedBar.build();

		final ArrayList<TabbedBar.Tab> tabsList = tabbedBar.getTabsList();
		for(int i = 0; i < tabsList.size(); i++){
			final int finalI = i;
			tabsList.get(i).addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					tabbedBar.setActiveTab(finalI);
				}
			});
		}


		view.setBackground(atlas.getDrawable("background"));
		view.setBounds(0, 0, 1080, STICKERPANE_HEIGHT);

		view.add(tabbedBar)
				.width(1080)
				.height(120)
				.top();
		view.row();

		view.setTransform(true);

		removeButton = new Button(atlas.getDrawable("remove"));
		removeButton.setColor(Color.BLACK);
		removeButton.setSize(80, 90);
		// Starts hidden below the stage at x = 500 and y = -(90 + 50) = -140; collapseView raises
		// it to y = 50 during a drag.
		removeButton.setPosition(540 - removeButton.getWidth()/2f, -(removeButton.getHeight() + 50));
		removeButton.setOrigin(Align.center);
		removeButton.setTransform(true);

		removeArea.set(0, - removeButton.getHeight(), 1080, 150);


		// Loads every category 1 sticker PNG with linear filtering and registers its texture for
		// disposal before making a thumbnail for it.
		final ArrayList<StickerObject> stickers = game.stickersCollection.getStickersForCategory(1);
		for(int i = 0; i < stickers.size(); i++){
			FileHandle stickerFile = Gdx.files.internal("stickers/"+stickers.get(i).getFile()+".png");
			Texture stickerTexture = new Texture(stickerFile);
			stickerTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			disposableTextures.add(stickerTexture);

			final StickerThumbnail thumbnail = new StickerThumbnail(new SpriteDrawable(new Sprite(stickerTexture)));
			// Each tap spawns a new sticker that shares the thumbnail's drawable. It starts 300
			// square at x = 390, y = H/2 - 300, then over 0.1s fades in and rises 150, ending
			// centred at (540, H/2).
			thumbnail.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {

					ImageSticker newSticker = new ImageSticker(thumbnail.getDrawable());
					stickersCounter++;
					final float startSize = 300;
					newSticker.setSize(startSize, startSize);
					newSticker.setPosition(540 - startSize/2f, Params.SCREEN_HEIGHT/2 - startSize);

					newSticker.addAction(
							parallel(
									alpha(0f),
									fadeIn(0.1f),
									moveBy(0, startSize/2f, 0.1f)
							)
					);

					// Kept in stickersList so the share step can disable its touch, and given the
					// drag listeners that handle moving and deleting it.
					stickersList.add(newSticker);
					game.stage.addActor(newSticker);
					addListeners(newSticker);
					game.sfxManager.sticker();

				}
			});
			thumbnailList.add(thumbnail);
		}

		// A row starts before indices 0, 4, 8 and so on, so ten thumbnails give rows of 4, 4 and
		// 2; each 200 cell plus 35 padding per side is 270 wide, and four of them fill exactly
		// 1080.
		for(int i = 0; i < thumbnailList.size(); i++){
			if(i % 4 == 0){
				stickersTable.row();
			}
			stickersTable.add(thumbnailList.get(i))
					.size(200, 200)
					.pad(35);
		}
		stickersPane = new ScrollPane(stickersTable);

		// Full-screen dim layer shown behind a text sticker while it is edited; it begins fully
		// transparent and newTextSticker fades it in.
		backgroundImage = new Image(atlas.getDrawable("background_transparent"));
		okButton = new Button(atlas.getDrawable("color_ok"));
		okButton.setSize(84, 60);
		// Top-right placement: x = 1080 - 84 - 42 = 954, y = SCREEN_HEIGHT - 60 - 55.
		okButton.setPosition(1080 - okButton.getWidth() - 42, Params.SCREEN_HEIGHT - okButton.getHeight() - 55);

		backgroundImage.setBounds(0, 0, 1080, Params.SCREEN_HEIGHT);
		backgroundImage.addAction(alpha(0));

		// Ten text colors; the listener loop below expects Palette to have filled colorButtons
		// with one button per entry, in this order.
		final ArrayList<Color> colors = new ArrayList<Color>();
		colors.add(Color.BLACK);
		colors.add(Color.valueOf("#ff5252"));
		colors.add(Color.valueOf("#e91e63"));
		colors.add(Color.valueOf("#9c27b0"));
		colors.add(Color.valueOf("#448aff"));
		colors.add(Color.valueOf("#00bcd4"));
		colors.add(Color.valueOf("#8bc34a"));
		colors.add(Color.valueOf("#ffc107"));
		colors.add(Color.valueOf("#f57c00"));
		colors.add(Color.valueOf("#795548"));

		colorButtons = new ArrayList<ColorButton>();
		final Palette palette = new Palette(atlas, colorButtons, colors, false);
		palette.setActiveColorZoom(0);
		// Matches the zoomed palette entry 0, which is black.
		currentColor = Color.BLACK;

		for(int i = 0; i < colors.size(); i++){
			final int finalI = i;
			// A color tap zooms its palette button, stores the color, tints the three font
			// previews, and recolors the label being edited, if one exists.
			colorButtons.get(i).addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					palette.setActiveColorZoom(finalI);
					currentColor = colors.get(finalI);
					textSticker1.getStyle().fontColor = currentColor;
					textSticker2.getStyle().fontColor = currentColor;
					textSticker3.getStyle().fontColor = currentColor;
					if(currentLabel != null) {
						currentLabel.getStyle().fontColor = currentColor;
					}
				}
			});
		}

		// Each generator makes one font and is disposed right after; the fonts themselves live
		// until dispose. font1 and font3 share the 60 px parameters and font2 is 100 px.
		FreeTypeFontGenerator generator1 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Lora.ttf"));
		FreeTypeFontGenerator generator2 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/JustAnotherHand.ttf"));
		FreeTypeFontGenerator generator3 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/RobotoBlack.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter1 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter1.minFilter = Texture.TextureFilter.Linear;
		parameter1.magFilter = Texture.TextureFilter.Linear;
		parameter1.size = 60;

		FreeTypeFontGenerator.FreeTypeFontParameter parameter2 = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter2.minFilter = Texture.TextureFilter.Linear;
		parameter2.magFilter = Texture.TextureFilter.Linear;
		parameter2.size = 100;

		font1 = generator1.generateFont(parameter1);
		generator1.dispose();
		font2 = generator2.generateFont(parameter2);
		generator2.dispose();
		font3 = generator3.generateFont(parameter1);
		generator3.dispose();

		// Static previews, one per font; tapping a preview creates a new editable sticker in that
		// font through newTextSticker.
		textSticker1 = new TextSticker(font1, "PixelBook", true);
		textSticker2 = new TextSticker(font2, "PixelBook", true);
		textSticker3 = new TextSticker(font3, "PixelBook", true);

		textSticker1.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newTextSticker(font1);
			}
		});
		textSticker2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newTextSticker(font2);
			}
		});
		textSticker3.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newTextSticker(font3);
			}
		});

		// The palette row spans all three preview columns, with the previews on the row below.
		fontTable.add(new ScrollPane(palette)).colspan(3).padBottom(48);
		fontTable.row();
		fontTable.add(textSticker1);
		fontTable.add(textSticker2).padTop(-10);
		fontTable.add(textSticker3);

		view.add(placeholder).expand().top().left().width(1080);
		placeholder.add(stickersPane);

		game.stage.addActor(removeButton);
		game.stage.addActor(view);

		// The top bar is re-added to this stage and switched to its editing layout before the
		// continue listeners are attached.
		game.stage.addActor(game.topBar);
		game.topBar.setNavigationBar(5, 0, 3);
		game.topBar.setWhiteBackground(false);

		addContinueListeners();

		final ImageButton save = new ImageButton(atlas.getDrawable("save"), atlas.getDrawable("save_down"));
		final ImageButton instagram = new ImageButton(atlas.getDrawable("instagram"), atlas.getDrawable("instagram_down"));
		final ImageButton facebook = new ImageButton(atlas.getDrawable("facebook"), atlas.getDrawable("facebook_down"));
		final ImageButton other = new ImageButton(atlas.getDrawable("share"), atlas.getDrawable("share_down"));

		// Four gray layers darken everything outside the capture square; each fades from 0 to 0.75
		// alpha over 0.5s.
		backgroundLeft = new Image(atlas.getDrawable("gray_background"));
		backgroundRight = new Image(atlas.getDrawable("gray_background"));
		backgroundTop = new Image(atlas.getDrawable("gray_background"));
		backgroundBottom = new Image(atlas.getDrawable("gray_background"));

		backgroundLeft.addAction(sequence(alpha(0f), alpha(0.75f, 0.5f)));
		backgroundRight.addAction(sequence(alpha(0f), alpha(0.75f, 0.5f)));
		backgroundTop.addAction(sequence(alpha(0f), alpha(0.75f, 0.5f)));
		backgroundBottom.addAction(sequence(alpha(0f), alpha(0.75f, 0.5f)));

		// Side of the capture square and its placement. With SCREEN_HEIGHT 1920 and pane 700:
		// areaSize = min(1080, 1080) = 1080, gapSize 0, gapOffset = max(50, 700 + 0) = 700. With
		// pane 450 the band is 1330, so areaSize stays 1080 and gapOffset = 450 + 125 = 575.
		areaSize = Math.min(1080, Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140);
		int gapSize = (1080 - areaSize) / 2;
		int gapOffset = Math.max(50, STICKERPANE_HEIGHT + (Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140 - areaSize)/2);

		// When the square, its offset and the 140 add up to SCREEN_HEIGHT times the viewport's
		// height-to-width quotient, the square is shrunk by 50 and the minimum offset drops to 25;
		// for instance areaSize 1030 gives gapSize 25.
		if(areaSize + gapOffset + 140 == Params.SCREEN_HEIGHT * (game.hudViewport.getScreenHeight() / game.hudViewport.getScreenWidth())){
			areaSize = Math.min(1080, Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140) - 50;
			gapSize = (1080 - areaSize) / 2;
			gapOffset = Math.max(25, STICKERPANE_HEIGHT + (Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140 - areaSize)/2);
		}

		// The four bounds cover everything outside the square: top from areaSize + gapOffset up to
		// the stage top, bottom from 0 to gapOffset, and side strips gapSize wide beside it. With
		// areaSize 1080 and gapOffset 700, top starts at 1780 and is 140 high, and both side
		// strips have zero width.
		topBound = new Rectangle(0, areaSize + gapOffset, 1080, Params.SCREEN_HEIGHT - (areaSize + gapOffset));
		bottomBound = new Rectangle(0, 0, 1080, gapOffset);
		leftBound = new Rectangle(0, gapOffset - 5, gapSize, Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140);
		rightBound = new Rectangle(1080 - gapSize, gapOffset - 5, gapSize, Params.SCREEN_HEIGHT - STICKERPANE_HEIGHT - 140);

		backgroundTop.setBounds(topBound.x, topBound.y, topBound.width, topBound.height);
		backgroundBottom.setBounds(bottomBound.x, bottomBound.y, bottomBound.width, bottomBound.height);
		backgroundLeft.setBounds(leftBound.x, leftBound.y, leftBound.width, leftBound.height);
		backgroundRight.setBounds(rightBound.x, rightBound.y, rightBound.width, rightBound.height);

		area.set(leftBound.x + gapSize, leftBound.y, areaSize, areaSize);

		game.stage.addActor(backgroundTop);
		game.stage.addActor(backgroundBottom);
		game.stage.addActor(backgroundLeft);
		game.stage.addActor(backgroundRight);

		// Save flow: if permission is granted, save at once. After an earlier denial, ask the
		// platform whether to explain first; the explanation dialog requests permission, otherwise
		// the dialog offers the settings screen. On a first denial, request directly. A later
		// grant saves after 0.5s; a denial bumps the denied counter and shows a toast.
		save.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.permissionsInterface.isPermissionGranted(new PermissionsCallback() {
					@Override
					public void onPermissionGranted(boolean isGranted) {
						if(isGranted){
							saveImage();
						}else{
							if(game.userData.deniedPermissionCounter > 0){
								game.permissionsInterface.shouldShowPopUp(new PermissionsCallback() {
									@Override
									public void shouldShowPopUp(boolean permission) {
										if(permission){
											// Dialog creation and stage changes are posted so they
											// run on the render thread, where scene2d actors are
											// updated.
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													final DialogPopUp dialog = new DialogPopUp(game, UIatlas, game.textBundle.get("menu_permission_title"), game.textBundle.get("menu_permission_savetext"), new DialogPopUp.Callback() {
														@Override
														public void onAction() {
															game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
																@Override
																public void onPermissionGranted(boolean permission) {
																	if(permission){
																		Timer.schedule(new Timer.Task() {
																			@Override
																			public void run() {
																				saveImage();
																			}
																		}, 0.5f);
																	}else{
																		Gdx.app.postRunnable(new Runnable() {
																			@Override
																			public void run() {
																				game.userData.deniedPermissionCounter++;
																				game.REQUEST_SAVE_USERDATA = true;
																				final Toast toast = new Toast(game.textBundle.get("menu_permission_denied"), UIatlas, Toast.SOLID);
																				game.stage.addActor(toast);
																				toast.show();
																			}
																		});
																	}
																}
															});
														}

														@Override
														public void onCancel() {

														}
													});
													Window window = dialog.window;
													window.setPosition(540 - window.getWidth()/2f, Params.SCREEN_HEIGHT/2 - window.getHeight()/2f);

													game.stage.addActor(dialog.stageBackground);
													game.stage.addActor(window);
													dialog.show();
													game.sfxManager.popup();
													// While the dialog is open, the back key closes it
													// and then clears its own handler.
													game.backButtonAction = new Runnable() {
														@Override
														public void run() {
															dialog.close();
															game.backButtonAction = null;
														}
													};
												}
											});

										}else{
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													final DialogPopUp dialog = new DialogPopUp(game, UIatlas, game.textBundle.get("menu_permission_storage_title"), game.textBundle.get("menu_permission_storage_text"), new DialogPopUp.Callback() {
														@Override
														public void onAction() {
															game.permissionsInterface.goToSettingsScreen();
														}

														@Override
														public void onCancel() {

														}
													});
													Window window = dialog.window;
													window.setPosition(540 - window.getWidth()/2f, Params.SCREEN_HEIGHT/2 - window.getHeight()/2f);

													game.stage.addActor(dialog.stageBackground);
													game.stage.addActor(window);
													dialog.show();
													game.sfxManager.popup();
													game.backButtonAction = new Runnable() {
														@Override
														public void run() {
															dialog.close();
															game.backButtonAction = null;
														}
													};
												}
											});
										}
									}
								});
							}else{
								game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
									@Override
									public void onPermissionGranted(boolean permission) {
										if(permission){
											Timer.schedule(new Timer.Task() {
												@Override
												public void run() {
													saveImage();
												}
											}, 0.5f);
										}else{
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													game.userData.deniedPermissionCounter++;
													game.REQUEST_SAVE_USERDATA = true;
													final Toast toast = new Toast(game.textBundle.get("menu_permission_denied"), UIatlas, Toast.SOLID);
													game.stage.addActor(toast);
													toast.show();
												}
											});
										}
									}
								});
							}
						}
					}
				});
			}
		});

		// First share: the home button fades, and the coin and pixel counters are placed invisible
		// at the top bar's height with old actions cleared. The screenshot is taken before any
		// animation so the counters are not in it. The coins reward lands after 0.5s, and the
		// intent opens after the 1.9s sequence ends and the counters are removed.
		instagram.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!shared){
					game.topBar.homeButton.addAction(fadeOut(0.2f));
					game.topBar.coins.setY(game.topBar.getY());
					game.topBar.coins.getColor().a = 0;
					game.topBar.pixels.setY(game.topBar.getY());
					game.topBar.pixels.getColor().a = 0;
					game.stage.addActor(game.topBar.coins);
					game.stage.addActor(game.topBar.pixels);
					game.topBar.coins.clearActions();
					game.topBar.pixels.clearActions();

					takeScreenshot();

					game.topBar.coins.addAction(
							sequence(
									fadeIn(0.3f),
									delay(0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											game.topBar.updateCoins(game.SHARE_IMAGE_COINS);
											game.topBar.updatePixels(10);
											game.userData.increaseCoins(game.SHARE_IMAGE_COINS);
											game.userData.increasePixels(10);
											game.sessionData.coins_earned += game.SHARE_IMAGE_COINS;
											game.REQUEST_SAVE_SESSION = true;
										}
									}),
									delay(1.2f),
									fadeOut(0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											game.topBar.homeButton.addAction(fadeIn(0.2f));
											game.topBar.coins.getParent().removeActor(game.topBar.coins);
											game.topBar.pixels.getParent().removeActor(game.topBar.pixels);
											game.intentInterface.instagramIntent(mediaPath, game.textBundle.get("menu_share_shareon") + " Instagram");
										}
									}))
					);

					// 0.3 + 1.4 + 0.2 = 1.9s, the same length as the coins sequence, so both
					// counters fade out together.
					game.topBar.pixels.addAction(
							sequence(
									fadeIn(0.3f),
									delay(1.4f),
									fadeOut(0.2f)
							));


					// Later shares skip the reward and go straight to a fresh screenshot and the
					// intent.
					shared = true;
				}else{
					takeScreenshot();
					game.intentInterface.instagramIntent(mediaPath, game.textBundle.get("menu_share_shareon") + " Instagram");
				}
				// Every share, rewarded or not, bumps the persistent and session share counters
				// and logs the sticker count and image details.
				game.userData.sharedImagesCounter++;
				game.REQUEST_SAVE_USERDATA = true;
				game.sessionData.shared_images_instagram++;
				game.eventLogger.imageShared(stickersCounter, "instagram", imageInfo.getPixels(), imageInfo.getCategory(), imageInfo.getFile(), totalPixels, game.userData.sharedImagesCounter);
			}
		});

		// Same reward and timing as the Instagram share; the Facebook intent also takes a callback
		// that shows an error toast.
		facebook.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!shared){
					game.topBar.homeButton.addAction(fadeOut(0.2f));
					game.topBar.coins.setY(game.topBar.getY());
					game.topBar.coins.getColor().a = 0;
					game.topBar.pixels.setY(game.topBar.getY());
					game.topBar.pixels.getColor().a = 0;
					game.stage.addActor(game.topBar.coins);
					game.stage.addActor(game.topBar.pixels);
					game.topBar.coins.clearActions();
					game.topBar.pixels.clearActions();

					takeScreenshot();

					game.topBar.coins.addAction(
							sequence(
									fadeIn(0.3f),
									delay(0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											game.topBar.updateCoins(game.SHARE_IMAGE_COINS);
											game.topBar.updatePixels(10);
											game.userData.increaseCoins(game.SHARE_IMAGE_COINS);
											game.userData.increasePixels(10);
											game.sessionData.coins_earned += game.SHARE_IMAGE_COINS;
											game.REQUEST_SAVE_SESSION = true;
										}
									}),
									delay(1.2f),
									fadeOut(0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											game.topBar.homeButton.addAction(fadeIn(0.2f));
											game.topBar.coins.getParent().removeActor(game.topBar.coins);
											game.topBar.pixels.getParent().removeActor(game.topBar.pixels);
											game.intentInterface.facebookIntent(mediaPath, new Callback() {
												@Override
												public void onError() {
													final Toast toast = new Toast(game.textBundle.get("menu_share_facebookerror"), UIatlas, Toast.SOLID);
													game.stage.addActor(toast);
													toast.show();
												}
											});
										}
									}))
					);

					game.topBar.pixels.addAction(
							sequence(
									fadeIn(0.3f),
									delay(1.4f),
									fadeOut(0.2f)
							));


					shared = true;
				}else{
					takeScreenshot();
					game.intentInterface.facebookIntent(mediaPath, new Callback() {
						@Override
						public void onError() {
							final Toast toast = new Toast(game.textBundle.get("menu_share_facebookerror"), UIatlas, Toast.SOLID);
							game.stage.addActor(toast);
							toast.show();
						}
					});
				}
				game.userData.sharedImagesCounter++;
				game.REQUEST_SAVE_USERDATA = true;
				game.sessionData.shared_images_fb++;
				game.eventLogger.imageShared(stickersCounter, "facebook", imageInfo.getPixels(), imageInfo.getCategory(), imageInfo.getFile(), totalPixels, game.userData.sharedImagesCounter);
			}
		});

		// The generic share never pays a reward or sets shared; it always captures and opens the
		// system share intent at once.
		other.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				takeScreenshot();
				game.intentInterface.shareIntent(mediaPath, game.textBundle.get("menu_share_shareon"));
				game.userData.sharedImagesCounter++;
				game.REQUEST_SAVE_USERDATA = true;
				game.sessionData.shared_images_other++;
				game.eventLogger.imageShared(stickersCounter, "other", imageInfo.getPixels(), imageInfo.getCategory(), imageInfo.getFile(), totalPixels, game.userData.sharedImagesCounter);
			}
		});

		// Hashtag text spanning all four columns above the save and share buttons.
		progressLabel = new Label(game.textBundle.get("menu_share_hashtag"), atlas.get("medium_35_dark", Label.LabelStyle.class));

		sharePane.add(progressLabel).expand().center().colspan(4);
		sharePane.row();
		sharePane.add(save).pad(40);
		sharePane.add(instagram).pad(40);
		sharePane.add(facebook).pad(40);
		sharePane.add(other).pad(40);

		// Sets the stacking of the overlays, remove button, panel and top bar over everything
		// added so far.
		updateZIndex();

		// Shown until the player takes the tutorial's action; cancelling leaves the flag unset, so
		// it appears again next time.
		if(!game.userData.TUTORIAL_STICKERS_SHOWN){
			final TutorialPopUp popUp = new TutorialPopUp(UIatlas, 3, game.textBundle, new TutorialPopUp.Callback() {
				@Override
				public void onAction() {
					game.userData.TUTORIAL_STICKERS_SHOWN = true;
					game.REQUEST_SAVE_USERDATA = true;
				}

				@Override
				public void onCancel() {

				}
			});
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Window window = popUp.getWindow();
					window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth()/2f, game.hudCamera.viewportHeight / 2 - window.getHeight()/2f);
					game.stage.addActor(window);
					popUp.show();
				}
			});
		}

		game.eventLogger.sendScreen(117);
		game.stage.addActor(game.achievementPopUp);

	}

	/**
	 * Counts image and text stickers created; only an image sticker's removal decrements it. The
	 * value goes into every share event.
	 */
	private int stickersCounter = 0;
	/**
	 * Shows the keyboard, dims the screen and adds the ok button, then places a sticker in edit
	 * mode at x = 270 with width 540, centred on 540, at three quarters of the stage height.
	 * currentLabel is pointed at it so typing edits it. The ok listener removes itself on its
	 * first click, then hides the keyboard and fades the dim layer. After the fade the sticker
	 * switches to sticker mode and gets its drag listeners, the current color and a touch listener
	 * that selects it for editing.
	 */
	private void newTextSticker(BitmapFont font){
		stickersCounter++;
		Gdx.input.setOnscreenKeyboardVisible(true);
		backgroundImage.addAction(fadeIn(0.3f));
		game.stage.addActor(backgroundImage);
		game.stage.addActor(okButton);
		final TextSticker textSticker = new TextSticker(font, "PixelBook");
		textSticker.setEditMode();
		currentLabel = textSticker.getLabel();
		textSticker.setPosition(270, Params.SCREEN_HEIGHT / 4 * 3);
		textSticker.setWidth(540);
		textsList.add(textSticker);
		game.stage.addActor(textSticker);

		okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				okButton.removeListener(this);
				game.sfxManager.click();
				Gdx.input.setOnscreenKeyboardVisible(false);
				backgroundImage.addAction(sequence(
						fadeOut(0.2f),
						run(new Runnable() {
							@Override
							public void run() {
								textSticker.setStickerMode();
								addListeners(textSticker);
								currentLabel.getStyle().fontColor = currentColor;
								textSticker.addListener(new ClickListener(){
									@Override
									public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
										// Touching another text sticker redirects typing and
										// palette colors to it; the scale dip of 0.2 and back
										// takes 0.2s in total.
										if(currentLabel != textSticker.getLabel()){
											currentLabel = textSticker.getLabel();
											textSticker.addAction(sequence(scaleBy(-0.2f, -0.2f, 0.1f), scaleBy(0.2f, 0.2f, 0.1f)));
										}
										return super.touchDown(event, x, y, pointer, button);
									}
								});
								if(okButton != null && okButton.getParent() != null){
									backgroundImage.getParent().removeActor(backgroundImage);
								}
								if(okButton != null && okButton.getParent() != null){
									okButton.getParent().removeActor(okButton);
								}
							}
						})
				));
			}
		});

	}

	/**
	 * Delegates unchanged to PixelArtScreen.
	 */
	@Override
	public boolean zoom(float initialDistance, float distance) {
		return super.zoom(initialDistance, distance);
	}

	/**
	 * Drag handling for image stickers. touchDown raises the sticker and records its start
	 * position. touchDragged slides the panel away and classifies where the sticker's central half
	 * lies. touchUp deletes, swings back or leaves the sticker, then always restores the panel.
	 */
	private void addListeners(final ImageSticker newSticker){

		newSticker.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// An index past the child count puts the sticker on top; updateZIndex then lifts
				// the overlays, panel and top bar back above it.
				newSticker.setZIndex(Integer.MAX_VALUE);
				updateZIndex();
				tempX = newSticker.getX();
				tempY = newSticker.getY();
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Released over the remove area: the sticker shrinks to zero over 0.3s, then the
				// counter drops, the shared flags reset and the panel and remove button return.
				if(newSticker.isInsideRemoveArea){

					newSticker.addAction(
							sequence(
								scaleTo(0, 0, 0.3f),
								run(new Runnable() {
									@Override
									public void run() {
										stickersCounter--;
										wasOutside = false;
										view.addAction(moveTo(0, 0, 0.3f));
										removeButton.addAction(scaleTo(1, 1, 0.3f));
										removeButton.addAction(color(Color.BLACK, 0.2f));
										removeButton.addAction(moveTo(removeButton.getX(), - (removeButton.getHeight() + 50), 0.3f));
									}
								})
							)
					);

				}

				// Released outside the frame but not over the remove area: it swings back to the
				// last inside position over 0.5s.
				if(!newSticker.isInsideRemoveArea && wasOutside){
					newSticker.addAction(moveTo(tempX, tempY, 0.5f, Interpolation.swingOut));
					view.addAction(moveTo(0, 0, 0.3f));
					removeButton.addAction(moveTo(removeButton.getX(), - (removeButton.getHeight() + 50), 0.3f));
					wasOutside = false;
				}
				expandView();
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {

				// Only the first pointer drags, so a second finger does not move the sticker.
				if(pointer > 0) return;

				collapseView();

				// Stage position of the sticker's local origin, computed fresh on each drag event.
				vec.set(0, 0);
				newSticker.localToStageCoordinates(vec);

				// Central half of the scaled sticker, using scaleX for both axes; a 300 square at
				// scale 1 with origin (390, 810) gives (465, 885, 150, 150).
				stickerArea.set(
						newSticker.getWidth() * newSticker.getScaleX()*0.25f + vec.x,
						newSticker.getHeight() * newSticker.getScaleX()*0.25f + vec.y,
						newSticker.getWidth() * newSticker.getScaleX()*0.5f,
						newSticker.getHeight() * newSticker.getScaleX()*0.5f);

				if(bottomBound.overlaps(stickerArea) || leftBound.overlaps(stickerArea) || rightBound.overlaps(stickerArea) || topBound.overlaps(stickerArea)){

					wasOutside = true;

					if(bottomBound.overlaps(stickerArea)){
						if(!newSticker.isInsideBottomArea){
							newSticker.isInsideBottomArea = true;
						}

						// The remove button turns red and grows to 1.5 on entering the remove
						// area, and returns to black at scale 1 on leaving; the flag makes each
						// change fire once per crossing.
						if(removeArea.overlaps(stickerArea)){
							if(!newSticker.isInsideRemoveArea){
								removeButton.addAction(
										parallel(
												scaleTo(1.5f, 1.5f, 0.2f),
												color(Color.RED, 0.2f)
										)
								);
								newSticker.isInsideRemoveArea = true;
							}
						}else{
							if(newSticker.isInsideRemoveArea){
								removeButton.addAction(
										parallel(
												scaleTo(1, 1, 0.2f),
												color(Color.BLACK, 0.2f)
										)
								);
								newSticker.isInsideRemoveArea = false;
							}
						}
					}else{
						if(newSticker.isInsideBottomArea){
							newSticker.isInsideBottomArea = false;
						}
					}

				}else{
					// While fully inside the frame the current position becomes the swing-back
					// target, so a release outside returns to the last inside spot.
					tempX = newSticker.getX();
					tempY = newSticker.getY();
					wasOutside = false;
					newSticker.isInsideBottomArea = false;
				}
				super.touchDragged(event, x, y, pointer);
			}

		});

	}

	/**
	 * The same drag, snap-back and delete handling as for image stickers, except that removal
	 * leaves stickersCounter unchanged.
	 */
	private void addListeners(final TextSticker newSticker){

		newSticker.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,
									 float y, int pointer, int button) {
				newSticker.setZIndex(Integer.MAX_VALUE);
				updateZIndex();
				tempX = newSticker.getX();
				tempY = newSticker.getY();
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
				if(newSticker.isInsideRemoveArea){

					newSticker.addAction(
							sequence(
									scaleTo(0, 0, 0.3f),
									run(new Runnable() {
										@Override
										public void run() {
											wasOutside = false;
											view.addAction(moveTo(0, 0, 0.3f));
											removeButton.addAction(scaleTo(1, 1, 0.3f));
											removeButton.addAction(color(Color.BLACK, 0.2f));
											removeButton.addAction(moveTo(removeButton.getX(), - (removeButton.getHeight() + 50), 0.3f));
										}
									})
							)
					);

				}

				if(!newSticker.isInsideRemoveArea && wasOutside){
					newSticker.addAction(moveTo(tempX, tempY, 0.5f, Interpolation.swingOut));
					view.addAction(moveTo(0, 0, 0.3f));
					removeButton.addAction(moveTo(removeButton.getX(), - (removeButton.getHeight() + 50), 0.3f));
					wasOutside = false;
				}
				expandView();
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {

				if(pointer > 0) return;

				collapseView();

				vec.set(0, 0);
				newSticker.localToStageCoordinates(vec);

				stickerArea.set(
						newSticker.getWidth() * newSticker.getScaleX()*0.25f + vec.x,
						newSticker.getHeight() * newSticker.getScaleX()*0.25f + vec.y,
						newSticker.getWidth() * newSticker.getScaleX()*0.5f,
						newSticker.getHeight() * newSticker.getScaleX()*0.5f);

				if(bottomBound.overlaps(stickerArea) || leftBound.overlaps(stickerArea) || rightBound.overlaps(stickerArea) || topBound.overlaps(stickerArea)){

					wasOutside = true;

					if(bottomBound.overlaps(stickerArea)){
						if(!newSticker.isInsideBottomArea){
							newSticker.isInsideBottomArea = true;
						}

						if(removeArea.overlaps(stickerArea)){
							if(!newSticker.isInsideRemoveArea){
								removeButton.addAction(
										parallel(
												scaleTo(1.5f, 1.5f, 0.2f),
												color(Color.RED, 0.2f)
										)
								);
								newSticker.isInsideRemoveArea = true;
							}
						}else{
							if(newSticker.isInsideRemoveArea){
								removeButton.addAction(
										parallel(
												scaleTo(1, 1, 0.2f),
												color(Color.BLACK, 0.2f)
										)
								);
								newSticker.isInsideRemoveArea = false;
							}
						}
					}else{
						if(newSticker.isInsideBottomArea){
							newSticker.isInsideBottomArea = false;
						}
					}

				}else{
					tempX = newSticker.getX();
					tempY = newSticker.getY();
					wasOutside = false;
					newSticker.isInsideBottomArea = false;
				}
				super.touchDragged(event, x, y, pointer);
			}

		});

	}

	/**
	 * Both stages act before drawing. The colored image is drawn first with the game camera so
	 * stickers, overlays and UI cover it; stage2 draws last.
	 */
	@Override
	public void render(float delta) {

		game.stage.act(delta);
		game.stage2.act(delta);
		game.batch.setProjectionMatrix(game.gameCamera.combined);
		game.batch.begin();
		if(coloredImage != null){
			coloredImage.draw(game.batch, 1f);
		}
		game.batch.end();
		game.stage.draw();
		game.stage2.draw();

	}

	@Override
	public void keyTyped(char character) {

		// Backspace is ignored here because keyBack handles deletion.
		if(character != '\b'){
			if(currentLabel != null){
				// Appends only while the text is under 49 characters, so a label holds at most 49.
				// The first typed key replaces the placeholder: with the placeholder showing,
				// typing A yields "A".
				if(currentLabel.getText().length < 49){
					if(currentLabel.getText().toString().equals("PixelBook")){
						currentLabel.setText("");
					}
					currentLabel.setText(currentLabel.getText().toString() + character);
				}
			}
		}
	}

	@Override
	public void keyBack() {
		// With the placeholder showing, one back press clears it all; otherwise it removes the
		// last character, and empty text is left as is.
		if(currentLabel != null){
			String newText = currentLabel.getText().toString();
			if(currentLabel.getText().toString().equals("PixelBook")){
				currentLabel.setText("");
				return;
			}
			if (newText.length() > 0) {
				newText = newText.substring(0, newText.length() - 1);
				currentLabel.setText(newText);
			}
		}
	}

	private void takeScreenshot(){
		// The stage is 1080 wide, so this converts stage units to back-buffer pixels; a 720 px
		// wide buffer gives about 0.667.
		float ratio = Gdx.graphics.getBackBufferWidth() / 1080f;
		System.out.println("scale from SS will be " + ratio + " (" + Gdx.graphics.getBackBufferWidth());
		// The same file that Gdx.files.local("output.png") writes below; share intents and
		// saveImage read it from here.
		mediaPath = Gdx.files.getLocalStoragePath() + "output.png";
		System.out.println("media path output " + mediaPath);

				// GL reads count rows from the bottom, so y is the buffer height minus the scaled
				// top strip and square. With ratio 0.667, areaSize 1080 and top strip 140, the
				// square is 720 px wide, starting about 93 px below the top.
				Rectangle frameBuffer = new Rectangle(leftBound.width * ratio, Gdx.graphics.getBackBufferHeight() - topBound.getHeight() * ratio - areaSize * ratio, areaSize * ratio, areaSize * ratio);

				Pixmap pix = ScreenUtils.getFrameBufferPixmap((int)frameBuffer.x, (int)frameBuffer.y, (int)frameBuffer.width, (int)frameBuffer.height);
				new PixmapUtils().flip2(pix);

				Pixmap watermark = new Pixmap(Gdx.files.internal("watermark.png"));
				// The watermark scales with the capture, so it covers the same share of the image
				// as on a 1080 wide capture; at 720 px width the scale is about 0.667.
				float watermarkScale = pix.getWidth() / 1080f;
				Pixmap resizedWatermark = new Pixmap((int)(watermark.getWidth() * watermarkScale), (int)(watermark.getHeight() * watermarkScale), watermark.getFormat());
				resizedWatermark.drawPixmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), 0, 0, resizedWatermark.getWidth(), resizedWatermark.getHeight());

				System.out.println("watermark size: " + resizedWatermark.getWidth() + ", " + resizedWatermark.getHeight() + "(" + watermark.getWidth() * watermarkScale + ", " + watermarkScale + "," + watermark.getWidth() + ")");

				// stamp the watermark into the top-right corner of the captured area
				for(int i = 0; i < resizedWatermark.getWidth(); i++){
					// Each watermark pixel is drawn into the capture at the same offset from its
					// right edge and last rows.
					for(int j = 0; j < resizedWatermark.getHeight(); j++){
						pix.drawPixel(pix.getWidth() - resizedWatermark.getWidth() + i, pix.getHeight() - resizedWatermark.getHeight() + j, resizedWatermark.getPixel(i, j));
					}
				}

				PixmapIO.writePNG(Gdx.files.local("output.png"), pix);

				// All three pixmaps are native memory and are freed once the PNG is written.
				watermark.dispose();
				resizedWatermark.dispose();
				pix.dispose();
	}

	private void saveImage(){
		// Without external storage, only an error toast is shown.
		if(Gdx.files.isExternalStorageAvailable()){

			takeScreenshot();

			final GregorianCalendar dateCalendar = new GregorianCalendar();
			dateCalendar.setTime(new Date(System.currentTimeMillis()));

			// File name made of the year followed by two-digit month, day, hour and minute; month
			// 3, day 7, hour 9 and minute 5 become 03, 07, 09 and 05.
			final String imageCode = dateCalendar.get(Calendar.YEAR)
					+ String.format(Locale.US,"%02d" , dateCalendar.get(Calendar.MONTH)+1)
					+ String.format(Locale.US,"%02d" , dateCalendar.get(Calendar.DAY_OF_MONTH))
					+ String.format(Locale.US,"%02d" , dateCalendar.get(Calendar.HOUR_OF_DAY))
					+ String.format(Locale.US,"%02d" , dateCalendar.get(Calendar.MINUTE));


			final FileHandle rootFile = Gdx.files.external("/PixelBook/" + imageCode + ".png");
			final FileHandle localFile = Gdx.files.local("output.png");

			// A failed copy shows an error toast and returns before the media store is told about
			// the file.
			try {
				localFile.copyTo(rootFile);
			} catch (Exception e) {
				final Toast toast = new Toast(game.textBundle.get("menu_errorloading"), UIatlas, Toast.SOLID);
				game.stage.addActor(toast);
				toast.show();
				return;
			}

			game.intentInterface.toStorage(Gdx.files.getExternalStoragePath() + "PixelBook/" + imageCode + ".png");
			final Toast toast = new Toast(game.textBundle.get("menu_share_saved"), UIatlas, Toast.SOLID);
			game.stage.addActor(toast);
			toast.show();
		}else{
			final Toast toast = new Toast(game.textBundle.get("menu_errorloading"), UIatlas, Toast.SOLID);
			game.stage.addActor(toast);
			toast.show();
		}
	}

	/**
	 * Binds the given frame buffer and reads the capture square into a new RGBA pixmap through
	 * glReadPixels. It then writes the pixmap as a flipped PNG to external myscreenshot.png and
	 * returns that handle. The frame buffer is disposed here, so callers must not use it
	 * afterwards.
	 */
	public FileHandle saveFrameBuffer(FrameBuffer fbo) {
		FileHandle file =  Gdx.files.external("myscreenshot.png");
		fbo.bind();

		float ratio = Gdx.graphics.getBackBufferWidth() / 1080f;
		Rectangle frameBuffer = new Rectangle(leftBound.width * ratio, Gdx.graphics.getBackBufferHeight() - topBound.getHeight() * ratio - areaSize * ratio, areaSize * ratio, areaSize * ratio);
		Pixmap pixmap = new Pixmap((int)(frameBuffer.width), (int)(frameBuffer.height), Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		Gdx.gl.glReadPixels((int)(frameBuffer.x), (int)(frameBuffer.y), (int)frameBuffer.width, (int)frameBuffer.height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

		try {
			// The PNG encoder starts with a buffer of 1.5 bytes per pixel; finally frees it even
			// when writing fails.
			PixmapIO.PNG writer = new PixmapIO.PNG((int) ( pixmap.getWidth() * pixmap.getHeight() * 1.5f));
			try {
				writer.setFlipY(true);
				writer.write(file, pixmap);
			}
			finally {
				writer.dispose();
			}
		}
		catch (IOException e) {
			throw new GdxRuntimeException("Error writing PNG: " + file, e);
		}

		fbo.dispose();
		pixmap.dispose();

		return file;
	}

	/**
	 * Every index here exceeds the child count, so scene2d moves each actor to the top in turn and
	 * the last call wins. The result, from top down, is top bar, panel, remove button, then the
	 * top, right and left overlays.
	 */
	private void updateZIndex(){
		backgroundLeft.setZIndex(Integer.MAX_VALUE);
		backgroundRight.setZIndex(Integer.MAX_VALUE - 1);
		backgroundTop.setZIndex(Integer.MAX_VALUE - 2);
		removeButton.setZIndex(Integer.MAX_VALUE - 3);
		view.setZIndex(Integer.MAX_VALUE - 4);
		game.topBar.setZIndex(Integer.MAX_VALUE - 5);
	}

	/**
	 * The panel slides down by its full height while a sticker is dragged, and the remove button
	 * rises to y = 50.
	 */
	private void collapseView(){
		view.addAction(moveTo(0, -STICKERPANE_HEIGHT, 0.3f));
		removeButton.addAction(moveTo(removeButton.getX(), 50, 0.3f));
	}
	/**
	 * Reverses collapseView: panel back to y = 0 and remove button down to -140.
	 */
	private void expandView(){
		view.addAction(moveTo(0, 0.f, 0.3f));
		removeButton.addAction(moveTo(removeButton.getX(), - (removeButton.getHeight() + 50), 0.3f));
	}

	/**
	 * Editing-mode top bar. Back leaves for the main screen, disposes this screen and counts an
	 * unshared image. Ok freezes every sticker, fades the overlays and slides the panel down. Once
	 * down, the panel's content becomes sharePane and it slides back up. The home button gets its
	 * listener, and the back button is rewired to return to editing.
	 */
	private void addContinueListeners(){
		game.topBar.backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.stage.clear();
				game.stage2.clear();
				game.setScreen(game.mainScreen);
				game.topBar.setStatusBar(6);
				dispose();
				game.userData.coloredImagesWithoutShareCounter++;
			}
		});
		game.topBar.putBackActions();
		game.topBar.okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				for(ImageSticker sticker : stickersList){
					sticker.setTouchable(Touchable.disabled);
				}
				for(TextSticker sticker : textsList){
					sticker.setTouchable(Touchable.disabled);
				}

				backgroundLeft.addAction(fadeOut(0.5f));
				backgroundRight.addAction(fadeOut(0.5f));
				backgroundTop.addAction(fadeOut(0.5f));
				backgroundBottom.addAction(fadeOut(0.5f));
				game.topBar.setNavigationBar(5, 0, 1);
				game.topBar.setWhiteBackground(false);
				view.addAction(sequence(moveTo(0, -STICKERPANE_HEIGHT, 0.3f), run(new Runnable() {
					@Override
					public void run() {
						view.clear();
						view.add(sharePane).center().top();
						view.addAction(moveTo(0, 0, 0.3f));
						game.topBar.homeButton.addListener(new ClickListener(){
							@Override
							public void clicked(InputEvent event, float x, float y) {
								// Leaving from the share pane bumps one of two counters, depending
								// on whether a rewarded share happened.
								if(shared){
									game.userData.sharedImageCounter++;
								}else{
									game.userData.coloredImagesWithoutShareCounter++;
								}
								backToMenu();
							}
						});
						game.topBar.putHomeActions();
						addBackListeners();
					}
				})));
			}
		});
		game.topBar.putOkActions();
	}

	/**
	 * An interstitial is tried only when an ads interface exists, no subscription or daily pass is
	 * active and adsTimer exceeds the threshold. Showing one resets the timer and switches screens
	 * after it finishes. When no ad is loaded the screen switches at once; both paths post the
	 * switch to the render thread.
	 */
	private void backToMenu(){
		if(game.adsInterface != null && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.DAILY_PASS_ACTIVE && game.adsTimer > game.INTERSTITIAL_TIMER){
			game.adsInterface.isInterstitalLoaded(new AdLoadedCallback() {
				@Override
				public void adStatus(boolean isLoaded) {
					if(isLoaded){
						game.adsTimer = 0;
						game.adsInterface.showInterstitial(new AdFinishedCallback() {
							@Override
							public void onFinished() {
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										changeScreen();
									}
								});
							}
						});
					}else{
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								changeScreen();
							}
						});
					}
				}
			});
		}else{
			changeScreen();
		}
	}

	/**
	 * Both stages are cleared before switching, then this screen frees its own fonts and textures.
	 */
	private void changeScreen(){
		game.stage.clear();
		game.stage2.clear();
		game.setScreen(game.mainScreen);
		game.topBar.setStatusBar(6);
		dispose();
	}

	/**
	 * Share-mode back button: the overlays return to 0.75 alpha and every sticker becomes
	 * touchable again. The panel slides down, gets the tab bar and placeholder rebuilt, and slides
	 * back up. The continue listeners are registered again, so ok and back work as before.
	 */
	private void addBackListeners(){
		game.topBar.backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.topBar.setNavigationBar(5, 0, 3);
				backgroundLeft.addAction(alpha(0.75f, 0.5f));
				backgroundRight.addAction(alpha(0.75f, 0.5f));
				backgroundTop.addAction(alpha(0.75f, 0.5f));
				backgroundBottom.addAction(alpha(0.75f, 0.5f));
				for(ImageSticker sticker : stickersList){
					sticker.setTouchable(Touchable.enabled);
				}
				for(TextSticker sticker : textsList){
					sticker.setTouchable(Touchable.enabled);
				}
				view.addAction(sequence(moveTo(0, -STICKERPANE_HEIGHT, 0.3f), run(new Runnable() {
					@Override
					public void run() {
						view.clear();
						view.add(tabbedBar).width(1080).height(120).top();
						view.row();
						view.add(placeholder).expand().top().left().width(1080);
						view.addAction(moveTo(0, 0, 0.3f));
					}
				})));
				addContinueListeners();
			}
		});
		game.topBar.putBackActions();
	}

	private BitmapFont font1, font2, font3;

	private Button okButton;
	private Image backgroundImage;

	private TextSticker textSticker1, textSticker2, textSticker3;

	/**
	 * Gray layers whose bounds equal the four bound rectangles below.
	 */
	private Image backgroundLeft, backgroundRight, backgroundTop, backgroundBottom;

	/**
	 * Regions outside the capture square; a dragged sticker's central half overlapping any of them
	 * counts as outside.
	 */
	private Rectangle topBound, bottomBound, leftBound, rightBound;

	/**
	 * Side of the capture square in stage units, also used to size the screenshot.
	 */
	private int areaSize;

	/**
	 * Starts black and follows palette taps; applied to each text sticker when its editing ends.
	 */
	private Color currentColor;

	private Label progressLabel;

	@Override
	public void dispose() {

		// Repeat calls return here, so fonts and textures are never freed twice.
		if(DISPOSED) return;

		font1.dispose();
		font2.dispose();
		font3.dispose();

		for(Texture t : disposableTextures){
			t.dispose();
		}

		DISPOSED = true;

	}
}
