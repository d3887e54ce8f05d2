/*
 * Shows a modal popup that lists images whose cached PNG files are loaded from local storage, each
 * drawn twice: once framed in a scrollable gallery and once dropped onto a board frame on the
 * stage. The constructor loads the textures, builds the layout and wraps the table in a window
 * that starts transparent at half scale. show() zooms the window in, reads the board's stage
 * position, then animates the images onto it one at a time. close() runs once: it animates the
 * window out, removes the window and the dropped images, and then frees the shared textures.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;

public class RemovedNotification extends Table {

    /**
     * Second Image per loaded texture, used only by show() for the drop-in animation; the gallery
     * holds its own Image of the same texture, since a scene2d actor has only one parent.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Every texture created in the constructor; dispose() frees them, which affects both the
     * gallery and the board images, since they share the textures.
     */
    private ArrayList<Texture> disposableTextures = new ArrayList<>();

    /**
     * Index into images, advanced by each repeated run scheduled in show(); nothing in this class
     * resets it.
     */
    int counter = 0;
    float pad = 0;
    Gallery gallery = new Gallery();
    /**
     * Guards close() so its animation and disposal run at most once, for example when OK is
     * clicked repeatedly.
     */
    private boolean CLOSED = false;
    /**
     * Stays true only if every listed cache file exists; one missing file sets it false while the
     * others still load.
     */
    public boolean builded = true;

    private Skin atlas;
    private PixelArtGame game;
    private Label titleLabel, subtitleLabel;
    private ImageTextButton actionButton;
    Board board;
    public Window window;

    public RemovedNotification(Skin atlas, final PixelArtGame game, ArrayList<ImageInfo> images, boolean collapsedUI){
        super();

        this.atlas  = atlas;
        this.game   = game;

        // Same height as the window bounds set below, so the table fills the window.
        setHeight(Params.NAVCONTAINER_HEIGHT + 165);

        // Define Labels
        titleLabel      = new Label(game.textBundle.get("menu_removedimages_title").toUpperCase(), atlas.get("bold_115_dark", Label.LabelStyle.class) );
        subtitleLabel   = new Label(game.textBundle.get("menu_removedimages_text"), atlas.get("semibold_45_dark", Label.LabelStyle.class) );
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);

        // Action Button
        ImageTextButton.ImageTextButtonStyle actionStyle = new ImageTextButton.ImageTextButtonStyle();
        actionStyle.up      = atlas.getDrawable("button_medium_purple_filled");
        actionStyle.down    = atlas.getDrawable("button_medium_purple_filled_down");
        actionStyle.font    = atlas.getFont("semibold_35");
        actionStyle.fontColor = atlas.getColor("white-color");
        actionButton        = new ImageTextButton(game.textBundle.get("button_ok"), actionStyle);
        actionButton.addListener(new ClickListener(){
            public void clicked(InputEvent e, float x,float y){
                onFinish();
            }
        });


        board = new Board(collapsedUI);


        // Padding depends on the collapsed layout
        if(collapsedUI){
            pad = 15;
        }
        else{
            pad = 30;
        }

        // Add components
        add(titleLabel).padBottom(-30).padTop(pad*2).top();
        row();
        add(subtitleLabel).width(1080 - pad*4).pad(pad).padBottom(0);
        row();
        add(board).pad(pad);
        row();

        Label frame1 = new Label(game.textBundle.get("menu_summary_pixels"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        frame1.setAlignment(Align.center);
        Label frame2 = new Label(game.textBundle.get("menu_summary_followers"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        frame2.setAlignment(Align.center);

        int imagesCount = 0;

        ArrayList<String> pendingImages = new ArrayList<>();
        for(ImageInfo info : images) pendingImages.add("imagecache/" + info.getFile() + ".png");
        for(String filename : pendingImages){
                if(Gdx.files.local(filename).exists()){
                    Texture texture = new Texture(Gdx.files.local(filename));
                    disposableTextures.add(texture);

                    // The same texture is wrapped twice: this Image goes into a Frame, and the one
                    // added below is kept for the board animation.
                    Image image = new Image(new SpriteDrawable(new Sprite(texture)));
                    Frame frame = new Frame(collapsedUI, image);
                    gallery.addFrame(frame);
                    this.images.add(new Image(new SpriteDrawable(new Sprite(texture))));
                    imagesCount++;
                }
                else{
                    builded = false;
                }
        }


        // With no image found, the scroll pane, button and window are never built, so window stays
        // null.
        if(imagesCount == 0){
            System.out.println("IMAGES NOT FOUND, RETURNING");
            return;
        }


        // Gallery
        ScrollPane galleryScrollPane = new ScrollPane(gallery);

        add(galleryScrollPane).expand();
        row();
        add(actionButton).padBottom(pad * 3);

        // Define Window
        Window.WindowStyle ws = new Window.WindowStyle();
        ws.titleFont = atlas.getFont("semibold_35");
        ws.titleFontColor = Color.WHITE;
        ws.background = atlas.getDrawable("white_texture");

        window = new Window("", ws);
        window.setBounds(0,0, 1080, Params.NAVCONTAINER_HEIGHT + 165);
        window.setModal(true);
        window.add(this).expand().fill();

        // scaleTo without a duration applies at once, so the window starts invisible at half size
        // and show() grows it from there.
        window.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(.5f, .5f)));
    }


    // Getters
    public Window getWindow(){return window;}


    // LISTENER
    public void onFinish(){
        close();
    }

    public void show(){
        window.setOrigin(Align.center);
        window.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1,1,0.3f, Interpolation.exp5Out)));


        // The 0.5 s delay outlasts the 0.3 s zoom, so the board position is read at full scale.
        // Images then land every 0.2 s; for example, three images arrive at 0.7, 0.9 and 1.1 s.
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
            public void run(){
                board.getImagePosition();
            }
        }), Actions.repeat(images.size(), Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable(){
            public void run(){
                board.addImage(images.get(counter));
                counter++;
            }
        })))));
    }

    public void close(){
        if(CLOSED == true){return;}
        CLOSED = true;

        // Waits 0.3 s, then fades and shrinks over 0.3 s; the cleanup runs only after the window
        // is invisible.
        window.addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)),
                        Actions.run(new Runnable(){
                            public void run(){
                                // The window and the images that show() put on the stage are removed
                                // before dispose() so the freed textures are never drawn.
                                window.getParent().removeActor(window);
                                for(Image image : images) image.remove();
                                dispose();
                            }
                        })
                )
        );
    }


    public void dispose(){

        for(Texture texture : disposableTextures){
            texture.dispose();
        }

    }


    private class Frame extends Table {

        Image boardImage;

        public Frame(boolean collapsedUI, Image screenshot){

            super();

            // Collapsed layouts scale everything by 0.75, so the screenshot is 375 px instead of
            // 500 px.
            float multiplier= 1;
            if(collapsedUI){multiplier = .75f;}


            float desiredImageWidth = 500 * multiplier;
            screenshot.setSize(desiredImageWidth, desiredImageWidth);

            boardImage      = new Image(atlas.getDrawable("summary_frame"));
            boardImage.setSize(boardImage.getWidth() * multiplier, boardImage.getHeight() * multiplier);

            // Add items to table; the screenshot is pulled up to sit inside the frame
            Table inner = this;

                inner.add(boardImage).size(boardImage.getWidth(), boardImage.getHeight());
                inner.row();
                // The negative top pad lifts the screenshot into the frame above it. For example,
                // -(500 + 50) = -550 normally, or -(375 + 37.5) = -412.5 when collapsed.
                inner.add(screenshot).size(screenshot.getWidth(), screenshot.getHeight()).padTop(-(screenshot.getHeight() + 50*multiplier));

        }

    }


    public class Gallery extends Table {

        ArrayList<Frame>framesList = new ArrayList<>();

        public Gallery(){
            super();
        }

        public void addFrame(Frame frame){
            framesList.add(frame);
            // Frames sit in a single row, with 30 px on each side, so neighbouring screenshots are
            // 60 px apart.
            add(frame).padLeft(30).padRight(30);
        }

    }


    /**
     * A single empty frame image; the dropped images are not its children but are positioned on
     * the stage over it.
     */
    private class Board extends Table{

        Vector2 boardPosition = new Vector2(0,0);
        Image boardImage;
        private boolean collapsedUI;

        public Board(boolean collapsedUI){

            super();
            this.collapsedUI = collapsedUI;

            // Board
            boardImage      = new Image(atlas.getDrawable("summary_frame"));

            // Resize
            if(collapsedUI){
                // The size cell below uses the scaled size, so the collapsed board is 0.75 of the
                // drawable's size.
                boardImage.setSize(boardImage.getWidth() * .75f, boardImage.getHeight() * .75f);
            }

            // Add items to table
            Table inner = this;
            inner.add(boardImage).size(boardImage.getWidth(), boardImage.getHeight());
        }

        public void getImagePosition(){
            // Converts boardPosition in place. Starting from (0,0), it becomes the board's
            // bottom-left corner in stage coordinates, so this relies on the value still being
            // (0,0) when called.
            localToStageCoordinates(boardPosition);
        }

        public void addImage(Image image){
            image.getColor().a = 0;

            float multiplier= 1;
            if(collapsedUI){multiplier = .75f;}

            // Offsets the image inside the frame by 25 px, or 18.75 px when collapsed, and sizes
            // it to match the gallery screenshots.
            image.setPosition(boardPosition.x + 25*multiplier, boardPosition.y + 25*multiplier);
            image.setSize(500 * multiplier, 500 * multiplier);
            image.setOrigin(0,0);
            // The moveBy and alpha steps without a duration apply instantly, dropping the image
            // 300 px lower. It then rises 300 px back to the set position over 0.5 s while fading
            // in, so it ends where setPosition placed it.
            image.addAction(Actions.sequence(Actions.moveBy(0, -300), Actions.alpha(0), Actions.parallel(Actions.moveBy(0,300,.5f,Interpolation.swingOut), Actions.fadeIn(.5f))));
            // Added to the game stage rather than the board because the position is in stage
            // coordinates; close() removes these images before the textures are freed.
            game.stage.addActor(image);
        }

    }

}
