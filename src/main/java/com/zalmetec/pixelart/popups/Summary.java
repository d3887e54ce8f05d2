/*
 * Shows a daily summary popup with the number of creations, a row of saved creation thumbnails,
 * the day's colored pixels, followers and likes, and a coin reward computed from the colored
 * count. The constructor reads the saved "created" list from preferences, loads up to five cached
 * PNGs as textures and adds them to a Gallery; after a one-second delay it becomes an
 * auto-scrolling carousel if there are more than two. Claiming credits the coins and pixels,
 * clears the daily counters locally and remotely, and closes the popup. After the close animation,
 * close() removes the window and disposes every texture loaded here.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.CreatedList;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;

public class Summary extends Table {

    public Window window;
    private PixelArtGame game;
    private ImageTextButton actionButton;
    private boolean CLOSED = false;
    private Skin atlas;
    /**
     * 15 on collapsed layouts, 30 otherwise; all the vertical spacing is scaled from it.
     */
    float pad;
    ScrollPane scrollPane;

    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Every texture loaded for the gallery is kept here so dispose() can free them after the
     * window is removed.
     */
    private ArrayList<Texture> disposableTextures = new ArrayList<>();

    private Label titleLabel;
    private Label subtitleLabel;
    /**
     * The reward values are fixed once in the constructor and credited as they are when the claim
     * button is pressed.
     */
    private int earned_coins;
    private int earned_pixels;
    Board board;
    Gallery gallery = new Gallery();

    /**
     * creations fills the subtitle; colors, followers and likes fill the stats row, and colors
     * also sets the reward; collapsedUI picks the 0.75 scale for the frames and the board.
     */
    public Summary(Skin atlas, final PixelArtGame game, final int creations, final int colors, final int followers, final int likes, boolean collapsedUI) {
        this.atlas = atlas;
        this.game = game;

        setHeight(Params.NAVCONTAINER_HEIGHT + 165);

        titleLabel = new Label(game.textBundle.get("menu_summary_title").toUpperCase(), atlas.get("bold_115_dark", Label.LabelStyle.class));
        subtitleLabel = new Label(game.textBundle.format("menu_summary_text", creations), atlas.get("semibold_45_dark", Label.LabelStyle.class));

        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.up = atlas.getDrawable("button_medium_purple_filled");
        buttonStyle.down = atlas.getDrawable("button_medium_purple_filled_down");
        buttonStyle.font = atlas.getFont("semibold_35");
        buttonStyle.fontColor = atlas.getColor("white-color");

        actionButton = new ImageTextButton(game.textBundle.get("menu_claim"), buttonStyle);

        actionButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Once close() has started, further clicks return here, so the reward can't be
                // credited twice during the fade-out.
                if(CLOSED) return;
                game.sfxManager.click();
                game.sfxManager.coins();
                game.sfxManager.pixels();

                game.topBar.updateCoins(earned_coins);
                game.topBar.updatePixels(earned_pixels);

                game.userData.increaseCoins(earned_coins);
                game.userData.increasePixels(earned_pixels);
                game.sessionData.coins_earned += earned_coins;
                game.REQUEST_SAVE_USERDATA = true;
                game.REQUEST_SAVE_SESSION = true;
                // The local pending counters are cleared and the remote reset is keyed by the
                // user's email, so the same stats aren't reported again.
                game.userData.clearPendingCounters();
                game.firestoreInterface.resetCounters(game.userData.getEmail());

                onFinish();
            }
        });

        board = new Board(collapsedUI);

        if(collapsedUI) pad = 15;
        else pad = 30;

        add(titleLabel).padBottom(-30).padTop(pad*2).top();
        row();
        add(subtitleLabel).pad(pad).padBottom(0);
        row();

        //Tabla de estadísticas

        Label pixelsLabel = new Label(game.textBundle.get("menu_summary_pixels"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        pixelsLabel.setAlignment(Align.center);
        Label followersLabel = new Label(game.textBundle.get("menu_summary_followers"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        followersLabel.setAlignment(Align.center);
        Label pixelsValue = new Label(String.valueOf(colors), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        Label followersValue = new Label(String.valueOf(followers), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        followersValue.setAlignment(Align.center);
        Label likesValue = new Label(String.valueOf(likes), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        likesValue.setAlignment(Align.center);

        // This runs when the popup is built, not on claim, so the likes reach the session totals
        // even if the button is never pressed.
        game.sessionData.likes_received += likes;

        Table statsTable = new Table();
        Table bluetable = new Table();
        Table greentable = new Table();
        Table likesTable = new Table();

        bluetable.add(pixelsLabel).center();
        bluetable.row().padTop(10);
        bluetable.add(pixelsValue);
        greentable.add(followersLabel).center();
        greentable.row().padTop(10);
        greentable.add(followersValue);
        likesTable.add(new Image(atlas.getDrawable("summary_likes"))).center();
        likesTable.row().padTop(10);
        likesTable.add(likesValue);

        // Three 326-wide columns and two 4-wide dividers make a 986-wide row inside the 1080-wide
        // window.
        statsTable.add(bluetable).width(326).center();
        statsTable.add(new Image(atlas.getDrawable("div_dark"))).width(4);
        statsTable.add(greentable).width(326).center();
        statsTable.add(new Image(atlas.getDrawable("div_dark"))).width(4);
        statsTable.add(likesTable).width(326).center();

        Label statsLabel = new Label("ESTADÍSTICAS DIARIAS", atlas.get("semibold_45_dark", Label.LabelStyle.class));

        // This is integer division, clamped so any result below 1 still gives 1 coin and the
        // reward never passes 80. Pixels use a fixed divisor: 50 colors gives 0, raised to 1; 250
        // gives 2; 150000 gives 1500, cut to 1000.
        earned_coins = MathUtils.clamp(colors / game.COLORED_REWARD_PARAM, 1 ,80);
        earned_pixels = MathUtils.clamp(colors / 100, 1 , 1000);
        System.out.println("earned " + earned_pixels + " pixels and " + earned_coins + " coins");
        final Table coinsTable = new Table();
        Label coinsLabel = new Label("x" + earned_coins, atlas.get("bold_115_dark", Label.LabelStyle.class));

        coinsTable.add(new Image(atlas.getDrawable("summary_coins"))).padRight(10);
        coinsTable.add(coinsLabel).padLeft(10);


        Json json = new Json();
        // The "created" preference holds JSON that maps onto CreatedList; each entry names a
        // cached image file.
        CreatedList createdList = json.fromJson(CreatedList.class, game.userPrefs.getString("created"));
        ArrayList<String> createdPathList = new ArrayList<>();

        for (ImageInfo createdImg : createdList.getCreated()) {
            String path = "imagecache/" + createdImg.getFile() + ".png";
            createdPathList.add(path);
        }

        // Only the first five entries of the list are kept, so at most five textures are loaded.
        if (createdPathList.size() > 5) {
            createdPathList.subList(5, createdPathList.size()).clear();
        }

        for (String path : createdPathList) {

            try {
                // Any exception while loading or wrapping this file skips only this frame; the
                // rest of the list still loads.
                Texture texture = new Texture(Gdx.files.local(path));
                disposableTextures.add(texture);
                Image img = new Image(new SpriteDrawable(new Sprite(texture)));
                Frame frame = new Frame(collapsedUI, img);

                gallery.addFrame(frame);

            } catch (Exception e){}

        }
        // buildGallery reads the frames' widths and positions, which exist only after the table
        // has been laid out, so it runs one second later.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                gallery.buildGallery();
            }
        }, 1f);
        scrollPane = new ScrollPane(gallery);
        // Disabled while the carousel moves the frames itself; buildGallery turns touch back on
        // when there are two frames or fewer.
        scrollPane.setTouchable(Touchable.disabled);
        add(scrollPane).expand();

        row();
        add(statsLabel);
        row();
        add(statsTable).pad(pad);
        row();
        add(coinsTable).pad(pad * 2);
        row();
        add(actionButton).padBottom(pad * 3);

        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = atlas.getFont("semibold_35");
        style.titleFontColor = Color.WHITE;
        style.background = atlas.getDrawable("white_texture");

        window = new Window("", style);
        window.setBounds(0, 0, 1080, Params.NAVCONTAINER_HEIGHT + 165);
        window.setModal(true);

        window.add(this).expand().fill();

        // It starts invisible at half scale, just as in the other popups; show() brings it to full
        // alpha and size.
        window.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(.5f,.5f)));
    }

    public Window getWindow() {
        return window;
    }

    public void onFinish(){
        close();
    }

    public void show() {
        window.setOrigin(Align.center);
        window.addAction(Actions.parallel(Actions.fadeIn(.3f), Actions.scaleTo(1,1,.3f,Interpolation.exp5Out)));
        // After half a second the board's stage position is recorded; then, every 0.2 s, one entry
        // of images per repeat is placed onto the board, in order, through counter.
        addAction(Actions.sequence(Actions.delay(.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                board.getImagePosition();
            }
        }), Actions.repeat(images.size(), Actions.sequence(Actions.delay(.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                board.addImage(images.get(counter));
                counter++;
            }
        })))));
    }

    /**
     * The index of the next entry of images that show() hands to the board; each scheduled run
     * advances it by one.
     */
    int counter = 0;
    public void close() {
        if(CLOSED) return;
        CLOSED = true;
        // Stops the carousel's frame moves before the window fades out.
        gallery.clearFrameActions();
        window.addAction(Actions.sequence(Actions.delay(.3f),Actions.parallel(Actions.fadeOut(.3f), Actions.scaleTo(.5f,.5f,.3f,Interpolation.exp5In)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        window.getParent().removeActor(window);
                        // The textures are freed only after the window has left the stage, so
                        // nothing still drawing draws a freed texture.
                        dispose();
                    }
                })));
    }

    public void dispose() {
        for(Texture texture : disposableTextures) {
            texture.dispose();
        }
    }

    private class Frame extends Table {

        private boolean collapsedUI;
        Image boardImage;

        public Frame(boolean collapsedUI, Image img){
            this.collapsedUI = collapsedUI;
            float ratio;
            // With the collapsed layout everything is 0.75 scale: a 375-square image inside a
            // 0.75-scaled frame, and 500 and full size otherwise.
            if(collapsedUI) ratio = 0.75f;
            else ratio = 1f;
            float size = 500 * ratio;
            img.setSize(size,size);
            boardImage = new Image(atlas.getDrawable("summary_frame"));
            boardImage.setSize(boardImage.getWidth() * ratio, boardImage.getHeight() * ratio);

            add(boardImage).size(boardImage.getWidth(),boardImage.getHeight());
            row();
            // The negative top pad pulls the image up over the frame cell above it: collapsed
            // gives -(375 + 37.5) = -412.5, and full size gives -550.
            add(img).size(img.getWidth(),img.getHeight()).padTop(-(img.getHeight() + (ratio * 50)));
        }
    }

    private class Board extends Table {

        private boolean collapsedUI;
        Image boardImage;
        Vector2 boardPosition = new Vector2(0,0);

        public Board(boolean collapsedUI){
            this.collapsedUI = collapsedUI;
            boardImage = new Image(atlas.getDrawable("summary_frame"));
            if(collapsedUI) boardImage.setSize(boardImage.getWidth() * .75f, boardImage.getHeight() * .75f);

            add(boardImage).size(boardImage.getWidth(),boardImage.getHeight());
        }

        public void getImagePosition() {
            // Turns the board's local (0,0) into stage coordinates in place, so addImage can place
            // images directly on the stage.
            localToStageCoordinates(boardPosition);
        }

        public void addImage(Image img) {
            img.getColor().a = 0;
            float ratio;
            if(collapsedUI) ratio = 0.75f;
            else ratio = 1f;
            // The image sits 25 units (scaled) inside the board's bottom-left corner.
            img.setPosition(boardPosition.x + 25 * ratio, boardPosition.y + 25 * ratio);
            float size =500 * ratio;
            img.setSize(size,size);
            img.setOrigin(0,0);
            // It jumps 300 below its place at once, then swings back up over 0.5 s while fading in
            // from zero alpha.
            img.addAction(Actions.sequence(Actions.moveBy(0,-300),Actions.alpha(0),Actions.parallel(Actions.moveBy(0,300,.5f, Interpolation.swingOut),Actions.fadeIn(.5f))));
            game.stage.addActor(img);
        }
    }

    public class Gallery extends Table {

        float cellWidth;

        ArrayList<Frame> framesList = new ArrayList<>();

        public void addFrame(Frame frame) {

            framesList.add(frame);
            frame.getColor().a = 0;
            // The 90 padding on each side is the extra 180 that buildGallery adds to the frame
            // width to get one carousel step.
            add(frame).padLeft(90).padRight(90);
        }

        int currentVisible = 0;
        int lastVisible = 0;
        public void buildGallery() {

            // With three or more frames, every frame starts 1080 to the right and slides left by
            // one cell plus 1080 over two seconds per frame, e.g. 10 s for five. Then, every 2 s,
            // the frame at currentVisible moves just right of the one at lastVisible, both indexes
            // advance and wrap, and all frames slide one cell left.
            if(framesList.size() > 2) {
                cellWidth = framesList.get(0).getWidth() + 180;
                float repeatTime = framesList.size() * 2;

                lastVisible = framesList.size() - 1;

                for (Frame frame : framesList) {
                    frame.getColor().a = 1;
                    frame.setPosition(frame.getX() + 1080, frame.getY());
                    frame.addAction(Actions.moveBy(-(cellWidth + 1080), 0, repeatTime));
                }
                addAction(Actions.sequence(Actions.delay(repeatTime) , Actions.forever(Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // With five frames the first tick moves frame 0 to the right of frame 4,
                        // then currentVisible becomes 1 and lastVisible wraps to 0.
                        framesList.get(currentVisible).setPosition(framesList.get(lastVisible).getX() + cellWidth, framesList.get(lastVisible).getY());

                        currentVisible++;
                        lastVisible++;

                        if (currentVisible == framesList.size()) currentVisible = 0;
                        if (lastVisible == framesList.size()) lastVisible = 0;

                        moveAll();
                    }
                }), Actions.delay(2)))));
            }
            else {
                // With two frames or fewer there is no carousel; the frames are simply shown and
                // the scroll pane can be dragged.
                scrollPane.setTouchable(Touchable.enabled);
                for (Frame frame : framesList) {
                    frame.getColor().a = 1;
                }
            }
        }

        public void moveAll() {
            for (Frame frame : framesList) {
                // Clearing first makes sure each frame has only one 2-second slide at a time, so
                // the moves don't stack up.
                frame.clearActions();
                frame.addAction(Actions.moveBy(-cellWidth,0, 2));
            }
        }

        public void clearFrameActions() {
            for (Frame frame : framesList) {
                frame.clearActions();
            }
        }
    }
}
