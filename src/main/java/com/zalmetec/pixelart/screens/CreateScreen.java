/*
 * Lets the user turn an image file into a square, colour-reduced pixel grid and preview it before
 * sharing. The constructor builds the rotate and flip buttons, a six-step size slider and the
 * top-bar actions, then calls loadFile. loadFile centre-crops the decoded image into a 128×128
 * working pixmap and turns transparent and near-white pixels white. Every size change or transform
 * calls reload, which downsamples that working pixmap to the chosen grid, quantizes its colours
 * with an octree and posts the texture update to the application thread. The OK button saves the
 * quantized pixmap as a PNG and moves to the share screen.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.utils.OctTreeQuantizer;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.utils.PixmapUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;

/** Screen displayed when creating a mosaic from an image from user's computer/device */
public class CreateScreen extends PixelArtScreen {

	/**
	 * loadedPixmap holds the decoded file only until it is cropped; originalPixmap is the 128×128
	 * square that every rotate, flip and reload reads from.
	 */
	private Pixmap loadedPixmap, originalPixmap;
	/**
	 * Quantized grid of pixels×pixels built by reload; each reload disposes and replaces it, and
	 * the OK button writes it out as the PNG.
	 */
	Pixmap modifiedPixmap;
	Color checkColor;
	Texture texture;
	private Image image = new Image();
	private int originalWidth = 0, originalHeight = 0;
	private int MIN_PIXELS = 16;
	private int MAX_PIXELS = 96;
	private int MIN_COLORS = 16;
	private int MAX_COLORS = 32;

