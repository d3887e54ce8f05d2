/*
 * Shows one gallery picture as a square scene2d card: the picture, a border, a row of action icons
 * over its top edge and, in most constructors, a hidden confirmation pop-up stacked beneath. Each
 * constructor builds the layout and submits a task to the AsyncExecutor that asks a FileHelper for
 * a Pixmap. Its listener stores the pixel count, colour count and clipart flag, then calls
 * updateDrawable, which builds the texture on the render thread and fades the picture in. On
 * failure onErrorLoading shows an error drawable and label instead. The card ignores touches until
 * one of these posted runnables enables it, and addRemoveConfirmation or addResetConfirmation
 * raise the pop-up until closeConfirmation lowers it again.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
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
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.TextureLoadedListener;
import com.zalmetec.pixelart.utils.FileHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;

public class GalleryImageCard extends Table{
    /**
     * Skin that supplies every drawable, font and label style below by name.
     */
    Skin atlas;
    public Image image;
    private Drawable drawable;
    private Sprite sprite;
    private Label errorLabel;
    /**
     * When set, these pick minScale or magScale for clipart in updateDrawable; both start false,
     * so clipart gets the middle size.
     */
    private boolean isSmall = false;
    private boolean isLarge = false;
    /**
     * Side of the square card in pixels: clipart is drawn at width-150 = 345, other pictures at
     * width-2 = 493.
     */
    int width = 495;
    Table actionIcons;
    public Table imageTable;
    private PixelArtGame game;
    private Image border;
    private String category;
    private String file;
    private String author_id;
    private int likes;
    private int pixels;
    private int colors;
    private Date date;
    /**
     * Per-pixel progress passed to the file helper; it may be null, and only the ImageInfo
     * constructor and updateImageCard set it.
     */
    private int progress[];
    private boolean isFinished;
    private boolean isLiked;
    private boolean isClipart;
    /**
     * imageDate keeps its construction-time value unless a date is given; isNew compares it with
     * currentDate, which is fixed when the card is built.
     */
    private GregorianCalendar currentDate = new GregorianCalendar();
    private GregorianCalendar imageDate = new GregorianCalendar();
    /**
     * For clipart, 345 * 0.64 = 220.8 px when small and 345 * 1.35 = 465.75 px when large.
     */
    private float minScale = 0.64f;
    private float magScale = 1.35f;
    public boolean likeButtonLocked = false;
    /**
     * Once set by a load error, updateImageCard stops reloading this card.
     */
    public boolean errorLoadingImage = false;
    /**
     * Which of these exist depends on the constructor: the ImageInfo one builds all four, the one
     * taking category and date builds info and like, the finished-image one builds info and
     * remove, and the cache one only remove.
     */
    public Button info,like,remove, reset;
    private TextButton tag;
    public Stack imageStack,popUpStack;
    public Button resetConfirmation,confirmationButton;
    Button closePopUp;
    private Table confirmationPopUp;
    Drawable smallTag;
    /**
     * Optional; load errors in the ImageInfo path, the finished-image constructor and
     * updateImageCard notify it.
     */
    private Callback callback;
    private AsyncExecutor executor;
    public void updateImageCard(final ImageInfo info){
        // This compares array references, not contents. A new array with equal values still
        // triggers a reload, while an array changed in place does not. A reset finished image
        // keeps its null array, so the finished flag is compared too.
        if(!errorLoadingImage && (progress != info.getBytes() || isFinished != info.isFinished())){
            System.out.println("updating this card");
            // Both fields are stored before the task is submitted, and the task reads the fields
            // when it runs, so a second call made before it starts makes it load the newest
            // values.
            progress = info.getBytes();
            isFinished = info.isFinished();
            executor.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    game.fileHelper.getDrawable(file, progress,isFinished, new TextureLoadedListener() {
                        @Override
                        public void onLoaded(Pixmap pixmap,int pixels,int colors,boolean isClipart) {
                            setPixels(pixels);
                            setColors(colors);
                            setClipart(isClipart);
                            // updateDrawable disposes the previous sprite's texture before
                            // replacing it, so repeated updates don't keep old textures.
                            updateDrawable(pixmap);
                        }

                        @Override
                        public void onError() {
                            System.out.println("ERROR LOADING IMAGE");
                            // Unlike the constructor path, this does not call onErrorLoading, so
                            // the card keeps the picture it already shows.
                            errorLoadingImage = true;
                            if(callback !=null)callback.onError();
                        }
                    });
                    return null;
                }
            });
        }
    }
    /**
     * Builds the full card from an ImageInfo: info, remove, reset and like icons, the confirmation
     * pop-up and a background load using the stored progress.
     */
    public GalleryImageCard(PixelArtGame game,Skin atlas, final ImageInfo info, AsyncExecutor executor){
        this.game = game;
        this.atlas = atlas;
        this.executor = executor;
        category = null;
        file = info.getFile();
        author_id = info.getAuthor();
        pixels = info.getPixels();
        likes = info.getLikes();
        // With date null, isNew returns false, so the tag further down is never added by this
        // constructor.
        date = null;
        progress = info.getBytes();
        isFinished = info.isFinished();
        isLiked = info.isLiked();
        currentDate.setTime(new Date(System.currentTimeMillis()));
        if(date!=null)imageDate.setTime(date);
        popUpStack = new Stack();
        imageStack = new Stack();
        imageTable = new Table();
        image = new Image(atlas.getDrawable("white_texture"));
        // Touches stay off until updateDrawable or onErrorLoading enables them on the render
        // thread.
        setTouchable(Touchable.disabled);
        // The listener's work reaches the UI through Gdx.app.postRunnable, so it runs on the
        // render thread on a later frame, not inside this task.
        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                game.fileHelper.getDrawable(file, progress,isFinished, new TextureLoadedListener() {
                    @Override
                    public void onLoaded(Pixmap pixmap,int pixels,int colors,boolean isClipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(isClipart);
                        updateDrawable(pixmap);
                    }

                    @Override
                    public void onError() {
                        System.out.println("ERROR LOADING CREATED");
                        onErrorLoading();
                        if(callback !=null)callback.onError();
                        errorLoadingImage = true;
                    }
                });

                return null;
            }
        });

        image.setSize(width-2,width-2);
        // alpha with no duration makes the picture transparent at once, so the fade in
        // updateDrawable or onErrorLoading brings it in from zero.
        image.addAction(alpha(0f));
        // this.info is needed here because the ImageInfo parameter named info hides the button
        // field.
        this.info = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("info_image");
        }});
        like = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("like");
            checked = atlas.getDrawable("liked");
        }});
        // Transform with a centred origin lets scale actions grow the button about its middle.
        like.setTransform(true);
        like.setOrigin(Align.center);
        tag = new TextButton("Nuevo",new TextButton.TextButtonStyle(){{
            up = atlas.getDrawable("image_tag");
            font = atlas.getFont("semibold_25");
        }});
        imageStack.add(image);
        confirmationPopUp = new Table();
        confirmationPopUp.setSize(width,width);
        confirmationPopUp.setBackground(atlas.getDrawable("gallery_background"));
        confirmationButton = new Button(atlas.getDrawable("gallery_remove"));
        resetConfirmation = new Button(atlas.getDrawable("gallery_reset"));
        closePopUp = new Button(atlas.getDrawable("close"));
        confirmationPopUp.add(closePopUp).expand().top().left();
        confirmationPopUp.row();
        // The negative top pad pulls the confirm button 130 px up into the space under the close
        // button.
        confirmationPopUp.add(confirmationButton).expand().top().padTop(-(130));
        // Starts fully transparent; the confirmation methods fade it in with fadeIn.
        confirmationPopUp.getColor().a = 0f;
        popUpStack.add(confirmationPopUp);
        border = new Image(atlas.getDrawable("border"));
        border.setSize(width,width);
        imageStack.add(border);
        actionIcons = new Table();
        actionIcons.setSize(width,width);
        actionIcons.add(this.info).top().left();
        remove = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("remove_image");
        }});
        reset = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("reset_image");
        }});
        actionIcons.add(remove).top().left();
        actionIcons.add(reset).top().left();
        if(isNew()){
            add(tag).expand().right().size(126,92).padTop(-5);
        }
        actionIcons.add(like).top().expand().right();
        imageTable.add(actionIcons).width(width).expand().top();
        // A negative top pad equal to the info button's height pulls the picture row up, so the
        // icons lie over the picture's top edge.
        imageTable.row().padTop(-this.info.getHeight());
        imageTable.add(imageStack);
        // Table.stack puts popUpStack first and imageTable second, so the picture draws above the
        // pop-up and gets touches first until a confirmation swaps their order.
        stack(popUpStack,imageTable);
        putListener();

        like.setChecked(isLiked);
        // Raises the icon row above the picture stack inside imageTable, so the icons draw on top
        // of the picture.
        actionIcons.setZIndex(imageStack.getZIndex()+1);
        setTransform(true);
    }
    /**
     * Builds a card from separate values, with only info and like icons and no pop-up, so the
     * confirmation methods need one of the other constructors.
     */
    public GalleryImageCard(PixelArtGame game,Skin atlas, final String file, final String category, final Date date, final int likes, String author_id, final int pixel_amount, boolean isFinished, boolean isLiked, AsyncExecutor executor){
        this.game = game;
        this.atlas = atlas;
        this.category = category;
        this.executor = executor;
        this.file = file;
        this.author_id = author_id;
        pixels = pixel_amount;
        this.likes = likes;
        this.date = date;
        this.isFinished = isFinished;
        this.isLiked = isLiked;
        currentDate.setTime(new Date(System.currentTimeMillis()));
        if(date!=null)imageDate.setTime(date);
        popUpStack = new Stack();
        imageStack = new Stack();
        imageTable = new Table();
        image = new Image(atlas.getDrawable("white_texture"));
        setTouchable(Touchable.disabled);
        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                // progress is never assigned in this constructor, so it is still null here.
                game.fileHelper.getDrawable(file, progress,isFinished, new TextureLoadedListener() {
                    @Override
                    public void onLoaded(Pixmap pixmap,int pixels,int colors,boolean isClipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(isClipart);
                        updateDrawable(pixmap);
                    }

                    @Override
                    public void onError() {
                        System.out.println("ERROR LOADING IMAGE");
                        // This path neither sets errorLoadingImage nor calls the callback.
                        onErrorLoading();
                    }
                });

                return null;
            }
        });

        image.setSize(width-2,width-2);
        image.addAction(alpha(0f));
        info = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("info_image");
        }});
        like = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("like");
            checked = atlas.getDrawable("liked");
        }});
        // When the like button becomes checked it pulses to 1.2 times its size over 0.1 s and back
        // over 0.1 s; unchecking does nothing.
        like.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(like.isChecked()){
                    like.addAction(Actions.sequence(Actions.scaleTo(1.2f,1.2f,.1f),Actions.scaleTo(1f,1f,.1f)));
                }

            }
        });
        like.setTransform(true);
        like.setOrigin(Align.center);
        imageStack.add(image);
        border = new Image(atlas.getDrawable("border"));
        border.setSize(width,width);
        imageStack.add(border);
        actionIcons = new Table();
        actionIcons.setSize(width,width);
        actionIcons.add(info).top().left();
        actionIcons.add(like).top().expand().right();
        imageTable.add(actionIcons).width(width).expand().top();
        imageTable.row().padTop(-info.getHeight());
        imageTable.add(imageStack);
        stack(popUpStack,imageTable);
        putListener();

        // Button sends change events for programmatic setChecked by default, so a card built as
        // liked plays the pulse once when created.
        like.setChecked(isLiked);
        actionIcons.setZIndex(imageStack.getZIndex()+1);
        setTransform(true);
    }
    /**
     * Builds a card for a finished picture: it loads with null progress and finished true, and
     * shows info and remove icons plus the confirmation pop-up.
     */
    public GalleryImageCard(PixelArtGame game,Skin atlas, final String file, final int likes, final int pixel_amount, AsyncExecutor executor){
        this.game = game;
        this.atlas = atlas;
        this.file = file;
        this.executor = executor;
        pixels = pixel_amount;
        this.likes = likes;
        imageTable = new Table();
        popUpStack = new Stack();
        imageStack = new Stack();
        setTouchable(Touchable.disabled);

        image = new Image(atlas.getDrawable("white_texture"));

        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                game.fileHelper.getDrawable(file, null,true, new TextureLoadedListener() {
                    @Override
                    public void onLoaded(Pixmap pixmap,int pixels,int colors,boolean isClipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(isClipart);
                        updateDrawable(pixmap);
                    }

                    @Override
                    public void onError() {
                        System.out.println("ERROR LOADING CREATED");
                        if(callback !=null)callback.onError();
                        errorLoadingImage = true;
                        onErrorLoading();
                    }
                });

                return null;
            }
        });

        image.setSize(width-2,width-2);
        image.addAction(alpha(0f));
        info = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("info_image");
        }});

        imageStack.add(image);
        confirmationPopUp = new Table();
        confirmationPopUp.setSize(width,width);
        confirmationPopUp.setBackground(atlas.getDrawable("gallery_background"));
        confirmationButton = new Button(atlas.getDrawable("gallery_remove"));
        closePopUp = new Button(atlas.getDrawable("close"));
        confirmationPopUp.add(closePopUp).expand().top().left();
        confirmationPopUp.row();
        confirmationPopUp.add(confirmationButton).expand().top().padTop(-(130));
        confirmationPopUp.getColor().a = 0f;
        popUpStack.add(confirmationPopUp);
        border = new Image(atlas.getDrawable("border"));
        border.setSize(width,width);
        imageStack.add(border);
        actionIcons = new Table();
        actionIcons.setSize(width,width);
        actionIcons.add(info).top().left();
        remove = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("remove_image");
        }});
        // expand on the last cell pushes the remove button left, right beside the info button.
        actionIcons.add(remove).expand().top().left();
        imageTable.add(actionIcons).width(width).top().left();
        imageTable.row().padTop(-info.getHeight());
        imageTable.add(imageStack);
        stack(popUpStack,imageTable);
        putListener();
        actionIcons.setZIndex(imageStack.getZIndex()+1);
        setTransform(true);



    }
    /**
     * Builds a card from the fixed name "cache", loaded through the FileHelper passed in instead
     * of the game's; file stays null, and only a remove icon is shown.
     */
    public GalleryImageCard(Skin atlas, AsyncExecutor executor, FileHelper handle, PixelArtGame game){
        this.atlas = atlas;
        imageTable = new Table();
        popUpStack = new Stack();
        imageStack = new Stack();
        image = new Image(atlas.getDrawable("white_texture"));
        this.game = game;
        this.executor = executor;
        setTouchable(Touchable.disabled);



        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                handle.getDrawable("cache", null, true,new TextureLoadedListener() {
                    @Override
                    public void onLoaded(Pixmap pixmap,int pixels,int colors,boolean isClipart) {
                        setPixels(pixels);
                        setColors(colors);
                        setClipart(isClipart);
                        updateDrawable(pixmap);
                    }

                    @Override
                    public void onError() {
                        System.out.println("ERROR LOADING IMAGE");
                        onErrorLoading();
                    }
                });
                return null;
            }
        });

        image.setSize(width-2,width-2);
        image.addAction(alpha(0f));
        imageStack.add(image);
        confirmationPopUp = new Table();
        confirmationPopUp.setSize(width,width);
        confirmationPopUp.setBackground(atlas.getDrawable("gallery_background"));
        confirmationButton = new Button(atlas.getDrawable("gallery_remove"));
        closePopUp = new Button(atlas.getDrawable("close"));
        confirmationPopUp.add(closePopUp).expand().top().left();
        confirmationPopUp.row();
        confirmationPopUp.add(confirmationButton).expand().top().padTop(-(130));
        confirmationPopUp.getColor().a = 0f;
        popUpStack.add(confirmationPopUp);
        border = new Image(atlas.getDrawable("border"));
        border.setSize(width,width);
        imageStack.add(border);
        actionIcons = new Table();
        actionIcons.setSize(width,width);

        remove = new Button(new Button.ButtonStyle(){{
            up = atlas.getDrawable("remove_image");
        }});
        // With no info button to its left, the remove button is indented 20 px.
        actionIcons.add(remove).expand().top().left().padLeft(20);
        imageTable.add(actionIcons).width(width).top().left();
        // The row pad uses the remove button's height, since this card has no info button.
        imageTable.row().padTop(-remove.getHeight());
        imageTable.add(imageStack);
        stack(popUpStack,imageTable);
        putListener();
        actionIcons.setZIndex(imageStack.getZIndex()+1);
        setTransform(true);
    }
    /**
     * Turns a loaded Pixmap into the shown picture; creating a Texture needs the GL context, so
     * all of it runs in a posted runnable on the render thread.
     */
    private void updateDrawable(final Pixmap pixmap){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setTouchable(Touchable.enabled);
                if(sprite != null)sprite.getTexture().dispose();
                sprite = new Sprite(new Texture(pixmap));
                // Every load listener calls setClipart just before this, so the flag matches this
                // picture.
                if(isClipart){
                    if(isSmall) {
                        sprite.setSize((width-150)*minScale,(width-150)*minScale);
                    }else if(isLarge){
                        sprite.setSize((width-150)*magScale,(width-150)*magScale);
                    }else{
                        sprite.setSize(width - 150, width - 150);
                    }
                }else{
                    sprite.setSize(width - 2, width - 2);
                }
                if(errorLabel != null)removeActor(errorLabel);
                // The Texture has already taken the pixel data, so the Pixmap is no longer needed
                // and is freed here.
                pixmap.dispose();
                drawable = new SpriteDrawable(sprite);
                // With Scaling.none the Image draws the SpriteDrawable at the sprite's own size
                // set above, not stretched to its bounds.
                image.setScaling(Scaling.none);
                image.setDrawable(drawable);
                image.addAction(alpha(1f,0.2f));
            }
        });
    }

    /**
     * Empty hook called near the end of every constructor; an override runs before the subclass's
     * own field initializers.
     */
    public void putListener(){
    }
    /**
     * Replaces the picture with an error drawable and message; the card takes touches again, but
     * the picture and its info and like icons do not.
     */
    private void onErrorLoading(){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setTouchable(Touchable.enabled);
                imageStack.setTouchable(Touchable.disabled);
                // Null checks are needed because the cache card has no info button and only two
                // constructors build a like button.
                if (info != null) info.setTouchable(Touchable.disabled);
                if (like != null) like.setTouchable(Touchable.disabled);
                errorLabel = new Label(game.textBundle.get("menu_errorloading"), atlas.get("semibold_25_light", Label.LabelStyle.class));
                errorLabel.setAlignment(Align.center);
                imageTable.row();
                // The negative pad pulls the message up over the picture by three fifths of the
                // card height, for example by 297 px on a card 495 tall.
                imageTable.add(errorLabel).colspan(3).center().padTop(-(getHeight() / 5f) * 3);
                image.setLayoutEnabled(false);
                image.setScaling(Scaling.none);
                image.setDrawable(atlas.getDrawable("card_error"));
                image.layout();
                layout();
                // The error drawable is shown at width-150 = 345 px and fades in over 0.5 s.
                image.setSize(width - 150, width - 150);
                image.addAction(alpha(1f, .5f));
            }
        });
    }
    public Drawable getDrawable(){
        return drawable;
    }
    public String getFile() {
        return  file;
    }

    // An image counts as new when its date is at most five days before today's
    public boolean isNew(){
        // The limit is taken from a clone, so currentDate itself is not changed.
        GregorianCalendar limit = (GregorianCalendar) currentDate.clone();
        limit.add(Calendar.DAY_OF_YEAR, -5);
        // Year is compared before day of year so limits across New Year work: built on 3 January,
        // the limit is 29 December of the year before, and a picture from 30 December has that
        // year and a later day, so it counts as new.
        return date != null && (imageDate.get(Calendar.YEAR) > limit.get(Calendar.YEAR) || (imageDate.get(Calendar.YEAR) == limit.get(Calendar.YEAR) && imageDate.get(Calendar.DAY_OF_YEAR) >= limit.get(Calendar.DAY_OF_YEAR)));
    }
    public boolean isEasy(){
        // 1024 pixels or fewer counts as easy; a 32 by 32 picture has exactly 1024 and qualifies.
        return pixels <= 1024;
    }
    public String getCategory() {
        return  category;
    }
    public int getPixels() {
        return  pixels;
    }

    public int getLikes() {
        return  likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isClipart() {
        return isClipart;
    }

    public void setClipart(boolean clipart) {
        isClipart = clipart;
    }

    public void setPixels(int pixels) {
        this.pixels = pixels;
    }

    public int getColors() {
        return colors;
    }

    public void setColors(int colors) {
        this.colors = colors;
    }

    /**
     * Returns the card's own array, not a copy.
     */
    public int[] getProgress() {
        return progress;
    }
    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }
    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getAuthor_id() {
        return author_id;
    }
    /**
     * Shows the pop-up with the remove drawable; only cards built with the pop-up can use this.
     */
    public void addRemoveConfirmation(){
        // Each confirm button is made with its own style, so changing its up drawable affects only
        // this card.
        confirmationButton.getStyle().up = atlas.getDrawable("gallery_remove");
        // Drops the action an earlier, cancelled confirmation added, keeping the button's own listener.
        confirmationButton.getListeners().truncate(1);
        // Puts the pop-up above the picture table, so it draws on top and gets the touches.
        popUpStack.setZIndex(imageTable.getZIndex()+1);
        imageStack.setTouchable(Touchable.disabled);
        actionIcons.setTouchable(Touchable.disabled);
        // Each call adds one more listener to the close button; closeConfirmation clears them all
        // after its fade.
        closePopUp.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeConfirmation();
            }
        });
        // Fades from the alpha 0 set at construction to full over 0.2 s.
        confirmationPopUp.addAction(Actions.fadeIn(0.2f));


    }
    /**
     * Same steps as the remove confirmation, reusing the one confirm button with the reset
     * drawable.
     */
    public void addResetConfirmation(){
        confirmationButton.getStyle().up = atlas.getDrawable("gallery_reset");
        confirmationButton.getListeners().truncate(1);
        popUpStack.setZIndex(imageTable.getZIndex()+1);
        imageStack.setTouchable(Touchable.disabled);
        actionIcons.setTouchable(Touchable.disabled);
        closePopUp.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeConfirmation();
            }
        });
        confirmationPopUp.addAction(Actions.fadeIn(0.2f));
    }
    /**
     * Fades the confirmation out and gives the image and icons their touches back, as its close
     * button does.
     */
    public void closeConfirmation(){
        confirmationPopUp.addAction(Actions.sequence(Actions.fadeOut(.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                imageStack.setTouchable(Touchable.enabled);
                actionIcons.setTouchable(Touchable.enabled);
                // Clears the close listeners the confirmation methods added, so repeated opens
                // don't stack them.
                closePopUp.clearListeners();
                // Only after the 0.3 s fade does the picture table return above the pop-up, so
                // touches stay on the pop-up until it has faded out.
                imageTable.setZIndex(popUpStack.getZIndex() + 1);
                actionIcons.setZIndex(imageTable.getZIndex()+1);
            }
        })));
    }
    /**
     * Loading runs in the background, so a callback set after construction may come too late for
     * an error that has already been reported.
     */
    public void setOnErrorCallback(Callback callback){
        this.callback = callback;
    }
}
