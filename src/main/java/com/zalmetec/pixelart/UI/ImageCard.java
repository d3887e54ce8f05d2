/*
 * Builds a square picture card as a scene2d table. The top row holds an info button, an optional
 * "new" tag and a like button, and below it a stack holds the picture under a border. The picture
 * loads off the render thread through the shared AsyncExecutor and fileHelper. The load callbacks
 * store pixel and color counts and the clipart flag, then pass the Pixmap to updateDrawable, which
 * builds a Sprite texture on the render thread, swaps out the white placeholder and fades it in.
 * Three size modes (normal, small at minScale, large at magScale) resize the sprite and the table
 * cells, and restore() returns the card to normal.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.TextureLoadedListener;

public class ImageCard extends Table {
    private PixelArtGame game;
    public ImageInfo imageInfo;
    Skin atlas;
    public Image image;
    public Button info;
    public Button like;
    public Stack imageStack = new Stack();
    public boolean MODIFIED = false;
    /**
     * isSmall and isLarge select the size mode, and normal mode is both false. restore() clears
     * both flags.
     */
    private boolean isSmall=false;
    private boolean isLarge=false;
    private boolean isClipart=false;
    private Drawable smallTag;
    private Drawable drawable;
    private boolean init=false;
    /**
     * Side length in pixels of the border. The placeholder image is width-2, and clipart sprites
     * are 150 smaller (345).
     */
    int width=495;
    private Sprite sprite;
    public boolean likeButtonLocked=false;
    /**
     * Small-mode factor, for example 495 * 0.64 = 316.8, or 345 * 0.64 = 220.8 for clipart.
     */
    private float minScale =0.64f;
    /**
     * Large-mode factor, for example 495 * 1.35 = 668.25, or 345 * 1.35 = 465.75 for clipart.
     */
    private float magScale =1.35f;
    private boolean isNew;
    private TextButton tag;
    private AsyncExecutor executor;
    private Label errorLabel;


    public ImageCard(final PixelArtGame game, Skin atlas, final ImageInfo imageInfo, boolean isNew, AsyncExecutor executor) {
        this.game = game;
        this.atlas = atlas;
        this.imageInfo= imageInfo;
        this.isNew= isNew;
        this.executor = executor;

        // The card ignores touches until onLoaded enables them, so a card with no picture
        // (including a failed load) cannot be tapped.
        setTouchable(Touchable.disabled);

        image = new Image(atlas.getDrawable("white_texture"));
        // Only the file fetch runs on the executor. onLoaded records the metadata first and then
        // hands the Pixmap to updateDrawable, which does its GL work on the render thread.
        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                game.fileHelper.getDrawable(imageInfo.getFile(), imageInfo.getBytes(), imageInfo.isFinished(), new TextureLoadedListener() {
                    @Override
                    public void onLoaded(Pixmap pixmap, int pixels, int colors, boolean clipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(clipart);
                        updateDrawable(pixmap);
                        setTouchable(Touchable.enabled);
                    }

                    @Override
                    public void onError() {
                        onErrorLoading();
                    }
                });
                return null;
            }
        });
        image.setSize(width-2,width-2);
        // The placeholder starts fully transparent, and updateDrawable or onErrorLoading fades it
        // in over 0.5 s.
        image.addAction(Actions.alpha(0.0f));
        // Info button
        Button.ButtonStyle buttonStyle= new Button.ButtonStyle();
        buttonStyle.up= atlas.getDrawable("info_image");

        info = new Button(buttonStyle);

        // Like button
        Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
        buttonStyle2.up= atlas.getDrawable("like");
        buttonStyle2.checked= atlas.getDrawable("liked");

        like= new Button(buttonStyle2);
        // Transform is enabled so the like button can be scaled around its centre. Origin value 1
        // is Align.center.
        like.setTransform(true);
        like.setOrigin(1);

        //TextButton
        TextButton.TextButtonStyle buttonStyle3= new TextButton.TextButtonStyle();
        buttonStyle3.up= atlas.getDrawable("image_tag");
        buttonStyle3.font= atlas.getFont("semibold_25");
        tag = new TextButton(game.textBundle.get("menu_info_new"), buttonStyle3);

        // Add the elements to the stack
        imageStack.add(image);

        Image border= new Image(atlas.getDrawable("border"));
        border.setSize(width,width);
        imageStack.add(border);

        // Add elements to the table
        add(info).expand().left();
        // The tag cell exists only for new cards, so each cell index after 0 shifts by one.
        // restore and the badge methods branch on isNew() for this reason.
        if (this.isNew()) add(tag).right().size(126,92).padTop(-5);
        add(like).right();
        // A negative top pad equal to the info button height pulls the picture row up, so the
        // buttons overlap the top edge of the picture.
        row().padTop(-info.getHeight());
        add(imageStack).colspan(3);
        // The buttons are raised above the stack in z-order so they draw on top of the picture
        // they overlap.
        info.setZIndex(imageStack.getZIndex()+1);
        like.setZIndex(imageStack.getZIndex()+1);
        tag.setZIndex(imageStack.getZIndex()+1);


        putListener();

        like.setChecked(imageInfo.isLiked());

        this.setTransform(true);
    }

    public String getFile() {
        return imageInfo.getFile();
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The bound is inclusive, so 5000 pixels counts as easy and 5001 does not.
     */
    public boolean isEasy() {
        return imageInfo.getPixels() <= 5000;
    }

    public int getCategory() {
        return imageInfo.getCategory();
    }

    public int getPixels() {
        return imageInfo.getPixels();
    }

    public int getLikes() {
        return imageInfo.getLikes();
    }

    public void setLikes(int likes) {
        imageInfo.setLikes(likes);
    }

    public void setClipart(boolean clipart) {
        isClipart = clipart;
    }

    public void setPixels(int pixels) {
        imageInfo.setPixels(pixels);
    }

    public int getColors() {
        return imageInfo.getColors();
    }

    public void setColors(int colors) {
        imageInfo.setColors(colors);
    }

    /**
     * Returns the card to normal size. It does nothing in normal mode, so repeated calls are
     * cheap.
     */
    public void restore() {
        if (!isSmall && !isLarge) return;


        if (sprite!=null) {
            if (isClipart) {
                sprite.setSize(width - 150, width - 150);
            } else {
                sprite.setSize(width, width);
            }
            image.setDrawable(new SpriteDrawable(sprite));
        }

        isSmall=false;
        isLarge=false;
        // Zero pads undo the -20 top pad from small mode and the -30 bottom pad from large mode.
        // With a tag, cell 3 is the picture; without one, cell 2 is.
        getCells().get(0).size(92,98).padTop(0).padBottom(0);
        if (this.isNew()) {
            // Small mode empties the tag text and large mode enlarges its font, so the normal
            // font, background and text are all put back.
            TextButton.TextButtonStyle buttonStyle2 = tag.getStyle();
            buttonStyle2.font = atlas.getFont("semibold_25");
            buttonStyle2.up = atlas.getDrawable("image_tag");
            tag.setStyle(buttonStyle2);
            tag.setText(game.textBundle.get("menu_info_new"));
            getCells().get(1).size(126,92).padTop(0).padBottom(0);
            getCells().get(2).size(108,98).padTop(0).padBottom(0);
            getCells().get(3).size(width);
        } else {
            getCells().get(1).size(108,98).padTop(0).padBottom(0);
            getCells().get(2).size(width);
        }
        like.setOrigin(1);
    }

    /**
     * The sprite shrinks only if it is already loaded. Otherwise updateDrawable reads isSmall and
     * sizes it on arrival. Example: the picture cell becomes 495 * 0.64 = 316.8.
     */
    public void setSmallBadge() {
        isSmall=true;
        if (sprite !=null) {
            if (isClipart) {
                sprite.setSize((width - 150) * minScale, (width - 150) * minScale);
            } else {
                sprite.setSize(width * minScale, width * minScale);
            }
            image.setDrawable(new SpriteDrawable(sprite));
        }
        smallTag= atlas.getDrawable("image_tag_small");
        // The tag cell shrinks to 41 * 0.64 = 26.24 wide and shows only the small tag background
        // with no text.
        getCells().get(0).size(92 * minScale,98 * minScale).padTop(-20);
        if (this.isNew()) {
            TextButton.TextButtonStyle labelStyle= tag.getStyle();
            labelStyle.up=smallTag;
            tag.setStyle(labelStyle);
            tag.setText("");
            getCells().get(1).size(41 * minScale,92 * minScale).padTop(-24);
            getCells().get(2).size(108 * minScale,98 * minScale).padTop(-20);
            getCells().get(3).size(width * minScale);
        } else {
            getCells().get(1).size(108 * minScale,98 * minScale).padTop(-20);
            getCells().get(2).size(width *minScale);
        }
        like.setOrigin(1);
    }

    /**
     * The tag keeps its text but switches to the larger semibold_35 font. Each cell pads -30
     * below, so the button row sits closer to the picture.
     */
    public void setLargeBadge() {
        isLarge=true;
        if (sprite !=null) {
            if (isClipart) {
                sprite.setSize((width - 150) * magScale, (width - 150) * magScale);
            } else {
                sprite.setSize(width * magScale, width * magScale);
            }
            image.setDrawable(new SpriteDrawable(sprite));
        }
        smallTag= atlas.getDrawable("image_tag_small");
        getCells().get(0).size(92 * magScale,98 * magScale).padBottom(-30);
        if (this.isNew()) {
            TextButton.TextButtonStyle labelStyle= tag.getStyle();
            labelStyle.font= atlas.getFont("semibold_35");
            tag.setStyle(labelStyle);
            getCells().get(1).size(126 * magScale,92 * magScale).padBottom(-30);
            getCells().get(2).size(108 * magScale,98 * magScale).padBottom(-30);
            getCells().get(3).size(width * magScale);
        } else {
            getCells().get(1).size(108 * magScale,98 * magScale).padBottom(-30);
            getCells().get(2).size(width * magScale);
        }
        like.setOrigin(1);
    }

    public String getAuthor_id() {
        return imageInfo.getAuthor();
    }

    public void putListener() {
    }

    /**
     * Texture creation needs the GL context, so all of this runs as a posted runnable on the
     * render thread.
     */
    private void updateDrawable(Pixmap pixmap) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // On reload the previous sprite's texture is released before a new one replaces
                // it.
                if(sprite != null)sprite.getTexture().dispose();
                sprite = new Sprite(new Texture(pixmap));
                // The size follows the mode that is current when the runnable runs, so a mode
                // change made while loading still applies.
                if (isClipart) {
                    if (isSmall) {
                        sprite.setSize((width - 150) * minScale, (width - 150) * minScale);
                    } else if (isLarge) {
                        sprite.setSize((width - 150) * magScale, (width - 150) * magScale);
                    } else {
                        sprite.setSize(width - 150, width - 150);
                    }
                } else {
                    if (isSmall) {
                        sprite.setSize(width * minScale, width * minScale);
                    } else if (isLarge) {
                        sprite.setSize(width * magScale, width * magScale);
                    } else {
                        sprite.setSize(width, width);
                    }
                }
                // The Texture has uploaded the pixels, so the Pixmap is no longer needed here.
                pixmap.dispose();
                drawable = new SpriteDrawable(sprite);
                // With Scaling.none the image draws the sprite at the size set above instead of
                // fitting it to the actor's bounds.
                image.setScaling(Scaling.none);
                image.setDrawable(drawable);
                image.addAction(Actions.alpha(1.0f,0.5f));
            }
        });
    }

    /**
     * Shows an error picture and message in place of the card picture, on the render thread. The
     * card stays untouchable.
     */
    private void onErrorLoading() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                errorLabel= new Label(game.textBundle.get("menu_errorloading"), atlas.get("semibold_25_light", Label.LabelStyle.class));
                errorLabel.setAlignment(Align.center);
                image.setScaling(Scaling.none);
                image.setDrawable(atlas.getDrawable("card_error"));
                row();
                // The label goes in a new row spanning all three columns. The negative top pad of
                // three fifths of the card height (for example -360 at a height of 600) lifts it
                // onto the picture.
                add(errorLabel).colspan(3).center().padTop(-getHeight()/5*3);
                if (isSmall) {
                    image.setSize((width - 150) * minScale, (width - 150) * minScale);
                } else if (isLarge) {
                    image.setSize((width - 150) * magScale, (width - 150) * magScale);
                } else {
                    image.setSize(width - 150, width - 150);
                }
                image.addAction(Actions.alpha(1.0f,0.5f));
            }
        });
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Replaces the card's info and repeats the constructor's load. The old drawable stays visible
     * until updateDrawable swaps it out. The task reads the field, which has just been set to the
     * new info.
     */
    public void reloadDrawable(final ImageInfo imageInfo) {
        this.imageInfo=imageInfo;
        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                game.fileHelper.getDrawable(ImageCard.this.imageInfo.getFile(), ImageCard.this.imageInfo.getBytes(), ImageCard.this.imageInfo.isFinished(), new TextureLoadedListener() {

                    @Override
                    public void onLoaded(Pixmap pixmap, int pixels, int colors, boolean clipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(clipart);
                        updateDrawable(pixmap);
                        setTouchable(Touchable.enabled);
                    }

                    @Override
                    public void onError() {
                        onErrorLoading();
                    }

                });
                return null;
            }
        });
    }

    /**
     * In small mode the tag shows a background with no text, so the text is left unchanged there.
     */
    public void updateLang(String ready) {
        if (!isSmall) tag.setText(ready);
    }
}