	private int LANDSCAPE = 1, PORTRAIT = 2;
	private PixelArtGame game;
	private String filePath;
	private Skin atlas;
	private Table scrollTable = new Table();
	private ArrayList<Button> paletteList = new ArrayList<Button>();
	int orientation = 0;
	/**
	 * Quantized colours indexed [x][y], filled in the same column-major order as modifiedPixmap.
	 */
	int[][] pixelsArray;
	float scaleX = 1, scaleY = 1;
	int pixels=0;
	/**
	 * Last grid size and colour count, which a rotate or flip reuses when it rebuilds the grid;
	 * loadFile and the slider set them.
	 */
	int currentPixels=0, currentColors=0;
	/**
	 * Crop offsets into the loaded image; loadFile sets only one of them for a given image.
	 */
	int srcX = 0, srcY = 0;
	private Label infoLabel;
	int margin;
	Slider slider;
	OctTreeQuantizer quantizer = new OctTreeQuantizer();
	Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
	PixmapUtils pixmapUtils = new PixmapUtils();
	/**
	 * Per-channel threshold above which transparentToWhite treats a colour as white.
	 */
	float max = 250f/255f;
	public CreateScreen(final PixelArtGame game, String filePath) {
		this.game = game;
		this.filePath = filePath;

		Table table = new Table();

		atlas = game.assetManager.get("atlas/gamescreen.json", Skin.class);

		sliderStyle.background = atlas.getDrawable("slider_bar");
		sliderStyle.knob = atlas.getDrawable("slider_dot");
		// Six steps. setValue runs before the listener is attached, so it triggers no reload, and
		// the default step 3 matches the 32-pixel grid that loadFile starts with.
		slider = new Slider(1,6,1, false, sliderStyle);
		slider.setValue(3);
		slider.setSize(918, 50);
		
		Table table3 = new Table();
		Button rotateLeftButton = new Button(atlas.getDrawable("rotate_left"), atlas.getDrawable("rotate_left_down")); rotateLeftButton.setWidth(64);
		Button rotateRightButton = new Button(atlas.getDrawable("rotate_right"), atlas.getDrawable("rotate_right_down")); rotateRightButton.setWidth(64);
		Button flipXButton = new Button(atlas.getDrawable("flipX"), atlas.getDrawable("flipX_down")); flipXButton.setWidth(64);
		Button flipYButton = new Button(atlas.getDrawable("flipY"), atlas.getDrawable("flipY_down")); flipYButton.setWidth(64);
		table3.add(rotateLeftButton).expand().padRight(74.75f);
		table3.add(rotateRightButton).expand().padLeft(74.75f).padRight(74.75f);
		table3.add(flipXButton).expand().padLeft(74.75f).padRight(74.75f);
		table3.add(flipYButton).expand().padLeft(74.75f);
		
		slider.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int pixels = 16;
				int colors = 64;
				// Maps the step to a grid edge, e.g. step 4 gives a 48×48 grid; the colour count
				// stays 64 for every step.
				switch((int) (slider.getValue())){
				case 1:
					pixels = 16;
					break;
				case 2:
					pixels = 24;
					break;
				case 3:
					pixels = 32;
					break;
				case 4:
					pixels = 48;
					break;
				case 5:
					pixels = 64;
					break;
				case 6:
					pixels = 96;
					break;
				}
				
				currentPixels= pixels;
				currentColors=colors;
				reload(pixels,colors);
				
			}
			
		});
		slider.setTouchable(Touchable.enabled);
		
		Table backgroundTable = new Table();

        
        backgroundTable.setBounds(0, 0, 1080, Params.ADS_HEIGHT);
        backgroundTable.setBackground(atlas.getDrawable("background"));
        game.stage.addActor(backgroundTable);
        
		Table leftBottomTable = new Table();
		leftBottomTable.setBounds(0, 150, 1080, 400);
		leftBottomTable.setBackground(atlas.getDrawable("navbar_background"));
		leftBottomTable.add(table3).colspan(3).width(918);
		leftBottomTable.row();
		leftBottomTable.add(slider).colspan(3).width(918).height(50).padTop(50);
		leftBottomTable.row();
		Label easyLabel = new Label(game.textBundle.get("menu_filter_easy"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
		Label normalLabel = new Label("Normal", atlas.get("semibold_35_dark", Label.LabelStyle.class));
		Label hardLabel = new Label(game.textBundle.get("menu_filter_hard"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
		leftBottomTable.add(easyLabel).expand(true, false).left().padLeft(81);
		leftBottomTable.add(normalLabel);
		leftBottomTable.add(hardLabel).expand(true, false).right().padRight(81);
		
		game.stage.addActor(table);
		game.stage.addActor(leftBottomTable);
		game.stage.addActor(game.topBar);
		game.topBar.setNavigationBar(5, 0,3);
		game.topBar.backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				backButtonPressed();
			}});
		game.topBar.putBackActions();
		game.topBar.okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Saves the current quantized grid before the stages are cleared; dispose
				// afterwards frees modifiedPixmap, so the write must come first. The values passed
				// on are the grid edge and its square, e.g. 32 and 1024.
				PixmapIO.writePNG(Gdx.files.local("imagecache/cache.png"), modifiedPixmap);
				game.stage.clear();
				game.stage2.clear();
				game.setScreen(new ShareScreen(game, atlas, currentPixels, currentPixels*currentPixels, "loaded"));
				dispose();
			}
		});
		// loads file
		loadFile(filePath);
		game.topBar.putOkActions();
		
		rotateLeftButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// originalPixmap stays null when loading failed, so the transform buttons do
				// nothing then.
				if(originalPixmap != null){
					// The work is queued on the application thread because it creates a GL
					// texture. The image is hidden first; reload queues its own runnable, which
					// runs after this one, replaces the texture with one made from the quantized
					// grid and fades the image back in.
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							image.addAction(Actions.alpha(0));
							originalPixmap.setBlending(Pixmap.Blending.None);
							// The rotated result becomes the new working pixmap, so later size
							// changes keep the rotation.
							originalPixmap = pixmapUtils.rotateLeft(originalPixmap,-90);
							reload(currentPixels, currentColors);
							if(texture != null) texture.dispose();
							// Sets a drawable from the unquantized working pixmap while the image
							// is invisible; the runnable queued by reload overwrites it.
							texture = new Texture(originalPixmap);
							Sprite sprite = new Sprite(texture);
							SpriteDrawable drawable = new SpriteDrawable(sprite);
							image.setDrawable(drawable);
						}
					});
				}
			}
		});
		
		rotateRightButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(originalPixmap != null){
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							image.addAction(Actions.alpha(0));
							originalPixmap.setBlending(Pixmap.Blending.None);
							originalPixmap = pixmapUtils.rotateRight(originalPixmap,-90);
							reload(currentPixels,currentColors);
							if(texture != null) texture.dispose();
							texture = new Texture(originalPixmap);
							Sprite sprite = new Sprite(texture);
							SpriteDrawable drawable = new SpriteDrawable(sprite);
							image.setDrawable(drawable);
						}
					});
				}
			}
		});
		
		flipXButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(originalPixmap != null){
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							image.addAction(Actions.alpha(0));
							originalPixmap.setBlending(Pixmap.Blending.None);
							// The flip is applied to the working pixmap so it persists across
							// later reloads; the steps match the rotate handlers.
							originalPixmap = pixmapUtils.flipX(originalPixmap);
							reload(currentPixels, currentColors);
							if(texture != null) texture.dispose();
							texture = new Texture(originalPixmap);
							Sprite sprite = new Sprite(texture);
							SpriteDrawable drawable = new SpriteDrawable(sprite);
							image.setDrawable(drawable);
						}
					});
				}
			}
		});
		
		flipYButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(originalPixmap != null){
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							image.addAction(Actions.alpha(0));
							originalPixmap.setBlending(Pixmap.Blending.None);
							// Same sequence as the other transforms, mirroring the working pixmap
							// on the other axis.
							originalPixmap = pixmapUtils.flipY(originalPixmap);
							reload(currentPixels, currentColors);
							if(texture != null) texture.dispose();
							texture = new Texture(originalPixmap);
							Sprite sprite = new Sprite(texture);
							SpriteDrawable drawable = new SpriteDrawable(sprite);
							image.setDrawable(drawable);
						}
					});
				}
			}
		});
		
		game.eventLogger.sendScreen(884);
	}

	private void loadFile (String filePath) {
		try {
			// Loads from an absolute path; any file or decoding error falls into the catch.
			loadedPixmap = new Pixmap(Gdx.files.absolute(filePath));	
		}  catch (Exception e) {
			final Exception exception = e;
			// The toast, screen switch and disposal are queued to the application thread. The
			// early return leaves originalPixmap null while the constructor goes on attaching its
			// listeners.
			Gdx.app.postRunnable(new Runnable(){
				@Override
				public void run() {
					System.out.println("EXCEPTION HERE! "+exception);
					Skin atlas = game.assetManager.get("atlas/ui.json", Skin.class);
					Toast toast = new Toast(game.textBundle.get("menu_errorloading"), atlas, Toast.SOLID);
					toast.show();
					game.stage.clear();
					game.setScreen(game.mainScreen);
					game.stage.addActor(toast);
					dispose();
				}
			});
			return;
		}
		originalWidth = loadedPixmap.getWidth();
		originalHeight = loadedPixmap.getHeight();
		
		System.out.println("original image size: "+originalWidth+","+originalHeight);
		
		// A taller image gets the LANDSCAPE value and is cropped in y. A wider or square image
		// gets PORTRAIT and is cropped in x, and a square gives a zero margin.
		if(originalHeight> originalWidth){
			scaleY = (float)originalHeight / (float) originalWidth;
			orientation = LANDSCAPE;
		}
		else{
			orientation = PORTRAIT;
			scaleX = (float) originalWidth / (float) originalHeight;
		}
		// crop the image to square without changing proportions
		if(orientation==PORTRAIT){ // crop x 
			// Half the excess is taken off each side, e.g. 400×300 gives margin 100 and srcX 50,
			// so the 300×300 centre is used. An odd margin leaves the region one pixel longer,
			// e.g. 401×300 reads 301×300.
			margin = originalWidth-originalHeight;
			srcX = margin/2;
		}else{ // crop y
			margin = originalHeight - originalWidth;
			srcY = margin/2;
		}
		System.out.println("src "+srcX+", "+srcY);
		// Every image, whatever its size, is resampled to a fixed 128×128 square with
		// nearest-neighbour filtering.
		originalPixmap = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
		originalPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
		originalPixmap.drawPixmap(loadedPixmap, srcX, srcY, loadedPixmap.getWidth()-(2*srcX), loadedPixmap.getHeight()-(2*srcY), 
			0, 0, originalPixmap.getWidth(), originalPixmap.getHeight());
		loadedPixmap.dispose();
		// Replaces fully transparent and near-white pixels with opaque white.
		for (int i=0; i<originalPixmap.getWidth(); i++) {
			for (int j=0; j<originalPixmap.getHeight(); j++) {					
				originalPixmap.drawPixel(i, j, transparentToWhite(originalPixmap.getPixel(i, j)));
			}
		}
		
		// Starts with a 32-pixel grid, matching the slider's default step.
		currentPixels = 32;
		currentColors=64;
		reload(32,64);
		
	}
	
	private void reload(int pixels, int colors){
		// initialise pixel grid used for computations
		this.pixels = pixels;
		// Frees the previous grid before replacing it.
		if (modifiedPixmap != null) modifiedPixmap.dispose();
		modifiedPixmap = new Pixmap(pixels,pixels, Pixmap.Format.RGBA8888);
		modifiedPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
		// Downsamples the 128×128 working image to pixels×pixels using the nearest-neighbour
		// filter set just above.
		modifiedPixmap.drawPixmap(originalPixmap, 0,0, originalPixmap.getWidth(), originalPixmap.getHeight(), 0,0, modifiedPixmap.getWidth(), modifiedPixmap.getHeight());
		// With blending off, drawPixel below overwrites pixels, alpha included, instead of
		// compositing onto them.
		modifiedPixmap.setBlending(Pixmap.Blending.None);
		int[] tempImage = new int[modifiedPixmap.getWidth() * modifiedPixmap.getHeight()];
		int count = 0;
		// Reads the grid column by column (x outer, y inner); the write-back loop uses the same
		// order, so count indexes line up.
		for (int i=0; i<modifiedPixmap.getWidth(); i++) {
			for (int j=0; j<modifiedPixmap.getHeight(); j++) {
				tempImage[count]=modifiedPixmap.getPixel(i, j);
				count++;
			}
		}
		int[] quantizedImage = new int[modifiedPixmap.getWidth() * modifiedPixmap.getHeight()];
		int length = modifiedPixmap.getWidth() * modifiedPixmap.getHeight();
		// The octree is reset for the requested colour count and filled with every pixel. Each
		// pixel is then mapped to an entry of the built colour table.
		quantizer.setup(colors);
		quantizer.addPixels(tempImage, 0, length);
		int[] table = quantizer.buildColorTable();
		for (int i=0; i<length; i++) {
			quantizedImage[i] = table[quantizer.getIndexForColor(tempImage[i])];
		}
				
		int[] dims = {pixels,pixels};
		// A pixels×pixels int array built through reflection, equivalent to new
		// int[pixels][pixels].
		pixelsArray = (int[][]) Array.newInstance(int.class, dims); 
		count = 0;
		for (int i=0; i<modifiedPixmap.getWidth(); i++) {
			for (int j=0; j<modifiedPixmap.getHeight(); j++) {
				modifiedPixmap.drawPixel(i, j, quantizedImage[count]);
				pixelsArray[i][j] = quantizedImage[count];
				count++;
			}
		}
		modifiedPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
		// Texture creation is posted to the application thread, where GL textures can be created.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				if(texture != null) texture.dispose();
				texture = new Texture(modifiedPixmap);
				Sprite sprite = new Sprite(texture);
				SpriteDrawable drawable = new SpriteDrawable(sprite);
				image.setDrawable(drawable);
				// The 900×900 image is centred horizontally (x = 540 − 450 = 90) and vertically in
				// the band from ADS_HEIGHT+400 up to SCREEN_HEIGHT−140. Adding an actor that is
				// already on the stage moves it rather than duplicating it.
				image.setSize(900, 900);
				image.setPosition(1080/2f-image.getWidth()/2, Params.ADS_HEIGHT+400+((Params.SCREEN_HEIGHT-140-Params.ADS_HEIGHT-400f)/2)-image.getHeight()/2);
				game.stage.addActor(image);
				image.addAction(Actions.alpha(1,.1f));
				
			}});
	}
	
	/**
	 * Returns RGBA8888. Only fully transparent pixels become white; partly transparent ones keep
	 * their colour and alpha unless they are near white.
	 */
	private int transparentToWhite(int original){
		checkColor = new Color(original);
		if(checkColor.a < 1.0f){
			if(checkColor.a == 0) {
				checkColor = Color.WHITE;
			}
		}
		// if approximate white, return white.
		if(checkColor.r > max && checkColor.g > max && checkColor.b> max){
			checkColor = Color.WHITE;
		}
		return Color.rgba8888(checkColor);
	}
	
	@Override
	public void render (float delta) {
		// Main render loop.
		game.stage.act(delta);
		// Drawing after act lets the fade actions advance before each frame is drawn.
		game.stage.draw();
	}
	@Override
	public void show() {

	}

	@Override
	public void dispose() {

		// Frees native pixmap memory and the GL texture; the null checks cover a failed load.
		if (originalPixmap != null) originalPixmap.dispose();
		if (modifiedPixmap != null) modifiedPixmap.dispose();
		if(texture != null) texture.dispose();
	}
	
	// transpose a Pixmap (swap x and y)
	private Pixmap rotatePixmap(Pixmap src)
	{
	  // The output has swapped dimensions and output(x, y) = src(y, x), so a 3×2 source gives a
	  // 2×3 result. The caller owns the returned pixmap, and src is not disposed here.
	  final int w = src.getWidth();
	  final int h = src.getHeight();

	  final Pixmap rotatedPixmap = new Pixmap(h, w, src.getFormat());

	  for (int x = 0; x < h; x++)
	  {
	    for (int y = 0; y < w; y++)
	    {
	      rotatedPixmap.drawPixel(x, y, src.getPixel(y, x));
	    }
	  }
	  return rotatedPixmap;
	}

	@Override
	public void backButtonPressed() {
		// Frees this screen's pixmaps and texture before leaving for the editor screen.
		dispose();
		game.stage.clear();
		game.setScreen(new EditorScreen(game));		
		
	}
	
	
}
