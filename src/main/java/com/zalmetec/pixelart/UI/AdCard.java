/*
 * A card that shows an image loaded from a local absolute path, with an "ad" tag overlaid at its
 * top right. The white placeholder stays transparent until the image texture is ready, and a load
 * failure swaps in an error image and message. Loading and drawable updates run on the libGDX
 * render thread through posted runnables.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;

public class AdCard extends Table {

	int width = 495;
	Skin atlas;
	public Image image;
	private Drawable drawable;
	private Sprite sprite;
	private String link;
	private PixelArtGame game;
	private TextButton tag;
	private Label errorLabel;
	private AsyncExecutor executor;
	Drawable smallTag;


	public Stack stack = new Stack();
	public AdCard(final PixelArtGame game, Skin skin, String link, AsyncExecutor executor) {

		this.game = game;
		atlas = skin;
		this.link = link;
		this.executor = executor;

		// With touch disabled on this group, neither the card nor its children receive input.
		setTouchable(Touchable.disabled);

		image = new Image(skin.getDrawable("white_texture"));
		image.setSize(width-2,width-2);

		image.addAction(Actions.alpha(0f));

		TextButton.TextButtonStyle btnTagStyle = new TextButton.TextButtonStyle();
		btnTagStyle.up = skin.getDrawable("image_tag");
		btnTagStyle.font = skin.getFont("semibold_25");
		tag = new TextButton("ad", btnTagStyle);

		stack.add(image);

		Image border = new Image(skin.getDrawable("border"));
		border.setSize(width, width);

		stack.add(border);

		// The tag fills the first row, and the next row is pulled up by the tag's height, so the
		// image stack overlaps the tag instead of sitting below it.
		add(tag).expand().right().size(126, 92).padTop(-5).padRight(40);
		row().padTop(-tag.getHeight());

		add(stack);
		// TAG INITIALIZATION
		tag.setZIndex(stack.getZIndex() + 1);

		putListener();
	}

	public String getLink(){
		return link;
	}

	/**
	 * The previous sprite's texture is disposed before it is replaced, so repeated loads don't
	 * keep old textures in memory.
	 */
	private void updateDrawable(final Texture texture) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (sprite != null) {
					sprite.getTexture().dispose();
				}
				sprite = new Sprite(texture);
				sprite.setSize(width, width);
				drawable = new SpriteDrawable(sprite);

				image.setScaling(Scaling.none);
				image.setDrawable(drawable);
				image.addAction(Actions.alpha(1f, .5f));
			}
		});
	}

	private void onErrorLoading(){
		errorLabel = new Label(game.textBundle.get("menu_errorloading"), atlas.get("semibold_25_light", Label.LabelStyle.class));
		errorLabel.setAlignment(Align.center);
		image.setScaling(Scaling.none);
		image.setDrawable(atlas.getDrawable("card_error"));

		row();
		// The error label goes into a new row spanning three columns and is pulled up by three
		// fifths of the card height so it sits over the image.
		add(errorLabel).colspan(3).center().padTop(-getHeight()/5f*3f);

		// The error image is 150 smaller than the card: 495 - 150 = 345.
		image.setSize(width-150,width-150);
		image.addAction(Actions.alpha(1f, .5f));
	}

	public Drawable getDrawable(){
		return drawable;
	}

	/**
	 * imageURL is read as an absolute local file path. The Pixmap is freed in finally once its
	 * pixels are in the Texture, and a GdxRuntimeException from a missing or unreadable file shows
	 * the error state instead.
	 */
	public void setImageURL(final String imageURL){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Pixmap pixmapFromFile = null;
				try {
					pixmapFromFile = new Pixmap(Gdx.files.absolute(imageURL));
					updateDrawable(new Texture(pixmapFromFile));
				} catch (GdxRuntimeException e) {
					onErrorLoading();
				} finally {
					if (pixmapFromFile != null) {
						pixmapFromFile.dispose();
					}
				}
				System.out.println("imageURL");
			}
		});
	}

	public void setTitle(String title){}
	public void setActionButton(String Action){}
	public void putListener(){}
}
