/*
 * Runs one paint-by-number session on a square pixel image. The constructor builds a grayscale
 * copy of the image, lays out the palette, toolbox and counters, and fits the game camera to the
 * drawing area. It then replays any saved coloring and starts a background task that prepares each
 * cell's number. Gesture handlers convert a touch into world coordinates and call checkClick,
 * which either colors the touched cell or applies the active power-up. Every painted cell goes
 * through updateCounter, which lowers that color's count, moves on to the next unfinished color,
 * and calls finishGame when none are left. Progress is stored from render while playing and from
 * saveCurrentGame on exit or finish.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.ads.AdFinishedCallback;
import com.zalmetec.pixelart.ads.callbacks.AdLoadedCallback;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.gameUI.ColorButton;
import com.zalmetec.pixelart.gameUI.Layer;
import com.zalmetec.pixelart.gameUI.Palette;
import com.zalmetec.pixelart.gameUI.Pixel;
import com.zalmetec.pixelart.gameUI.ToolBox;
import com.zalmetec.pixelart.gameUI.ToolButton;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.popups.BuyCoins;
import com.zalmetec.pixelart.popups.TutorialPopUp;
import com.zalmetec.pixelart.utils.GameCore;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.views.AppPauseView;
import com.zalmetec.pixelart.views.CustomCamera;

import java.util.ArrayList;

/**
 * Screen that owns the pixel list, the palette and tool state, and the camera gestures for one
 * image; the handlers below share the mutable fields declared here.
 */
public class GameScreen extends PixelArtScreen {
    /**
     * Written on the render thread by backButtonPressed and by the render error path, and read by
     * the loading task on the executor thread; volatile makes those writes visible across the two
     * threads. Once set, the loading loop stops at its next cell.
     */
    public volatile boolean BREAK;
    /**
     * True from construction until the loading task finishes or is stopped. While it is true,
     * backButtonPressed only sets BREAK and returns, and the task itself completes the exit.
     */
    public volatile boolean LOADING;
    String[] email;
    String imagesize;
    /**
     * Extra height added to the ads band: 100 on screens at least 2180 high and 1080 wide,
     * otherwise 0. Every layout position above the band moves up by the same amount.
     */
    int fixeo;
    /**
     * Seconds accumulated in render. Nothing here resets it, so once it passes 1 the progress save
     * runs on any frame where SAVE_PROGRESS is set.
     */
    float timer;
    /**
     * Seconds spent on this screen, passed to imageOut when leaving.
     */
    float playedTimer;
    /**
     * Saved progress entry for this file. Before each save it is looked up by file name in the
     * progress list, and a new entry is created and added when none matches.
     */
    ImageInfo progressInfo;
    /**
     * Number of findNeighbours calls in the current bucket fill. At 3000 the recursion stops and
     * checkClick refunds the bucket price.
     */
    int loopTimes;
    int cont;
    /**
     * Cells where findNeighbours hit its call limit, one entry appended per stop.
     */
    ArrayList<Vector2> vector;
    String nombre;
    String category;
    String left;
    String right;
    String up;
    String down;
    String diagupright;
    String diagupleft;
    String downleft;
    String downright;
    /**
     * index2, exe and eye hold the color index and cell of the most recent findNeighbours limit
     * stop.
     */
    int index2;
    int exe;
    int eye;
    /**
     * Set by pan and cleared by panStop; tap does not paint while it is set.
     */
    private boolean PANNING;
    /**
     * Scratch color for the faded mark drawn on a wrong-color tap.
     */
    private Color color;
    /**
     * Utils
     */
    private Vector2 center;
    /**
     * World point at the middle of the drawing area. It is used as the camera bounds center, and
     * the images are placed so that their centers sit on it.
     */
    private Vector2 cameraCenter;
    /**
     * Camera position captured when the image is finished.
     */
    private Vector2 cameraMoveVector;
    /**
     * Shared scratch vector. tap and touchDragged unproject the touch into it, and checkClick
     * reads it as world coordinates, so checkClick must run right after one of them fills it.
     */
    private Vector3 touchVector;
    /**
     * Reused hit box of one cell, a cellSize square at the cell's world position.
     */
    private Rectangle touchRectangle;
    /**
     * Drawing area in HUD coordinates, from the top of the toolbox up to 140 units below the top
     * of the screen. Taps, long presses and drags outside it never paint.
     */
    private Rectangle touchArea;
    /**
     * Rebuilt on every tap from the rewarded video button's bounds, so that taps on the button are
     * not treated as painting.
     */
    private Rectangle rewardedVideoButtonArea;
    /**
     * UI
     */
    private ScrollPane paletteScrollPane;
    private Palette paletteTable;
    private Table counterTable, lifesCounterTable, adsPlaceholder;
    /**
     * One ColorButton per palette entry. The code treats position x in this list, in rgbPalette
     * and in colorCounter as the same color, and uses x + 1 as that color's hint index.
     */
    private ArrayList<ColorButton> paletteButtonList;

    /**
     * Game Data
     */
    private ArrayList<Pixel> pixelList;
    /**
     * Holds the palette size at first. The constructor then overwrites it with the image side in
     * world units, cellSize * pixels; for example, 40 cells give 1680.
     */
    private float imageSize;
    /**
     * World units per image cell. Hit tests, ring searches and focus points all use it.
     */
    private float cellSize;
    /**
     * Sentinel written into pixelPosition for cells that are transparent or already colored.
     */
    private float COLORED_PIXEL;
    /**
     * initialDistance of the pinch in progress. A different value marks a new pinch, and the base
     * zoom is then re-read.
     */
    private float lastInitialDistance;
    /**
     * Smallest camera zoom value allowed, which is the closest view; zoom clamps between this and
     * MIN_ZOOM.
     */
    private float MAX_ZOOM;
    /**
     * Number of cells one spray purchase may paint; the constructor sets it from the paintable
     * cell count.
     */
    private float SPRAY_TOTAL_AREA;
    /**
     * Spray state: -1 means not bought, a positive value is the cells left to paint, and any other
     * value means used up.
     */
    private float SPRAY_REMAINING;
    private float ratio;
    private float zoomPercent;
    /**
     * RGBA8888 value of the selected color, parsed from the button name. It is 0 until a color is
     * picked or chosen automatically.
     */
    private int pickedRgb;
    private int categoryID;
    /**
     * Active power-up: -1 for none, then 0 bucket, 1 bomb, 2 brush, 3 roller and 4 spray. It also
     * indexes toolboxButtons.
     */
    private int CURRENT_TOOL;
    /**
     * Coin price read from the active tool button just before charging for it.
     */
    private int toolValue;
    /**
     * Side of the square the brush paints; 3 gives offsets -1 to 1 around the touched cell.
     */
    private int BRUSH_SIZE;
    /**
     * Wrong-cell touches the brush can still absorb. A purchase sets it to 5, and at 0 the brush
     * is put away.
     */
    private int BRUSH_LIFES;
    /**
     * Width and height of the square image in cells. Cell (x, y) is at list index x * pixels + y.
     */
    private int pixels;
    /**
     * Last cell that caused a drag vibration or a brush life loss. Staying on the same cell does
     * not repeat either effect.
     */
    private int lastVibrateX;
    private int lastVibrateY;
    /**
     * True while the zoom percent is above 0.2. It gates drawing of the grid and the number cache
     * in render.
     */
    private boolean drawBorders;
    /**
     * Set by addToStage; until then render skips the colored image.
     */
    private boolean drawImage;
    private boolean bufferCreated;
    private boolean gameFinished;
    /**
     * PREVENT_FLING, PREVENT_TAP and PREVENT_LONG_PRESS are one-shot flags, each cleared by the
     * next gesture of its kind so that the gesture is swallowed.
     */
    private boolean PREVENT_FLING;
    private boolean PREVENT_TAP;
    private boolean PREVENT_LONG_PRESS;
    /**
     * Set by zoom and cleared by the next fling, so the release of a pinch does not start a fling.
     */
    private boolean ZOOMING;
    /**
     * Set by each counted cell and cleared after render writes progress; together with modified it
     * triggers the per-frame save.
     */
    private boolean SAVE_PROGRESS;
    private boolean modified;
    /**
     * Gates every gesture handler. It is cleared while a finger is on the palette or the toolbox,
     * and for good once the image is finished.
     */
    private boolean CAMERA_TOUCHABLE;
    /**
     * Set by a long press inside the drawing area. touchDragged then paints under the finger until
     * panStop clears it.
     */
    private boolean LONG_PRESS;
    /**
     * True while a long-press drag is painting. It changes the vibration on wrong cells and blocks
     * flings.
     */
    private boolean DRAGGING;

    /**
     * One [x, y] world position per list index, shared with GameCore through init. Transparent
     * cells hold COLORED_PIXEL in both slots, and colored cells get it in slot 0.
     */
    private float[][] pixelPosition;
    /**
     * Grayscale picture on stage2. It fades out as the grid fades in when zooming.
     */
    private Image grayImage;
    /**
     * Holds painted cells. render draws it with the game camera above the grid.
     */
    private Image coloredImage;
    private Image hintImage;

    /**
     * Used only to build grayTexture and disposed right after.
     */
    private Pixmap grayscalePixmap;
    /**
     * Blending None makes each write replace the pixel, so a 30% alpha wrong-color mark overwrites
     * the cell instead of mixing with it.
     */
    private Pixmap coloredPixmap;

    /**
     * Game Images and UI
     */
    private Texture grayTexture;
    private ShapeRenderer shapeRenderer;
    private BitmapFontCache fontCache;
    private BuyCoins buyCoins;
    private Skin gameAtlas;
    private Skin UIatlas;
    private Label counterLabel;
    private Label lifesCounterLabel;
    private Button rewardedVideo;
    /**
     * Real pixels per virtual unit on the vertical axis. For example, a 2160-high screen with a
     * SCREEN_HEIGHT of 1920 gives 1.125.
     */
    private float screenScale;
    /**
     * Virtual height left for the image after the top bar, ads band, palette and toolbox.
     */
    private float gameAreaHeight;
    /**
     * Smaller of the drawing area's width, 1080, and its height; the image is fitted to it.
     */
    private float gameAreaMin;
    /**
     * Largest zoom value, the most distant view, at which the whole image fits. finishGame
     * rescales it for the finished layout.
     */
    private float MIN_ZOOM;
    /**
     * Camera zoom when the current pinch started; the pinch ratio multiplies it.
     */
    private float totalScale;
    /**
     * Grid color whose alpha follows the zoom. The same instance is passed to core.setDrawColor
     * after each change.
     */
    private Color gridColor;
    private Toast toast;
    private ToolBox toolBox;
    private ArrayList<ToolButton> toolboxButtons;
    /**
     * Copy of the source colors, kept only until the grayscale texture is built and then released
     * at the end of the constructor.
     */
    int[][] pixelsArrays;
    private FrameBuffer frameBuffer;
    private GameCore core;
    private ImageInfo imageInfo;
    private PixelArtGame game;
    private Layer layer;
    /**
     * Cells left to paint per palette position, taken from Layer and decremented by updateCounter.
     */
    private int[] colorCounter;
    /**
     * Working copy of the palette with transparent entries removed; getIndex searches it.
     */
    private ArrayList<Integer> rgbPalette;
    private String fileName;
    private String authorID;
    /**
     * Single-thread executor for the loading task, so the cell loop runs off the render thread.
     */
    private AsyncExecutor executor;
    private TutorialPopUp tutorialPopUp;

    /**
     * Order matters here. createPalette must run before createToolBox, because the toolbox is
     * placed from the palette's position. Layer is built before core.init, since both are given
     * the same pixelList, and the loops over pixelList run after both. The loading task is
     * submitted before the last steps, so it runs alongside the restore of saved cells.
     */
    public GameScreen(final PixelArtGame game, int[][] array, ArrayList<Integer> palette, ImageInfo info, final Callback callback) {
        touchRectangle = new Rectangle();
        executor = new AsyncExecutor(1);
        fixeo = 0;
        timer = 0;
        playedTimer = 0;
        progressInfo = null;
        loopTimes = 0;
        cont = 0;
        vector = new ArrayList<>();
        left = "Left";
        right = "right";
        up = "up";
        down = "down";
        diagupright = "diagupright";
        diagupleft = "diagupleft";
        downleft = "downleft";
        downright = "downright";
        center = new Vector2();
        cameraCenter = new Vector2();
        cameraMoveVector = new Vector2();
        touchVector = new Vector3();
        touchArea = new Rectangle();
        rewardedVideoButtonArea = new Rectangle();
        counterTable = new Table();
        lifesCounterTable = new Table();
        adsPlaceholder = new Table();
        pixelList = new ArrayList<>();
        cellSize = 42f;
        COLORED_PIXEL = 9999;
        lastInitialDistance = 0;
        MAX_ZOOM = 0.35f;
        SPRAY_TOTAL_AREA = 0;
        SPRAY_REMAINING = -1;
        ratio = 0;
        zoomPercent = 0;
        pickedRgb = 0;
        CURRENT_TOOL = -1;
        toolValue = 0;
        BRUSH_SIZE = 3;
        BRUSH_LIFES = 0;
        lastVibrateX = 0;
        lastVibrateY = 0;
        drawBorders = false;
        drawImage = false;
        bufferCreated = false;
        gameFinished = false;
        PREVENT_FLING = false;
        PREVENT_TAP = false;
        PREVENT_LONG_PRESS = false;
        ZOOMING = false;
        SAVE_PROGRESS = false;
        modified = false;
        CAMERA_TOUCHABLE = false;
        LONG_PRESS = false;
        DRAGGING = false;
        BREAK = false;
        LOADING = true;

        grayImage = new Image();
        coloredImage = new Image();
        hintImage = new Image();

        shapeRenderer = new ShapeRenderer();
        toolboxButtons = new ArrayList<>();
        paletteButtonList = new ArrayList<>();

        // Part of the file name before the first '@', or the whole name when it has none.
        this.nombre = info.getFile().split("@")[0];
        this.category = String.valueOf(info.getCategory());
        this.imageSize = palette.size();
        this.categoryID = info.getCategory();
        this.imageInfo = info;

        Pixmap.Format format = Pixmap.Format.RGBA8888;
        // Saved per-cell flags, where 1 means colored, indexed like pixelList. A null value means
        // no progress to restore.
        int[] colored = info.getBytes();

        this.game = game;
        this.pixels = info.getPixels();
        rgbPalette = new ArrayList<Integer>();
        // Copied so that removing transparent entries below does not change the caller's list.
        for (int i = 0; i < palette.size(); i++) {
            rgbPalette.add(palette.get(i));
        }

        this.fileName = info.getFile();
        // One [x, y] slot per cell, filled after Layer and core.init run.
        pixelPosition = new float[pixels * pixels][2];
        authorID = info.getAuthor();

        gameAtlas = game.assetManager.get("atlas/gamescreen.json", Skin.class);
        UIatlas = game.assetManager.get("atlas/ui.json", Skin.class);

        fontCache = new BitmapFontCache(gameAtlas.getFont("roboto_24"));
        fontCache.setColor(Color.valueOf("171717"));
        gridColor = Color.valueOf("afafaf");

        counterTable.setBackground(gameAtlas.getDrawable("counter"));
        counterTable.setSize(152f, 62f);
        counterLabel = new Label("", gameAtlas.get("semibold_25_dark", Label.LabelStyle.class));
        counterTable.add(counterLabel).expand();

        lifesCounterTable.setBackground(gameAtlas.getDrawable("counter"));
        lifesCounterTable.setSize(152f, 62f);
        lifesCounterLabel = new Label("", gameAtlas.get("semibold_25_dark", Label.LabelStyle.class));
        lifesCounterTable.add(lifesCounterLabel).expand();

        rewardedVideo = new Button(gameAtlas.getDrawable("rewarded_video"));
        rewardedVideo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.eventLogger.sendScreen(275);
                if (game.adsInterface != null) {
                    game.adsInterface.showVideo(new AdFinishedCallback() {
                        @Override
                        public void onFinished() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    game.eventLogger.sendScreen(677);
                                    game.userData.rewardedVideosCounter++;
                                    game.userData.rewardedVideosSessionCounter++;
                                    if (game.userData.rewardedVideosSessionCounter > 5) {
                                        game.eventLogger.setRewardedProperty();
                                    }
                                    game.eventLogger.reward(game.userData.getCoins(), game.userData.rewardedVideosCounter, "game");
                                    game.topBar.updateCoins(game.REWARDED_VIDEO_COINS);
                                    game.userData.increaseCoins(game.REWARDED_VIDEO_COINS);

                                    game.sessionData.coins_earned += game.REWARDED_VIDEO_COINS;
                                    game.sessionData.rewarded_videos += 1;
                                    game.REQUEST_SAVE_SESSION = true;
                                }
                            });
                        }


                    });
                }
            }
        });

        buyCoins = new BuyCoins(UIatlas, game, "game");

        grayscalePixmap = new Pixmap(pixels, pixels, format);
        coloredPixmap = new Pixmap(pixels, pixels, format);
        coloredPixmap.setBlending(Pixmap.Blending.None);

        // clone of an int[][] copies only the outer array, so the rows are still the caller's.
        // They are only read here.
        pixelsArrays = array.clone();
        int r;
        int g;
        int b;
        // Grayscale is the plain average of the R, G and B bytes of each RGBA8888 value, written
        // back with full alpha. For example, r=200, g=100, b=30 gives 110, so the gray pixel is
        // 0x6E6E6EFF.
        for (int x = 0; x < grayscalePixmap.getWidth(); x++) {
            for (int y = 0; y < grayscalePixmap.getHeight(); y++) {
                int pixel = pixelsArrays[x][y];
                r = (pixel >> 24) & 0xFF;
                g = (pixel >> 16) & 0xFF;
                b = (pixel >> 8) & 0xFF;
                int color = (r + g + b) / 3;
                grayscalePixmap.drawPixel(x, y, color << 24 | color << 16 | color << 8 | 0xFF);
            }
        }
        grayTexture = new Texture(grayscalePixmap);

        Sprite sprite = new Sprite(grayTexture);
        SpriteDrawable spriteDrawable = new SpriteDrawable(sprite);
        // The texture already holds the uploaded image, so the pixmap is freed at once.
        grayscalePixmap.dispose();
        System.out.println(Gdx.graphics.getWidth());
        System.out.println(Gdx.graphics.getHeight());
        if (Gdx.graphics.getHeight() >= 2180 && Gdx.graphics.getWidth() >= 1080) {
            fixeo = 100;
        }

        // Real pixels per virtual unit, used by pan to turn finger movement into world movement.
        screenScale = (float) Gdx.graphics.getHeight() / Params.SCREEN_HEIGHT;

        imageSize = cellSize * pixels;
        // Takes 140 for the top, the ads band plus 150 for the palette, and 200 for the toolbox.
        // With SCREEN_HEIGHT 1920, ADS_HEIGHT 150 and fixeo 0, this gives 1920 - 140 - 300 - 200 =
        // 1280.
        gameAreaHeight = Params.SCREEN_HEIGHT - 140 - (Params.ADS_HEIGHT + fixeo + 150f) - 200f;
        gameAreaMin = Math.min(1080f, gameAreaHeight);

        // Vertical middle of the drawing area: the ads band, the palette (150) and the toolbox
        // (200), plus half the area height.
        cameraCenter.set(game.gameCamera.viewportWidth / 2, Params.ADS_HEIGHT + fixeo  + 150+(200)+ (gameAreaHeight / 2));
        game.gameCamera.setBounds(cameraCenter, imageSize, gameAreaHeight, true);
        // Zoom at which the image spans 85% of the area's shorter side. For example, 40 cells
        // (1680 units) in a 1080 area give 1680 / 918, about 1.83.
        MIN_ZOOM = imageSize / (gameAreaMin * 0.85f);
        game.gameCamera.setCenterDistance(Params.SCREEN_HEIGHT / 2f - (gameAreaHeight / 2f + 140));
        game.gameCamera.setInitialZoom(MIN_ZOOM);
        // Lower-left corner that puts the image center on cameraCenter. The gray, colored and hint
        // images and the layer all share it.
        float imageX = cameraCenter.x - (imageSize / 2);
        float imageY = cameraCenter.y - (imageSize / 2);

        grayImage.setSize(imageSize, imageSize);
        grayImage.setPosition(imageX, imageY);
        grayImage.setOrigin(Align.center);
        grayImage.setDrawable(spriteDrawable);

        coloredImage.setSize(imageSize, imageSize);
        coloredImage.setPosition(imageX, imageY);
        coloredImage.setOrigin(Align.center);

        hintImage.setSize(imageSize, imageSize);
        hintImage.setPosition(imageX, imageY);
        hintImage.setOrigin(Align.center);

        System.out.println("image pos : " + imageX + ", " + imageY);
        System.out.println("GAME AREA :  " + gameAreaMin + " - imagesize "+ imageSize);

        core = new GameCore();
        // remove(i--) keeps i on the same slot after a removal, so the entry that slid into it is
        // also checked.
        for (int i = 0; i < rgbPalette.size(); i++) {
            if (core.isTransparentPixel(rgbPalette.get(i)))
                rgbPalette.remove(i--);
        }

        // createToolBox places itself above paletteScrollPane, so the palette has to exist first.
        createPalette();
        createToolBox();

        // Background band over the ads area; the stage draws it after the palette.
        adsPlaceholder.setBounds(0, 0, 1080, Params.ADS_HEIGHT + fixeo) ;
        adsPlaceholder.setBackground(gameAtlas.getDrawable("background"));

        // The cell counter sits 20 units above the toolbox.
        counterTable.setPosition(35, toolBox.getY() + toolBox.getHeight() + 20);
        lifesCounterTable.setPosition(35, toolBox.getY() + toolBox.getHeight() + 220);
        // The lives counter starts transparent and 200 lower, at 20 above the toolbox. A later
        // moveBy of +100 with a fade-in shows it, and -100 with a fade-out hides it again.
        lifesCounterTable.addAction(Actions.sequence(Actions.alpha(0), Actions.moveBy(0, -200)));
        rewardedVideo.setPosition(930, toolBox.getY() + toolBox.getHeight() + 20);

        // Layer receives pixelList and the font cache; the loops below and the loading task read
        // pixelList after this point.
        layer = new Layer(pixels, pixelList, fontCache, game, rgbPalette, array);

        layer.setPosition(imageX, imageY);

        // GameCore shares pixelList and pixelPosition, so cell updates made here are visible to
        // its rendering.
        core.init(pixelList, pixels, format, shapeRenderer, pixelPosition);
        core.setElapsedTime(info.getElapsedTime());
        core.setImages(coloredImage, hintImage);

        core.setPixmaps(coloredPixmap, null);
        core.setDrawColor(gridColor);

        // Per-color remaining counts taken from Layer; updateCounter decrements them.
        colorCounter = layer.getColorCounter();


        // Runs on the executor thread. It walks every cell, reports progress, and ends by clearing
        // LOADING and calling callback.onFinished.
        executor.submit(new AsyncTask<Void>() {
            public Void call() throws Exception {
                System.out.println("begin setting cache");
                long startTime = System.currentTimeMillis();
                boolean showProgress = true;
                float cont = 0;
                for (Pixel pix : pixelList) {
                    // The loading screen is requested once, only if the loop has run longer than
                    // 500 ms.
                    if (showProgress) {
                        if (System.currentTimeMillis() - startTime > 500) {
                            showProgress = false;
                            callback.showLoadingScreen();
                        }
                    }

                    // On a stop request, the loop posts LOADING = false and a second
                    // backButtonPressed to the render thread. That call then takes the normal exit
                    // path.
                    if (BREAK) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LOADING = false;
                                backButtonPressed();
                            }
                        });


                        return null;


                    }
                    // Only non-transparent cells prepare their number glyphs.
                    if (!pix.isTransparent()) {
                        pix.drawFont();
                    }

                    // Fraction done after this cell; for 100 cells it goes 0.01, 0.02 up to 1.0.
                    callback.onProgressUpdated((cont + 1) / pixelList.size());
                    cont++;
                }
                long finishTime = System.currentTimeMillis();
                System.out.println("long time: " + (finishTime - startTime));
                LOADING = false;
                System.out.println("TOTAL MEMORY CARGA IMAGEN" + Runtime.getRuntime().totalMemory());
                callback.onFinished();
                return null;
            }


        });


        // Fills pixelPosition from the cells. Transparent cells get the COLORED_PIXEL sentinel in
        // both slots.
        for (int i = 0; i < pixelList.size(); i++) {
            if (pixelList.get(i).isTransparent()) {
                pixelPosition[i][0] = COLORED_PIXEL;
                pixelPosition[i][1] = COLORED_PIXEL;
            } else {
                pixelPosition[i][0] = pixelList.get(i).getX();
                pixelPosition[i][1] = pixelList.get(i).getY();
            }
        }

        shapeRenderer.setColor(gridColor);
        // The grid renderer uses the game camera's matrix; render refreshes it each frame while
        // borders are drawn.
        shapeRenderer.setProjectionMatrix(game.gameCamera.combined);

        // The first pinch measures from the fully zoomed-out view.
        totalScale = MIN_ZOOM;
        System.out.println("CURRENT ZOOM " + MIN_ZOOM);

        // Replays saved progress. Each cell goes through updateCounter, so the counters and
        // palette completion match the restored picture.
        if (colored != null) {
            for (int x = 0; x < pixels; x++) {
                for (int y = 0; y < pixels; y++) {
                    // As x runs over all rows, pixels - 1 - x also covers every row once, so each
                    // list index is read once.
                    int index = (pixels - 1 - x) * pixels + y;
                    // A transparent cell flagged 1 is skipped, so it does not reduce a color
                    // count.
                    if (colored[index] == 1) {
                        Pixel pix = pixelList.get(index);
                        if (!pix.isTransparent()) {
                            updateCounter(pix.getIndex());
                            pix.setColored(true);
                            pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
                            core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), pix.getRgb());
                        }
                    }

                }
            }
        }
        // pickedRgb is still 0 here, so the else branch runs. getIndex(0) returns 0 unless 0 is in
        // the palette, so the first color's hint and counter are shown.
        if (pickedRgb != 0) {
            core.updateHintImage(getIndex(pickedRgb - 1));
            counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb - 1)]));
        } else {
            core.updateHintImage(getIndex(pickedRgb));
            counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb)]));
        }
        System.out.println("contador de label " + counterLabel);
        lifesCounterLabel.setText(String.valueOf(BRUSH_LIFES));
        // Drawing-area rectangle in HUD coordinates, starting above the palette and toolbox (150 +
        // 200) and ending 140 below the top.
        touchArea.set(0, Params.ADS_HEIGHT+fixeo + paletteScrollPane.getHeight() + 200f, 1080f, Params.SCREEN_HEIGHT - 140 - (Params.ADS_HEIGHT+fixeo) - paletteScrollPane.getHeight() - 200f);
        game.topBar.setStatusBar(5);
        // The top bar's back button leads to the same exit as the system back button.
        game.topBar.backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                backButtonPressed();
            }
        });

        game.topBar.putBackActions();

        // A spray covers 15% of the paintable cells when there are more than 5000, otherwise 20%.
        // For example, 4000 cells give 800 and 10000 give 1500.
        if (layer.getPixelCounter() > 5000)
            SPRAY_TOTAL_AREA = layer.getPixelCounter() * 0.15f;
        else SPRAY_TOTAL_AREA = layer.getPixelCounter() * 0.2f;

        game.gameCamera.setCameraCallback(new CustomCamera.CameraCallback() {
            @Override
            public void onZoomIn() {
            }

            @Override
            public void onZoomChanged(float scaleAmount) {
                // Same alpha rules as in zoom, applied to camera-driven zoom changes.
                zoomPercent = game.gameCamera.getZoomPercent();
                System.out.println("current zoom percent " + zoomPercent);
                // Between 20% and 30% zoom the grid fades in linearly: x = 10 * percent - 2. At
                // 0.25, x is 0.5, so the gray image and the grid are both half visible.
                if (zoomPercent > 0.2f && zoomPercent < 0.3f) {
                    float x = zoomPercent * 10f - 2;
                    grayImage.addAction(Actions.alpha(1.0f - x));
                    drawBorders = true;
                    gridColor.a = x;
                    core.setDrawColor(gridColor);
                }
                // At 30% or more the grid is opaque and the gray image is hidden. The alpha test
                // makes this run once per crossing.
                if (zoomPercent >= 0.3f && gridColor.a != 1.0f) {
                    gridColor.a = 1;
                    grayImage.addAction(Actions.alpha(0.0f));
                    drawBorders = true;
                    core.setDrawColor(gridColor);
                }

                // At 20% or less the gray image returns and borders are off, so render skips the
                // grid and the numbers.
                if (zoomPercent <= 0.2f && gridColor.a != 0) {
                    grayImage.addAction(Actions.alpha(1.0f));
                    gridColor.a = 0;
                    drawBorders = false;
                    core.setDrawColor(gridColor);
                }
            }

            @Override
            public void onZoomFinished() {
                PREVENT_FLING = false;
                PREVENT_TAP = false;
            }

        });
        // The source array is only needed for the grayscale texture, so the reference is dropped.
        pixelsArrays = null;
    }

    /**
     * Shows the screen. The stage is cleared and rebuilt, and the order of addActor sets the draw
     * order, so the ads band and the achievement pop-up are drawn over the palette and toolbox. It
     * also turns on drawing of the colored image and camera touches.
     */
    public void addToStage() {
        game.lockTouch(false);
        game.stage.clear();
        drawImage = true;
        System.out.println("adding to stage");
        CAMERA_TOUCHABLE = true;
        game.stage.addActor(game.topBar);
        game.stage.addActor(paletteScrollPane);
        game.stage.addActor(counterTable);
        game.stage.addActor(lifesCounterTable);
        game.stage.addActor(rewardedVideo);
        game.stage.addActor(toolBox);
        game.stage.addActor(adsPlaceholder);
        game.stage.addActor(game.achievementPopUp);
        // On stage2 the gray image is added after the hint image, so it draws over the hint.
        game.stage2.addActor(hintImage);
        game.stage2.addActor(grayImage);
        // The coloring tutorial opens only until TUTORIAL_COLORING_SHOWN is saved as true.
        if (!game.userData.TUTORIAL_COLORING_SHOWN) {
            tutorialPopUp = new TutorialPopUp(UIatlas, 1, game.textBundle, new TutorialPopUp.Callback() {
                @Override
                public void onAction() {

                }

                @Override
                public void onCancel() {

                }
            });

            Window window = tutorialPopUp.getWindow();
            window.setPosition(game.hudCamera.viewportWidth / 2 - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2 - window.getHeight() / 2f);
            game.stage.addActor(window);
            tutorialPopUp.show();
            game.userData.TUTORIAL_COLORING_SHOWN = true;
            game.REQUEST_SAVE_USERDATA = true;

        }
        System.out.println("ADS TIMER : " + game.adsTimer);
        // Interstitials are only considered without an active weekly, monthly or daily pass, and
        // once adsTimer has passed INTERSTITIAL_TIMER.
        if (game.adsInterface != null && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.DAILY_PASS_ACTIVE) {
            if (game.adsTimer > game.INTERSTITIAL_TIMER) {
                game.adsInterface.isInterstitalLoaded(new AdLoadedCallback() {
                    @Override
                    public void adStatus(boolean status) {
                        if (status) {
                            System.out.println("SHOWING APP PAUSE");
                            // A pause view is shown and, after 1 second, the interstitial starts.
                            // The view closes when the ad finishes, and adsTimer restarts from 0
                            // at that point.
                            final AppPauseView pauseView = new AppPauseView(game, UIatlas);
                            game.stage.addActor(pauseView.getWindow());
                            pauseView.show();
                            pauseView.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.adsTimer = 0;
                                    System.out.println("SHOWING INTERSTITIAL");
                                    game.eventLogger.sendScreen(816);
                                    game.adsInterface.showInterstitial(new AdFinishedCallback() {
                                        @Override
                                        public void onFinished() {
                                            pauseView.close();
                                            System.out.println("CLOSED INTERSTITIAL");
                                            game.eventLogger.sendScreen(677);
                                        }
                                    });
                                }
                            })));
                        }
                    }
                });

            }
        }
        game.eventLogger.sendScreen(677);
        game.eventLogger.imageStart(pixels, imageInfo.getCategory(), imageInfo.getFile());
    }

    /**
     * Draw order per frame: stage2 (hint and gray), then the grid and numbers when drawBorders is
     * set, then the colored image, then the UI stage on top. After drawing it advances the camera
     * and, when due, writes progress.
     */
    @Override
    public void render(float delta) {
        game.stage.act(delta);
        game.stage2.act(delta);
        // stage2 acted on the previous line before this null check, so the check only guards the
        // draw.
        if (game.stage2 != null)
            game.stage2.draw();
        // The projection is refreshed before core.render so the grid follows this frame's camera.
        if(drawBorders) {
            shapeRenderer.setProjectionMatrix(game.gameCamera.combined);
            if (core != null)
                core.render();
            game.batch.begin();
            game.batch.setProjectionMatrix(game.gameCamera.combined);
            fontCache.draw(game.batch);
            game.batch.end();
        }
        // The batch switches to the game camera so the colored image lines up with the gray image
        // and the grid.
        game.batch.begin();
        game.batch.setProjectionMatrix(game.gameCamera.combined);
        if (drawImage)
            coloredImage.draw(game.batch, 1f);


        game.batch.end();

        try {

            // A batch left open by an earlier step would make stage.draw fail, so it is closed
            // first.
            if (game.stage.getBatch().isDrawing())
                game.stage.getBatch().end();
            game.stage.draw();

        } catch (Exception ex) {
            BREAK = true;
            if (game.topBar != null)
                game.topBar.visible = true;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    game.stage.clear();
                    game.stage2.clear();
                    game.setScreen(game.mainScreen);
                    dispose();
                }
            });

        }
        game.gameCamera.act(delta);

        timer += delta;
        playedTimer += delta;
        // Writes in-progress flags once per change. SAVE_PROGRESS is cleared after the write and
        // set again by the next counted cell. The elapsed time is not stored here.
        if (timer >= 1 && SAVE_PROGRESS) {

            // Leaves render before any further steps when nothing has been painted.
            if (!modified)
                return;

            // The last entry whose file name matches wins.
            for (ImageInfo info : game.userProgressManager.getProgress()) {
                if (info.getFile() != null)
                    if (info.getFile().equals(fileName)) {
                        progressInfo = info;
                    }
            }

            // A finished image is written by saveCurrentGame instead, which clears the bytes.
            if (!gameFinished) {

                if (progressInfo == null) {
                    progressInfo = new ImageInfo();
                    progressInfo.setFile(fileName);
                    game.userProgressManager.getProgress().add(progressInfo);
                }

                // Flag array indexed like pixelList: 1 for colored, 0 otherwise. This is the
                // layout the constructor reads back.
                int bytes[] = new int[pixels * pixels];
                for (int x = 0; x < pixels; x++) {
                    for (int y = 0; y < pixels; y++) {
                        if (pixelList.get(pixels * x + y).isColored()) {
                            bytes[pixels * x + y] = 1;
                        }
                    }
                }


                progressInfo.setBytes(bytes);
                progressInfo.setFinished(false);
                progressInfo.setAuthor(authorID);
                game.userProgressManager.updateProgress();
                game.REQUEST_SAVE_PROGRESS = true;
                SAVE_PROGRESS = false;
            }

        }

    }

    /**
     * Posted to run on the next frame. A finished image is removed from the feed and collection
     * and marked finished without bytes; an unfinished one stores flags and elapsed time. The
     * entry is then pushed to the remote gallery and persisted.
     */
    private void saveCurrentGame() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                // Nothing is saved when no cell was counted on this screen, including no restored
                // cell.
                if (!modified)
                    return;
                // A finished image leaves the feed and the collection adapter, and the main panel
                // is reset to reflect it.
                if (gameFinished) {
                    game.imageFeedCollection.removeFromCollection(fileName);
                    game.adapter.removeFromCollection(fileName);
                    game.mainScreen.resetPanel();
                }

                // Same lookup as in render: the last entry with this file name is reused.
                for (ImageInfo info : game.userProgressManager.getProgress()) {
                    if (info.getFile() != null)
                        if (info.getFile().equals(fileName)) {
                            progressInfo = info;
                        }
                }


                // A new finished entry starts unliked with elapsed time 0. An existing one keeps
                // its other fields but loses its cell flags.
                if (gameFinished) {
                    if (progressInfo == null) {
                        progressInfo = new ImageInfo();
                        progressInfo.setFile(fileName);
                        progressInfo.setFinished(true);
                        progressInfo.setLiked(false);
                        progressInfo.setElapsedTime(0L);
                        game.userProgressManager.getProgress().add(progressInfo);

                    } else {
                        progressInfo.setBytes(null);
                        progressInfo.setFinished(true);

                    }


                } else {
                    // Cell flags indexed like pixelList, as render writes them.
                    int bytes[] = new int[pixels * pixels];
                    for (int x = 0; x < pixels; x++) {
                        for (int y = 0; y < pixels; y++) {
                            if (pixelList.get(pixels * x + y).isColored()) {
                                bytes[pixels * x + y] = 1;
                            }
                        }
                    }
                    if (progressInfo == null) {
                        progressInfo = new ImageInfo();
                        progressInfo.setFile(fileName);
                        game.userProgressManager.getProgress().add(progressInfo);
                    }

                    // The elapsed time is stored only on this path, not on the per-frame save.
                    progressInfo.setElapsedTime(core.getElapsedTime());
                    progressInfo.setBytes(bytes);
                    progressInfo.setFinished(false);
                }
                progressInfo.setAuthor(authorID);

                // The user gallery is updated only during an active session and when the remote
                // interface exists.
                if (game.userData.activeSession && game.firestoreInterface != null)
                    game.firestoreInterface.updateUserGallery(game.userData.getEmail(), progressInfo.getFile(), progressInfo.getAuthor(), progressInfo.isFinished(), progressInfo.isLiked(), true);
                // On finish, the image's global colored counter is updated except for the two
                // built-in author IDs. The user's counter is updated with the image's cell count.
                if (gameFinished) {
                    if (game.firestoreInterface != null) {
                        if (!authorID.equals("support@studio.example") && !authorID.equals("studio"))
                            game.firestoreInterface.updateColoredImageCounter(progressInfo.getFile());
                        game.firestoreInterface.updateColoredUserCounter(progressInfo.getFile(), progressInfo.getAuthor(), layer.getPixelCounter());
                    }
                }
                game.userProgressManager.updateProgress();
                // Only a finished image counts in its category. Category 0 or less is never counted.
                if (gameFinished && categoryID > 0)
                    game.userData.increaseColored(categoryID);
            }
        });


    }

    @Override
    public void backButtonPressed() {

        // A second press while loading just sets BREAK again.
        if (LOADING) {
            BREAK = true;
            System.out.println("BREAKING");
            return;
        }

        game.lockTouch(false);
        game.eventLogger.imageOut(playedTimer);
        // saveCurrentGame only posts its work, so it runs before the posted screen switch below.
        saveCurrentGame();
        System.out.println("ADS TIMER : " + game.adsTimer);
        // Same gate as in addToStage. Inside it, the method returns after the ad check, and both
        // the loaded and the not-loaded outcomes post the exit.
        if (game.adsInterface != null && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.DAILY_PASS_ACTIVE) {
            if (game.adsTimer > game.INTERSTITIAL_TIMER) {
                game.adsInterface.isInterstitalLoaded(new AdLoadedCallback() {
                    @Override
                    public void adStatus(boolean status) {
                        // With an ad loaded, the exit waits for the ad to finish.
                        if (status) {
                            game.adsTimer = 0;
                            System.out.println("SHOWING INTERSTITIAL");
                            game.adsInterface.showInterstitial(new AdFinishedCallback() {
                                @Override
                                public void onFinished() {
                                    System.out.println("CLOSED INTERSTITIAL");
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            game.stage.clear();
                                            game.stage2.clear();
                                            game.setScreen(game.mainScreen);
                                            dispose();
                                        }

                                    });
                                }
                            });

                        } else {
                            System.out.println("NOT LOADED INTERSTITIAL");
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    game.stage.clear();
                                    game.stage2.clear();
                                    game.setScreen(game.mainScreen);
                                    dispose();
                                }
                            });
                        }

                    }
                });
                return;

            }
        }

        // Reached when ads are off or the timer has not run out.
        System.out.println("NOT TIME FOR INTERSTITIAL");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.stage.clear();
                game.stage2.clear();
                game.setScreen(game.mainScreen);
                dispose();
            }

        });
    }

    /**
     * Returns the 1-based position of rgb in rgbPalette, or 0 when absent, so callers subtract 1
     * to index colorCounter. For palette [A, B, C], getIndex(B) is 2 and its count is
     * colorCounter[1].
     */
    private int getIndex(int rgb) {
        for (int i = 0; i < rgbPalette.size(); i++) {

            if (rgb == rgbPalette.get(i)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Builds the palette row and wires one click handler per button. It expects the Palette
     * constructor to leave one button per color in paletteButtonList, since the loop reads that
     * list right after.
     */
    private void createPalette() {
        paletteTable = new Palette(rgbPalette, gameAtlas, paletteButtonList);
        paletteTable.setHeight(150);
        for (int i = 0; i < paletteButtonList.size(); i++) {
            final String name = paletteButtonList.get(i).getName();

            final int finalI = i;
            paletteButtonList.get(i).addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A completed color cannot be picked again; the click only unchecks it.
                    if (paletteButtonList.get(finalI).isCompleted()) {
                        paletteButtonList.get(finalI).setChecked(false);
                    } else {
                        paletteTable.setActiveColor(finalI);
                        // Button names hold the color's RGBA8888 value as a decimal integer.
                        pickedRgb = Integer.parseInt(name);


                        // With the roller active, picking a color pays for it and paints every
                        // remaining cell of that color right away.
                        if (CURRENT_TOOL == 3) {

                            toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                            // A false result from increaseCoins leads to the coin shop, and
                            // nothing is painted.
                            if (game.userData.increaseCoins(-toolValue)) {
                                game.topBar.decreaseCoins(toolValue);

                                game.sessionData.coins_spent += toolValue;
                                game.sessionData.power_up_roller += 1;
                                game.REQUEST_SAVE_SESSION = true;

                                game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Roller");
                                paintColor(pickedRgb);
                                toolBox.setActiveButton(-1);
                            } else {
                                Window window = buyCoins.window;
                                window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                game.stage.addActor(window);
                                buyCoins.show();
                            }


                        } else if (CURRENT_TOOL == 2) {
                            core.updateHintImage(getIndex(pickedRgb));

                            if (pickedRgb != 0) {
                                counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb) - 1]));
                            } else {
                                counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb)]));
                            }
                            findClosestIndex();


                        } else {
                            CURRENT_TOOL = -1;
                            toolBox.setActiveButton(CURRENT_TOOL);
                            core.updateHintImage(getIndex(pickedRgb));
                            if (pickedRgb != 0) {
                                counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb) - 1]));
                            } else {
                                counterLabel.setText(String.valueOf(colorCounter[getIndex(pickedRgb)]));
                            }
                            findClosestIndex();
                        }
                    }


                }
            });
        }

        // The scroll pane is 1080 wide and 150 high and sits right above the ads band.
        paletteScrollPane = new ScrollPane(paletteTable);
        paletteScrollPane.setSize(1080, 150);
        paletteScrollPane.setPosition(0, Params.ADS_HEIGHT + fixeo);
        // Capture listener: camera gestures are disabled while a finger is on the palette, so a
        // palette swipe does not also pan the image.
        paletteScrollPane.addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                CAMERA_TOUCHABLE = false;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                CAMERA_TOUCHABLE = true;
            }

        });
        paletteScrollPane.getStyle().background = gameAtlas.getDrawable("background");

    }

    /**
     * Builds the toolbox and wires the five tool buttons. Each click toggles its tool: the first
     * click selects it and unchecks the palette, and a second click returns to plain painting with
     * the picked color re-selected.
     */
    private void createToolBox() {
        toolBox = new ToolBox(gameAtlas, game);
        // paletteScrollPane.getX() is 0, so the toolbox starts 150 above the bottom of the
        // palette, directly on top of it.
        toolBox.setBounds(0, paletteScrollPane.getX() + 150 + Params.ADS_HEIGHT + fixeo, 1080, 200);
        toolBox.build();
        toolboxButtons = toolBox.getToolsList();
        // Bucket: selected here, charged when a cell is tapped.
        toolboxButtons.get(0).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toast != null)
                    toast.hide();

                // A checked button means this click deselects the tool.
                if (toolboxButtons.get(0).isChecked) {
                    toolboxButtons.get(0).isChecked = false;
                    CURRENT_TOOL = -1;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    int index;
                    if (pickedRgb != 0) {
                        index = getIndex(pickedRgb) - 1;
                    } else {
                        index = getIndex(pickedRgb);
                    }
                    // The guard keeps setActiveColor from getting -1 when pickedRgb is not in the
                    // palette.
                    if (index >= 0)
                        paletteTable.setActiveColor(index);

                } else {

                    toast = new Toast(game.textBundle.get("powerup_bucket"), gameAtlas, Toast.SMALL);
                    game.stage.addActor(toast);
                    toast.setY(counterTable.getY());
                    toast.show();
                    CURRENT_TOOL = 0;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    game.sfxManager.powerup_1();
                    for (ColorButton button : paletteButtonList)
                        button.setChecked(false);
                }
            }
        });

        // Bomb: the toast is formatted with 10, the percentage of cells the bomb radius is sized
        // for.
        toolboxButtons.get(1).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toast != null)
                    toast.hide();
                if (toolboxButtons.get(1).isChecked) {
                    toolboxButtons.get(1).isChecked = false;
                    CURRENT_TOOL = -1;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    if (pickedRgb != 0) {
                        paletteTable.setActiveColor(getIndex(pickedRgb) - 1);
                    } else {
                        paletteTable.setActiveColor(getIndex(pickedRgb));
                    }
                } else {

                    toast = new Toast(game.textBundle.format("powerup_bomb", 10), gameAtlas, Toast.SMALL);
                    game.stage.addActor(toast);
                    toast.setY(counterTable.getY());
                    toast.show();
                    CURRENT_TOOL = 1;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    game.sfxManager.powerup_2();
                    for (ColorButton button : paletteButtonList)
                        button.setChecked(false);
                }

            }
        });

        // Brush: unlike the other tools, selecting it leaves the palette buttons checked, since
        // the brush paints with the picked color.
        toolboxButtons.get(2).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toast != null)
                    toast.hide();
                if (toolboxButtons.get(2).isChecked) {
                    toolboxButtons.get(2).isChecked = false;
                    CURRENT_TOOL = -1;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    if (pickedRgb != 0) {
                        paletteTable.setActiveColor(getIndex(pickedRgb) - 1);
                    } else {
                        paletteTable.setActiveColor(getIndex(pickedRgb));
                    }
                } else {

                    toast = new Toast(game.textBundle.get("powerup_paintbrush"), gameAtlas, Toast.SMALL);
                    game.stage.addActor(toast);
                    toast.setY(counterTable.getY());
                    toast.show();
                    CURRENT_TOOL = 2;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    game.sfxManager.powerup_1();

                    // Remaining lives from an earlier purchase are shown again. The slide-in is
                    // only queued when the counter has no animation running.
                    if (BRUSH_LIFES > 0) {
                        lifesCounterLabel.setText(BRUSH_LIFES + " " + game.textBundle.get("powerup_lives"));
                        if (lifesCounterTable.getActions().size == 0) {
                            lifesCounterTable.addAction(Actions.sequence(
                                    Actions.parallel(
                                            Actions.moveBy(0, 100, 0.3f),
                                            Actions.fadeIn(0.3f)
                                    ),
                                    Actions.delay(4.0f),
                                    Actions.parallel(
                                            Actions.moveBy(0, -100, 0.3f),
                                            Actions.fadeOut(0.3f)
                                    )
                            ));
                        }
                    }
                }

            }
        });

        // Roller: selecting it clears the hint with -1 until a color is picked or a cell is
        // tapped.
        toolboxButtons.get(3).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toast != null)
                    toast.hide();
                if (toolboxButtons.get(3).isChecked) {
                    toolboxButtons.get(3).isChecked = false;
                    CURRENT_TOOL = -1;

                    toolBox.setActiveButton(CURRENT_TOOL);
                    if (pickedRgb != 0) {
                        paletteTable.setActiveColor(getIndex(pickedRgb) - 1);
                    } else {
                        paletteTable.setActiveColor(getIndex(pickedRgb));
                    }
                } else {

                    toast = new Toast(game.textBundle.get("powerup_roller"), gameAtlas, Toast.SMALL);
                    game.stage.addActor(toast);
                    toast.setY(counterTable.getY());
                    toast.show();
                    CURRENT_TOOL = 3;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    game.sfxManager.powerup_1();
                    for (ColorButton button : paletteButtonList)
                        button.setChecked(false);
                    core.updateHintImage(-1);
                }
            }
        });

        // Spray: the toast shows 15 or 20, matching the share used for SPRAY_TOTAL_AREA.
        toolboxButtons.get(4).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (toast != null)
                    toast.hide();
                if (toolboxButtons.get(4).isChecked) {
                    toolboxButtons.get(4).isChecked = false;
                    CURRENT_TOOL = -1;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    if (pickedRgb != 0) {
                        paletteTable.setActiveColor(getIndex(pickedRgb) - 1);
                    } else {
                        paletteTable.setActiveColor(getIndex(pickedRgb));
                    }
                } else {

                    toast = new Toast(game.textBundle.format("powerup_spray", layer.getPixelCounter() > 5000 ? 15 : 20), gameAtlas, Toast.SMALL);
                    game.stage.addActor(toast);
                    toast.setY(counterTable.getY());
                    toast.show();
                    CURRENT_TOOL = 4;
                    toolBox.setActiveButton(CURRENT_TOOL);
                    game.sfxManager.powerup_2();
                    for (ColorButton button : paletteButtonList)
                        button.setChecked(false);
                }
            }
        });
        // Touches on the toolbox block camera gestures until release, as on the palette.
        toolBox.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                CAMERA_TOUCHABLE = false;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                CAMERA_TOUCHABLE = true;
            }

        });

        // The banner is shown under the same subscription gate as interstitials.
        if (game.adsInterface != null && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.DAILY_PASS_ACTIVE) {
            game.adsInterface.showBanner();
        }
    }

    /**
     * Moves the camera to an uncolored cell of pickedRgb near the cell under the camera center. It
     * checks square rings of growing size around that cell and focuses the first match.
     */
    private void findClosestIndex() {
        // The camera's current position is used as the search origin.
        touchVector.set(game.gameCamera.getCurrentPosition(), 0);
        int x = 0;
        int y = 0;
        int s = 0;
        boolean pixelFound = false;
        for (Pixel pix : pixelList) {
            touchRectangle.set(pix.getX(), pix.getY(), cellSize, cellSize);
            if (touchRectangle.contains(touchVector.x, touchVector.y)) {
                // If the centered cell is already an uncolored cell of the picked color and the
                // view is zoomed in to 0.45 or closer, the camera stays. Otherwise the ring search
                // starts from that cell.
                if (!(pix.getRgb() == pickedRgb && !pix.isColored()) || game.gameCamera.zoom > 0.45f) {
                    pixelFound = true;
                    x = pix.getPixelX();
                    y = pix.getPixelY();
                    System.out.println("pixel found! " + x + ", " + y + " -- current index " + paletteTable.getActiveColor());
                } else {
                    System.out.println("returning, already in zoom and rgb not colored");
                    return;
                }
                break;

            }
        }

        // With no cell under the center, the search starts from the first list cell.
        if (!pixelFound) {
            x = pixelList.get(0).getPixelX();
            y = pixelList.get(0).getPixelY();
            System.out.println("pixel found! " + x + ", " + y + " -- current index " + paletteTable.getActiveColor());

        }
        // walk square rings of growing size around the pixel until an uncolored pixel of the picked color is found
        while (true) {
            // s grows by 2, so the ring half-size i = s / 2 runs 1, 2, 3 and so on.
            s += 2;
            if (x - s < 0 && s + x > pixels && s + y < 0 && s + y > pixels) {
                System.out.println(" -- returning by out of bounds (x,y " + x + "," + y + ") s:" + s);
                return;
            }
            int i = s / 2;
            int limitTo = pixelList.size();
            int i3 = x - i;
            int i4 = x + i;
            int i2 = y + i;
            int i5;
            int i6 = y - i;
            // Edge at y - i across x - i to x + i. For x = y = 10 and i = 1, the four loops check
            // (9..11, 9), then (9, 10), then (9..11, 11), then (11, 10): the 8 cells around the
            // center.
            for (int i7 = i3; i7 <= i4; i7++) {
                i5 = pixels * i7;

                // Only list bounds are tested before reading a cell.
                if (i5 + i6 >= 0 && i5 + i6 < limitTo) {
                    Pixel pix = pixelList.get(i5 + i6);

                    if (!pix.isColored() && pix.getRgb() == pickedRgb) {
                        // The camera is aimed at the cell center, half a cell past its corner.
                        Vector2 vector2 = new Vector2(pix.getX() + (cellSize / 2), pix.getY() + (cellSize / 2));
                        game.gameCamera.moveAndFocus(vector2);
                        return;
                    }
                }
            }
            // Left edge at x - i, without the corners the row loops cover.
            for (int i72 = i6 + 1; i72 <= i2 - 1; i72++) {
                i5 = (pixels * i3) + i72;
                if (i5 >= 0 && i5 < limitTo) {
                    Pixel pix2 = pixelList.get(i5);
                    if (!pix2.isColored() && pix2.getRgb() == pickedRgb) {
                        Vector2 vector3 = new Vector2(pix2.getX() + (cellSize / 2), pix2.getY() + (cellSize / 2));
                        game.gameCamera.moveAndFocus(vector3);
                        return;
                    }
                }
            }
            // Edge at y + i across the full width of the ring.
            for (int i73 = i3; i73 <= i4; i73++) {
                i5 = (pixels * i73) + i2;
                if (i5 >= 0 && i5 < limitTo) {
                    Pixel pix3 = pixelList.get(i5);
                    if (!pix3.isColored() && pix3.getRgb() == pickedRgb) {
                        Vector2 vector4 = new Vector2(pix3.getX() + (cellSize / 2), pix3.getY() + (cellSize / 2));
                        game.gameCamera.moveAndFocus(vector4);
                        return;
                    }
                }
            }
            // Right edge at x + i, without the corners.
            for (int i74 = i6 + 1; i74 <= i2 - 1; i74++) {
                i5 = (pixels * i4) + i74;
                if (i5 >= 0 && i5 < limitTo) {
                    Pixel pix4 = pixelList.get(i5);
                    if (!pix4.isColored() && pix4.getRgb() == pickedRgb) {
                        Vector2 vector5 = new Vector2(pix4.getX() + (cellSize / 2), pix4.getY() + (cellSize / 2));
                        game.gameCamera.moveAndFocus(vector5);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {

        // The extra clearing only runs on iOS, and failures there are only logged.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                if (grayImage != null)
                    grayImage.clear();
                if (pixelList != null)
                    pixelList.clear();
                if (paletteButtonList != null)
                    paletteButtonList.clear();
                if (rgbPalette.size() != 0)
                    rgbPalette.clear();
                if (coloredImage != null)
                    coloredImage.clear();
                if (hintImage != null)
                    hintImage.clear();
                if (coloredImage != null)
                    coloredImage.clear();
                if (frameBuffer != null)
                    frameBuffer.dispose();
                if (grayTexture != null)
                    grayTexture.dispose();
                if (paletteTable != null)
                    paletteTable.clear();
                if (paletteScrollPane != null)
                    paletteScrollPane.clear();
                if (toolBox != null)
                    toolBox.clear();
                if (counterTable != null)
                    counterTable.clear();
                if (toolboxButtons != null)
                    toolboxButtons.clear();
                if (pixelPosition != null)
                    pixelPosition = null;
                if (fontCache != null)
                    fontCache.clear();
            } catch (Exception e) {
                System.out.println("ERROR MEMORY" + e);
            }


            // Thirty collection requests in a row on iOS.
            for(int i=0; i<30;i++){
                System.gc();
            }

            System.out.println("TOTAL MEMORY DESPUES DE LIMPIAR "+ Runtime.getRuntime().totalMemory());
        }
        // Stops render from drawing the grid with a core that is about to be disposed.
        drawBorders = false;
        if (game.adsInterface != null && !game.userData.WEEKLY_SUBSCRIPTION_ACTIVE && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE && !game.DAILY_PASS_ACTIVE)
            game.adsInterface.unloadBanner();
        // Each shared resource is nulled after disposal so render and later calls see it as gone.
        if (core != null) {
            core.dispose();
            core = null;
        }
        if (grayTexture != null) {
            grayTexture.dispose();
            grayTexture = null;
        }
        if (fontCache != null) {
            fontCache = null;
        }
        // Disposing the executor ends the loading thread's pool.
        if (executor != null) {
            executor.dispose();
            executor = null;
        }
    }

    /**
     * Counts one painted cell of the color at 1-based index. When that color reaches 0, it marks
     * the button completed and, on the next frame, selects the next unfinished color or finishes
     * the image. It also flags the progress as modified and due for saving.
     */
    private void updateCounter(int index) {
        int i = index - 1;
        modified = true;
        SAVE_PROGRESS = true;

        // Button width and count are read before the posted runnable, which captures them.
        float buttonWidth = paletteButtonList.get(0).getWidth();
        int paletteSize = paletteButtonList.size();
        float halfButtonWidth = (buttonWidth / 2f);
        try {

            // Failures such as an index out of range are swallowed, and the cell is simply not
            // counted.
            this.colorCounter[i] -= 1;
            this.counterLabel.setText(String.valueOf(colorCounter[i]));
            // Only the count reaching exactly 0 triggers completion, so a color finishes once.
            if (colorCounter[i] == 0) {
                if (!paletteButtonList.isEmpty())
                    paletteButtonList.get(i).setCompleted();

                // Posted so that the selection and the possible finishGame run after the caller
                // has finished painting its cells.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // pick the next uncompleted color, searching forward first and then backward
                            for (int x = index; x < paletteSize; x++) {
                                if (!paletteButtonList.get(x).isCompleted()) {
                                    paletteTable.setActiveColor(x);
                                    paletteButtonList.get(x).setChecked(true);
                                    core.updateHintImage(x + 1);
                                    counterLabel.setText(String.valueOf(colorCounter[x]));
                                    pickedRgb = Integer.parseInt(paletteButtonList.get(x).getName());

                                    // Scrolls so the chosen button's center lands at x = 540, the
                                    // middle of the 1080-wide row. A button at x = 1000, 120 wide,
                                    // gives a scroll of 1000 - 480 = 520.
                                    paletteScrollPane.setScrollX(paletteButtonList.get(x).getX() - ((540) - halfButtonWidth));
                                    return;
                                }
                            }

                            // Backward pass from the end, used when no unfinished color follows
                            // the finished one.
                            for (int x = paletteSize - 1; x >= 0; x--) {
                                if (!paletteButtonList.get(x).isCompleted()) {
                                    paletteTable.setActiveColor(x);
                                    paletteButtonList.get(x).setChecked(true);
                                    core.updateHintImage(x + 1);
                                    counterLabel.setText(String.valueOf(colorCounter[x]));
                                    pickedRgb = Integer.parseInt(paletteButtonList.get(x).getName());
                                    paletteScrollPane.setScrollX(paletteButtonList.get(x).getX() - ((540) - halfButtonWidth));
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Reached only when no button is unfinished, or when a failure occurs in
                        // the search.
                        finishGame();
                    }


                });


            }
        } catch (Exception e) {
        }
    }

    /**
     * Pinch handler. Zoom is the zoom at pinch start times initialDistance / distance. It is
     * applied only strictly between MAX_ZOOM and MIN_ZOOM, and the gray image, grid alpha and
     * drawBorders follow the zoom percent. It always returns false.
     */
    public boolean zoom(float initialDistance, float distance) {
        if (LONG_PRESS || !CAMERA_TOUCHABLE)
            return false;

        // Marks the pinch so that the fling fired at its release is swallowed.
        ZOOMING = true;
        // No zoom while the palette is scrolling.
        if (paletteScrollPane.isPanning()) {
            return false;
        }

        float fieldWidth = 0;

        // A changed initialDistance means a new pinch, so the base zoom is taken from the camera.
        if (lastInitialDistance != initialDistance) {
            lastInitialDistance = initialDistance;
            totalScale = game.gameCamera.zoom;
        }

        // Spreading fingers to twice the start distance gives 0.5, halving the zoom value and
        // moving closer.
        ratio = initialDistance / distance;
        fieldWidth = MathUtils.clamp(totalScale * ratio, MAX_ZOOM, MIN_ZOOM);
        // The percent is read before setZoom, so the alpha steps below follow the zoom from before
        // this event.
        zoomPercent = game.gameCamera.getZoomPercent();
        // Values at or outside the limits leave the zoom unchanged; no clamped value is applied.
        if (totalScale * ratio > MAX_ZOOM && totalScale * ratio < MIN_ZOOM) {

            game.gameCamera.setZoom(fieldWidth);
            if (zoomPercent > 0.2f && zoomPercent < 0.3f) {
                float x = zoomPercent * 10f - 2;
                grayImage.addAction(Actions.alpha(1.0f - x));
                drawBorders = true;
                gridColor.a = x;
                core.setDrawColor(gridColor);
            }
        }

        // Same thresholds as the camera callback: opaque grid from 30%, gray image and no borders
        // at 20% or less.
        if (zoomPercent >= 0.3f && gridColor.a != 1.0f) {
            gridColor.a = 1;
            grayImage.addAction(Actions.alpha(0.0f));
            drawBorders = true;
            core.setDrawColor(gridColor);
        }

        if (zoomPercent <= 0.2f && gridColor.a != 0) {
            grayImage.addAction(Actions.alpha(1.0f));
            gridColor.a = 0;
            drawBorders = false;
            core.setDrawColor(gridColor);
        }

        return false;
    }

    /**
     * Drags the camera by the finger movement. A long press turns the drag into painting instead.
     * Any fling or clamp in progress is cancelled first.
     */
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (!CAMERA_TOUCHABLE)
            return false;
        if (!LONG_PRESS) {
            PANNING = true;
            game.gameCamera.breakFling();
            game.gameCamera.breakClamp();
            // Screen deltas become world deltas: divide by screenScale, multiply by zoom. At scale
            // 1 and zoom 2, a 10-pixel drag moves 20 units. The y sign flips because screen y
            // grows downward.
            if (!paletteScrollPane.isPanning())
                game.gameCamera.translate((-deltaX / screenScale) * game.gameCamera.zoom, (deltaY / screenScale) * game.gameCamera.zoom);
        }
        return false;
    }

    /**
     * End of a drag: the camera is relocated, the pan and drag flags clear, and a long-press drag
     * also swallows the fling that follows.
     */
    public boolean panStop(float x, float y, int pointer, int button) {

        if (!CAMERA_TOUCHABLE)
            return false;
        game.gameCamera.relocate();
        PANNING = false;
        DRAGGING = false;
        if (LONG_PRESS) {
            PREVENT_FLING = true;
            LONG_PRESS = false;
            System.out.println("Pan Stop - pointer: " + pointer + ", button: " + button);
        }

        return false;
    }

    /**
     * A long press inside the drawing area arms drag painting and vibrates 50 ms when vibration is
     * on. A pending PREVENT_LONG_PRESS consumes the press instead.
     */
    public boolean longPress(float x, float y) {

        if (!CAMERA_TOUCHABLE)
            return false;
        touchVector.set(x, y, 0f);
        // The press is tested in HUD coordinates, where touchArea is defined.
        game.hudCamera.unproject(touchVector);
        if (touchArea.contains(touchVector.x, touchVector.y)) {
            if (PREVENT_LONG_PRESS)
                PREVENT_LONG_PRESS = false;
            else if (CAMERA_TOUCHABLE) {
                System.out.println("LONG PRESS!");
                if (game.userData.isVibrationEnabled())
                    Gdx.input.vibrate(50);
                LONG_PRESS = true;

            }
        }
        return false;

    }

    /**
     * Each fling consumes at most one flag, checked in order: ZOOMING first, then PREVENT_FLING.
     * Otherwise, outside a long press or a drag, the camera flings only when both axis speeds
     * exceed 100.
     */
    public boolean fling(float velocityX, float velocityY, int button) {

        if (CAMERA_TOUCHABLE && !paletteScrollPane.isPanning()) {
            if (ZOOMING) {
                ZOOMING = false;
            } else if (PREVENT_FLING)
                PREVENT_FLING = false;
            else if (!LONG_PRESS && !DRAGGING) {
                boolean b1 = Math.abs(velocityX) > 100;
                boolean b2 = Math.abs(velocityY) > 100;
                if (b1 & b2) {
                    game.gameCamera.startFling(velocityX, velocityY);
                }
            }
        }
        return false;
    }

    /**
     * A tap paints when it is inside the drawing area, not on the rewarded video button, not
     * swallowed by PREVENT_TAP, and not during a pan. The touch is converted first to HUD
     * coordinates for the area checks and then to world coordinates for checkClick.
     */
    public boolean tap(float x, float y, int count, int button) {
        if (!CAMERA_TOUCHABLE)
            return false;

        touchVector.set(x, y, 0f);
        game.hudCamera.unproject(touchVector);

        rewardedVideoButtonArea.set(rewardedVideo.getX(), rewardedVideo.getY(), rewardedVideo.getWidth(), rewardedVideo.getHeight());
        if (rewardedVideoButtonArea.contains(touchVector.x, touchVector.y))
            return false;

        if (touchArea.contains(touchVector.x, touchVector.y)) {
            // A swallowed tap also clears PREVENT_LONG_PRESS.
            if (PREVENT_TAP) {
                PREVENT_TAP = false;
                PREVENT_LONG_PRESS = false;
            } else {
                if (!PANNING && CAMERA_TOUCHABLE) {
                    // touchVector is reset from the raw screen point, because it currently holds
                    // HUD coordinates.
                    touchVector.set(x, y, 0f);

                    game.gameCamera.unproject(touchVector);
                    return checkClick();


                }
                return false;

            }
            return false;
        }
        return false;

    }

    /**
     * Any new touch stops a running fling.
     */
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!CAMERA_TOUCHABLE)
            return false;
        game.gameCamera.breakFling();
        return false;
    }

    /**
     * During an armed long press, each first-pointer drag event inside the drawing area paints the
     * cell under the finger through checkClick.
     */
    public boolean touchDragged(int x, int y, int pointer) {
        if (!CAMERA_TOUCHABLE)
            return false;
        touchVector.set((float) x, (float) y, 0.0f);
        game.hudCamera.unproject(touchVector);
        if (touchArea.contains(touchVector.x, touchVector.y) && LONG_PRESS && pointer == 0 && CAMERA_TOUCHABLE) {
            DRAGGING = true;
            touchVector.set((float) x, (float) y, 0.0f);
            game.gameCamera.unproject(touchVector);
            return checkClick();
        }
        return false;
    }

    /**
     * Finds the non-transparent cell containing touchVector by scanning every cell, then acts
     * once. The spray works on any cell. On an uncolored cell, an active tool is charged and
     * applied, the picked color colors the cell, and any other color vibrates and leaves a faded
     * mark. Any failure returns to the main screen.
     */
    private boolean checkClick() {
        try {

            // Linear scan: every non-transparent cell is hit-tested until one contains the point.
            for (Pixel pix : pixelList) {
                if (!pix.isTransparent()) {
                    touchRectangle.set(pix.getX(), pix.getY(), cellSize, cellSize);


                    if (touchRectangle.contains(touchVector.x, touchVector.y)) {
                        // Spray is checked before the colored test, so touching an already colored
                        // cell still sprays around it.
                        if (CURRENT_TOOL == 4) {
                            System.out.println("Aca evento de spray " + toolboxButtons.get(CURRENT_TOOL).getValue());
                            toolboxButtons.get(CURRENT_TOOL).getValue();
                            toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                            // An active spray paints a radius-2 disc, 21 cells at most, and
                            // updates the icon from the share left.
                            if (SPRAY_REMAINING > 0) {
                                sprayPaint(pix.getPixelX(), pix.getPixelY(), 2);
                                // Share of the purchase left. For example, 500 of 800 gives 0.625,
                                // which shows the tool5_3 icon.
                                float remaining = SPRAY_REMAINING / SPRAY_TOTAL_AREA;
                                if (remaining > 0.75f)
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_4"));
                                else if (remaining > 0.5f)
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_3"));
                                else if (remaining > 0.25f)
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_2"));
                                else if (remaining > 0f)
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_1"));
                                else
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_active"));

                            } else if (SPRAY_REMAINING == -1) {
                                // The first touch with the spray only buys it and fills
                                // SPRAY_REMAINING; painting starts with the next touch.
                                if (game.userData.increaseCoins(-toolValue)) {
                                    game.achievementManager.incrementHelpsAchievements();
                                    toolboxButtons.get(4).updateDrawable(gameAtlas.getDrawable("tool5_4"));
                                    SPRAY_REMAINING = SPRAY_TOTAL_AREA;
                                    System.out.println("NEW SPRAY BOUGHT (" + SPRAY_TOTAL_AREA + ")");
                                    game.topBar.decreaseCoins(toolValue);

                                    game.sessionData.coins_spent += toolValue;
                                    game.sessionData.power_up_spray += 1;
                                    game.REQUEST_SAVE_SESSION = true;

                                    game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Spray");
                                    toolBox.setActiveButton(CURRENT_TOOL);
                                    for (ColorButton button : paletteButtonList)
                                        button.setChecked(false);
                                } else {
                                    Window window = buyCoins.window;
                                    window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                    game.stage.addActor(window);
                                    buyCoins.show();
                                }
                            } else {
                                // A used-up spray is put away on the next touch, the first
                                // unfinished color is selected, and the state goes back to -1 so
                                // it can be bought again.
                                CURRENT_TOOL = -1;
                                toolBox.setActiveButton(CURRENT_TOOL);
                                updateActiveButton();
                                SPRAY_REMAINING = -1;
                            }
                            return false;
                        } else if (!pix.isColored()) {
                            // Tools act only on uncolored cells; a colored cell returns with
                            // nothing done.
                            if (CURRENT_TOOL >= 0) {


                                switch (CURRENT_TOOL) {
                                    case 0: //bucket
                                        System.out.println("ACA Evento bucket " + toolboxButtons.get(CURRENT_TOOL).getValue());
                                        toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                                        if (game.userData.increaseCoins(-toolValue)) {

                                            // colorCounter is 0-based, while the cell index is
                                            // 1-based.
                                            int listsize = colorCounter[pix.getIndex() - 1];
                                            System.out.println("TAMAÑO NUMEROOOOO " + listsize);

                                            // Colors with 600 or more cells left use the iterative
                                            // scan buscar. Smaller ones use the recursive
                                            // findNeighbours, capped at 3000 calls.
                                            if (listsize >= 600) {
                                                System.out.println("MUY GRANDRE SE busca");
                                                buscar(pix.getPixelX(), pix.getPixelY(), pix.getIndex());

                                            } else {
                                                System.out.println("MUY Pequeño ");
                                                loopTimes = 0;
                                                findNeighbours(pix.getPixelX(), pix.getPixelY(), pix.getIndex());
                                            }
                                            // On the buscar path loopTimes is never 3000 here,
                                            // because every path that reaches 3000 resets it to 0.
                                            // A capped fill keeps the cells it painted but gets
                                            // its coins back, without a top bar update or a logged
                                            // use.
                                            if (loopTimes == 3000) {
                                                System.out.println("break!!!!");
                                                System.out.println("restoring coins");
                                                game.userData.increaseCoins(toolValue);

                                                loopTimes = 0;
                                            } else {

                                                game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Bucket");
                                                game.achievementManager.incrementHelpsAchievements();
                                                game.topBar.decreaseCoins(toolValue);
                                                game.sessionData.coins_spent += toolValue;
                                                game.sessionData.power_up_bucket += 1;
                                                game.REQUEST_SAVE_SESSION = true;
                                                System.out.println(" LOOP ");
                                            }
                                            // After any paid bucket, the tool is dropped and the
                                            // first unfinished color is picked.
                                            CURRENT_TOOL = -1;
                                            toolBox.setActiveButton(CURRENT_TOOL);
                                            updateActiveButton();

                                        } else {
                                            Window window = buyCoins.window;
                                            window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                            game.stage.addActor(window);
                                            buyCoins.show();
                                        }

                                        break;
                                    case 1: //bomba
                                        System.out.println("ACA Evento de bomba " + toolboxButtons.get(CURRENT_TOOL).getValue());
                                        System.out.println("must paint " + layer.getPixelCounter() * 0.10f);
                                        toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                                        if (game.userData.increaseCoins(-toolValue)) {
                                            game.achievementManager.incrementHelpsAchievements();
                                            game.topBar.decreaseCoins(toolValue);

                                            game.sessionData.coins_spent += toolValue;
                                            game.sessionData.power_up_bomb += 1;
                                            game.REQUEST_SAVE_SESSION = true;

                                            game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Bomb");
                                            // The radius makes the disc cover about 10% of the
                                            // cells: r = round(sqrt(0.1 * count / 3.14)). For 4000
                                            // cells, sqrt(127.4) is about 11.3, so r = 11.
                                            drawCircle(pix.getPixelX(), pix.getPixelY(), (int) Math.round(Math.sqrt((layer.getPixelCounter() * 0.1f) / (3.14f))));
                                            toolBox.setActiveButton(-1);
                                        } else {
                                            Window window = buyCoins.window;
                                            window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                            game.stage.addActor(window);
                                            buyCoins.show();
                                        }
                                        break;
                                    case 2: //paintbrush
                                        // Remaining lives mean the brush is already paid for.
                                        if (BRUSH_LIFES > 0) {
                                            brushPaint(pix.getPixelX(), pix.getPixelY());
                                        } else {
                                            toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                                            if (game.userData.increaseCoins(-toolValue)) {
                                                game.achievementManager.incrementHelpsAchievements();
                                                game.topBar.decreaseCoins(toolValue);

                                                game.sessionData.coins_spent += toolValue;
                                                game.sessionData.power_up_brush += 1;
                                                game.REQUEST_SAVE_SESSION = true;

                                                game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Brush");
                                                brushPaint(pix.getPixelX(), pix.getPixelY());
                                                // Lives are set after brushPaint, so a purchase
                                                // always leaves 5, whatever the first touch did.
                                                BRUSH_LIFES = 5;
                                                lifesCounterLabel.setText(BRUSH_LIFES + " " + game.textBundle.get("powerup_lives"));
                                                if (lifesCounterTable.getActions().size == 0) {
                                                    lifesCounterTable.addAction(Actions.sequence(
                                                            Actions.parallel(
                                                                    Actions.moveBy(0, 100, 0.3f),
                                                                    Actions.fadeIn(0.3f)
                                                            ),
                                                            Actions.delay(4.0f),
                                                            Actions.parallel(
                                                                    Actions.moveBy(0, -100, 0.3f),
                                                                    Actions.fadeOut(0.3f)
                                                            )
                                                    ));
                                                }
                                            } else {
                                                Window window = buyCoins.window;
                                                window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                                game.stage.addActor(window);
                                                buyCoins.show();
                                            }
                                        }
                                        break;
                                    case 3:
                                        // Roller by touch: it paints every cell of the touched
                                        // cell's color, not of the picked color.
                                        toolValue = toolboxButtons.get(CURRENT_TOOL).getValue();
                                        if (game.userData.increaseCoins(-toolValue)) {
                                            game.achievementManager.incrementHelpsAchievements();
                                            game.topBar.decreaseCoins(toolValue);

                                            game.sessionData.coins_spent += toolValue;
                                            game.sessionData.power_up_roller += 1;
                                            game.REQUEST_SAVE_SESSION = true;

                                            game.eventLogger.powerup(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile(), "Roller");
                                            paintColor(pix.getRgb());
                                            toolBox.setActiveButton(-1);
                                        } else {
                                            Window window = buyCoins.window;
                                            window.setPosition(game.hudCamera.viewportWidth / 2f - window.getWidth() / 2f, game.hudCamera.viewportHeight / 2f - window.getHeight() / 2f);
                                            game.stage.addActor(window);
                                            buyCoins.show();
                                        }

                                        break;
                                }
                            } else if (pickedRgb == pix.getRgb()) {
                                // Plain painting: the cell is counted first, then marked colored,
                                // then stored as colored in pixelPosition and the image.
                                updateCounter(pix.getIndex());
                                pix.setColored(true);
                                increasePixels();
                                pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
                                core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), pix.getRgb());

                            } else {
                                // While dragging, vibration fires once per new wrong cell (20 ms).
                                // A single tap vibrates 30 ms every time.
                                if (DRAGGING) {
                                    if (lastVibrateX != pix.getPixelX() || lastVibrateY != pix.getPixelY()) {
                                        lastVibrateX = pix.getPixelX();
                                        lastVibrateY = pix.getPixelY();
                                        if (game.userData.isVibrationEnabled())
                                            Gdx.input.vibrate(20);
                                    }
                                } else if (game.userData.isVibrationEnabled())
                                    Gdx.input.vibrate(30);

                                // Color(int) reads an RGBA8888 value. The picked color at 30%
                                // alpha is written over the wrong cell as a hint, and the cell
                                // stays uncolored.
                                color = new Color(pickedRgb);
                                color.a = 0.3f;

                                core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), Color.rgba8888(color));

                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {

            // A failure in painting leaves the screen the same way as a drawing failure.
            if (game.topBar != null)
                game.topBar.visible = true;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    game.stage.clear();
                    game.stage2.clear();
                    game.setScreen(game.mainScreen);
                    dispose();
                }
            });


        }

        return false;
    }

    /**
     * Runs once per screen. It saves the finished state, fades out the UI, zooms the camera to the
     * layout the finished screen uses, and after 1.5 seconds switches to FinishedScreen and
     * disposes this screen.
     */
    private void finishGame() {
        if (gameFinished)
            return;
        // Set before saving and before the switch so that achievement sounds stay quiet during the
        // finish.
        game.sfxManager.PREVENT_ACHIEVEMENT_SOUND = true;
        boolean collapsedUI = false;
        CAMERA_TOUCHABLE = false;
        gameFinished = true;
        // The same removals also run in the posted save.
        game.imageFeedCollection.removeFromCollection(fileName);
        game.adapter.removeFromCollection(fileName);
        saveCurrentGame();
        // Screens with SCREEN_HEIGHT of about 1543 or less, where 1080 / height is at least 0.70,
        // use the collapsed layout with a 450 bottom band instead of 700.
        if ((1080f / Params.SCREEN_HEIGHT) >= 0.70f) {
            collapsedUI = true;
        }

        int bottomY = 0;
        if (collapsedUI) {
            bottomY = 450;
        } else {
            bottomY = 700;
        }
        // The toolbox, counter and video button fade over 0.5 seconds, and the palette then waits
        // 1 more second before the switch.
        toolBox.addAction(Actions.parallel(Actions.fadeOut(0.5f)));
        counterTable.addAction(Actions.parallel(Actions.fadeOut(0.5f)));
        rewardedVideo.addAction(Actions.parallel(Actions.fadeOut(0.5f)));
        final boolean finalCollapsedUI = collapsedUI;
        // Runs after the 0.5 fade and the 1 second delay. It clears both stages before switching,
        // so no actor of this screen stays on them.
        paletteScrollPane.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f)), Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                paletteScrollPane.setVisible(false);
                CAMERA_TOUCHABLE = false;
                game.stage.clear();
                game.stage2.clear();
                game.setScreen(new FinishedScreen(game, layer.getPixelCounter(), core.getEndTime(), coloredImage, finalCollapsedUI, imageInfo));
                game.eventLogger.imageFinish(core.getElapsedTime() / 1000L, pixels, imageInfo.getCategory(), imageInfo.getFile());
                dispose();

            }
        })));

        cameraMoveVector.set(game.gameCamera.position.x, game.gameCamera.position.y);

        // min is the side of the square the image will fill; min2 is its bottom. With
        // SCREEN_HEIGHT 1920 and bottomY 700, 1920 - 700 - 140 = 1080, so min = 1080 and min2 =
        // max(50, 0 + 700) = 700.
        int min = Math.min(1080, Params.SCREEN_HEIGHT - bottomY - 140);
        int min2 = Math.max(50, ((Params.SCREEN_HEIGHT - bottomY - 140) - min) / 2 + bottomY);
        // Both screen sizes are ints, so their quotient is an integer. When the layout sum equals
        // that multiple of SCREEN_HEIGHT, the square shrinks by 50 and is re-centered, with a
        // floor of 25 for its bottom.
        if (min + min2 + 140 == Params.SCREEN_HEIGHT * (game.hudViewport.getScreenHeight() / game.hudViewport.getScreenWidth())) {
            min = min - 50;
        }
        int leftX = (1080 - min) / 2;
        if (min + min2 + 140 == Params.SCREEN_HEIGHT * (game.hudViewport.getScreenHeight() / game.hudViewport.getScreenWidth())) {
            min = Math.min(1080, Params.SCREEN_HEIGHT - bottomY - 140) - 50;
            leftX = (1080 - min) / 2;
            min2 = Math.max(25, ((Params.SCREEN_HEIGHT - bottomY - 140) - min) / 2 + bottomY);

        }

        center.set(540f, 140 + (min / 2));
        System.out.println("new center: " + center.x + "," + center.y + ", last zoom " + MIN_ZOOM);
        System.out.println("game to customizer area ratio : " + (min / gameAreaMin));
        // The zoom scales with the ratio of the old fitting area to the new square. For example,
        // min 1080 with gameAreaMin 1080 leaves it unchanged, and a 900 square with gameAreaMin
        // 1080 raises it by 1.2.
        MIN_ZOOM = MIN_ZOOM / (min / gameAreaMin);
        System.out.println("MIN ZOOM " + MIN_ZOOM + ", current zoom " + game.gameCamera.zoom);

        Rectangle r2 = new Rectangle(0, min + min2, 1080, Params.SCREEN_HEIGHT - (min + min2));
        Rectangle r3 = new Rectangle(0, 0, 1080, min2);
        Rectangle r4 = new Rectangle(0, min2 - 5, leftX, Params.SCREEN_HEIGHT - bottomY - 140);
        Rectangle r5 = new Rectangle(1080 - leftX, min2 - 5, leftX, Params.SCREEN_HEIGHT - bottomY - 140);

        // r6 is the target square, starting at y = min2 with side min. Its center in top-down
        // terms is SCREEN_HEIGHT - (min2 + min / 2); for example, 1920 - (700 + 540) = 680.
        Rectangle r6 = new Rectangle(r4.width, Params.SCREEN_HEIGHT - r2.getHeight() - min, min, min);

        System.out.println("rectangle bounds : " + (Params.SCREEN_HEIGHT - (r6.getY() + r6.getHeight() / 2)));
        game.gameCamera.finishedZoomOut(new Vector2(540, Params.SCREEN_HEIGHT - (r6.getY() + r6.getHeight() / 2)), MIN_ZOOM);


    }

    /**
     * Paints every uncolored, non-transparent cell within the disc and lowers SPRAY_REMAINING by
     * one per painted cell. A large disc can take the count below 0.
     */
    private void sprayPaint(int pixelX, int pixelY, int radius) {
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                // Disc test with 2 units of slack. For radius 2, x^2 + y^2 <= 6 accepts 21
                // offsets: the 3x3 center, 4 cells at distance 2 on the axes, and the 8 cells at
                // (±2, ±1) and (±1, ±2).
                if (x * x + y * y <= radius * radius + 2) {
                    int xPaintArea = pixelX + x;
                    if (xPaintArea >= 0) {
                        int yPaintArea = pixelY + y;
                        if (yPaintArea >= 0) {
                            // Cells past the right or top edge are skipped; negative ones were
                            // excluded above.
                            if (xPaintArea >= pixels || yPaintArea >= pixels) {
                                continue;
                            }

                            Pixel pix = pixelList.get(xPaintArea * pixels + yPaintArea);
                            if (!pix.isTransparent() && !pix.isColored()) {

                                updateCounter(pix.getIndex());
                                pix.setColored(true);
                                increasePixels();
                                pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
                                core.updateColoredImage(xPaintArea, yPaintArea, pix.getRgb());
                                SPRAY_REMAINING -= 1;
                            }

                        }
                    }

                }

            }
        }
    }

    /**
     * Same disc test as sprayPaint, without a budget. Afterwards the bomb is put away by resetting
     * CURRENT_TOOL.
     */
    private void drawCircle(int pixelX, int pixelY, int radius) {
        int painted = 0;
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                if (x * x + y * y <= radius * radius + 2) {
                    int xPaintArea = pixelX + x;
                    if (xPaintArea >= 0) {
                        int yPaintArea = pixelY + y;
                        if (yPaintArea >= 0) {
                            if (xPaintArea >= pixels || yPaintArea >= pixels) {
                                continue;
                            }
                            Pixel pix = pixelList.get(xPaintArea * pixels + yPaintArea);

                            if (!pix.isTransparent() && !pix.isColored()) {

                                updateCounter(pix.getIndex());
                                pix.setColored(true);
                                increasePixels();
                                pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
                                core.updateColoredImage(xPaintArea, yPaintArea, pix.getRgb());
                            }
                            // Counts every in-bounds cell of the disc, including ones that were
                            // transparent or already colored; the count is only logged.
                            painted++;

                        }

                    }

                }

            }
        }
        System.out.println(painted + " pixels painted");
        CURRENT_TOOL = -1;

    }

    /**
     * Recursive four-way flood fill over cells with the given color index, stopping at colored or
     * transparent cells. Every call adds to loopTimes, and the 3000th call records its cell and
     * returns false, which stops that branch. The return value is true only when this cell and its
     * explored neighbors were all painted.
     */
    private boolean findNeighbours(int x, int y, int index) {
        // The limit bounds the recursion depth as well as the work, since each call can nest up to
        // four more.
        if (loopTimes == 3000) {
            System.out.println("limit reached");
            exe = x;
            eye = y;
            index2 = index;
            Vector2 vector = new Vector2(exe, eye);
            this.vector.add(vector);
            System.out.println("El ultimo bite es x= " + exe + "y= " + eye + " index= " + index2);
            return false;
        }
        loopTimes++;
        boolean retorno = true;

        Pixel pix = pixelList.get(x * pixels + y);
        // Only an uncolored, non-transparent cell of the same index is painted and explored
        // further.
        if (pix.getIndex() == index) {
            if (!pix.isColored() && !pix.isTransparent()) {
                core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), pix.getRgb());
                updateCounter(pix.getIndex());
                pix.setColored(true);
                increasePixels();
                pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
            } else {
                retorno = false;
            }
        } else {
            retorno = false;
        }
        // Order of exploration: x - 1, x + 1, y - 1, y + 1. Neighbors already colored are not
        // entered.
        if (retorno) {
            int pixelX = pix.getPixelX();
            int pixelY = pix.getPixelY();
            int x2 = pixelX - 1;
            if (x2 >= 0 && x2 < pixels) {
                Pixel izquierda = pixelList.get((x2 * pixels) + pixelY);
                if (!izquierda.isColored() && !pix.isTransparent()) {
                    boolean posicionDer = findNeighbours(izquierda.getPixelX(), izquierda.getPixelY(), index);
                    if (!posicionDer) {
                        retorno = false;
                    }
                }
            }
            int i6 = pixelX + 1;
            if (i6 >= 0 && i6 < pixels) {
                Pixel derechaBuscable = pixelList.get((i6 * pixels) + pixelY);
                if (!derechaBuscable.isColored() && !pix.isTransparent()) {
                    boolean posicionDer2 = findNeighbours(derechaBuscable.getPixelX(), derechaBuscable.getPixelY(), index);
                    if (!posicionDer2) {
                        retorno = false;
                    }
                }
            }
            int i8 = pixelY - 1;
            if (i8 >= 0 && i8 < pixels) {
                Pixel iArriba = pixelList.get((pixels * pixelX) + i8);
                if (!iArriba.isColored() && !pix.isTransparent()) {
                    boolean posicionDer3 = findNeighbours(iArriba.getPixelX(), iArriba.getPixelY(), index);
                    if (!posicionDer3) {
                        retorno = false;
                    }
                }
            }
            int i10 = pixelY + 1;
            if (i10 >= 0 && i10 < pixels) {
                Pixel iAbajo = pixelList.get((pixels * pixelX) + i10);
                if (!iAbajo.isColored() && !pix.isTransparent()) {
                    boolean posicionDer4 = findNeighbours(iAbajo.getPixelX(), iAbajo.getPixelY(), index);
                    if (!posicionDer4) {
                        retorno = false;
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Iterative bucket fill for large colors. It paints the tapped column in both y directions,
     * then for each row of that column runs left and right. From every cell on those runs it goes
     * along y, and from each of those cells along x both ways. Cells match by color index or by
     * the tapped cell's rgb. Colored cells are passed through but not painted again. Its reach is
     * limited to this pattern of straight runs.
     */
    private void buscar(int x, int y, int index) {
        Pixel pixelTapped = pixelList.get((pixels * x) + y);
        // Stored as a float, so the comparisons below convert each cell's int rgb to float.
        float rgb = pixelTapped.getRgb();
        // A tap on a cell of another index, or on a colored or transparent cell, paints nothing.
        if (pixelTapped.getIndex() != index || pixelTapped.isColored() || pixelTapped.isTransparent()) {
            return;
        } else {
            pinta(pixelTapped);
        }
        int xPixel = pixelTapped.getPixelX();
        int yPixel = pixelTapped.getPixelY();
        // "up" here means increasing y. yUp and yDown end as the last matching rows of the tapped
        // column.
        boolean up = false;
        int yUp = 0;
        // paint the tapped column upwards while the index matches
        while (!up) {
            int step1 = yPixel + 1;
            if (step1 >= 0 && step1 < pixels) {
                int pos = (pixels * xPixel) + step1;
                Pixel next = pixelList.get(pos);
                if (next.getIndex() == index && !next.isColored() && !next.isTransparent()) {
                    pinta(next);
                    yPixel = step1;
                } else {
                    yUp = yPixel;
                    up = true;
                }
            } else {
                yUp = yPixel;
                up = true;
            }
        }
        xPixel = pixelTapped.getPixelX();
        yPixel = pixelTapped.getPixelY();
        boolean down = false;
        int yDown = 0;
        // paint the tapped column downwards while the index matches
        while (!down) {
            int step1 = yPixel - 1;
            if (step1 >= 0 && step1 < pixels) {
                int pos = (pixels * xPixel) + step1;
                Pixel next = pixelList.get(pos);
                if (next.getIndex() == index && !next.isColored() && !next.isTransparent()) {
                    pinta(next);
                    yPixel = step1;
                } else {
                    yDown = yPixel;
                    down = true;
                }
            } else {
                yDown = yPixel;
                down = true;
            }
        }

        // for every row of the painted column, spread to the left and from there up and down
        int yStart = yDown;
        // Visits each row from yDown to yUp, inclusive.
        while (yStart != yUp + 1) {
            xPixel = pixelTapped.getPixelX();
            boolean checking = false;
            while (!checking) {
                int step1 = xPixel - 1;
                if (step1 >= 0 && step1 < pixels) {
                    int pos = (pixels * step1) + yStart;
                    Pixel next = pixelList.get(pos);
                    // The run stops at the first transparent or non-matching cell, or at the left
                    // edge.
                    if ((next.getIndex() == index || next.getRgb() == rgb) && !next.isTransparent()) {
                        if (!next.isColored())
                            pinta(next);
                        xPixel = step1;

                        // From each cell of the horizontal run, it goes along decreasing y, and
                        // from each cell reached it goes sideways in both x directions.
                        int yBelow = yStart;
                        boolean boo1 = false;
                        while (!boo1) {
                            int step2 = yBelow - 1;
                            if (step2 >= 0 && step2 < pixels) {
                                Pixel nextArriba = pixelList.get((xPixel * pixels) + step2);
                                if ((nextArriba.getIndex() == index || nextArriba.getRgb() == rgb) && !nextArriba.isTransparent()) {
                                    if (!nextArriba.isColored())
                                        pinta(nextArriba);

                                    // Sideways runs at row step2, first toward increasing x and
                                    // then toward decreasing x.
                                    int xPixelUp = xPixel;
                                    boolean boo1m = false;
                                    while (!boo1m) {
                                        int step22 = xPixelUp + 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp = step22;
                                            } else {
                                                boo1m = true;
                                            }
                                        } else {
                                            boo1m = true;
                                        }
                                    }

                                    int xPixelUp2 = xPixel;
                                    boolean boo1me = false;
                                    while (!boo1me) {
                                        int step22 = xPixelUp2 - 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp2 = step22;
                                            } else {
                                                boo1me = true;
                                            }
                                        } else {
                                            boo1me = true;
                                        }
                                    }

                                    yBelow = step2;
                                } else {
                                    boo1 = true;
                                }
                            } else {
                                boo1 = true;
                            }
                        }

                        // Same as above toward increasing y.
                        int yAbove = yStart;
                        boolean boo2 = false;
                        while (!boo2) {
                            int step2 = yAbove + 1;
                            if (step2 >= 0 && step2 < pixels) {
                                Pixel nextAbajo = pixelList.get((xPixel * pixels) + step2);
                                if ((nextAbajo.getIndex() == index || nextAbajo.getRgb() == rgb) && !nextAbajo.isTransparent()) {
                                    if (!nextAbajo.isColored())
                                        pinta(nextAbajo);

                                    int xPixelUp = xPixel;
                                    boolean boo1m = false;
                                    while (!boo1m) {
                                        int step22 = xPixelUp + 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp = step22;
                                            } else {
                                                boo1m = true;
                                            }
                                        } else {
                                            boo1m = true;
                                        }
                                    }

                                    int xPixelUp2 = xPixel;
                                    boolean boo1me = false;
                                    while (!boo1me) {
                                        int step22 = xPixelUp2 - 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp2 = step22;
                                            } else {
                                                boo1me = true;
                                            }
                                        } else {
                                            boo1me = true;
                                        }
                                    }

                                    yAbove = step2;
                                } else {
                                    boo2 = true;
                                }
                            } else {
                                boo2 = true;
                            }
                        }
                    } else {
                        checking = true;
                    }
                } else {
                    checking = true;
                }
            }
            ++yStart;
        }

        // same sweep towards the right
        yStart = yDown;
        while (yStart != yUp + 1) {
            xPixel = pixelTapped.getPixelX();
            boolean checking = false;
            while (!checking) {
                int next1 = xPixel + 1;
                if (next1 >= 0 && next1 < pixels) {
                    int pos = (pixels * next1) + yStart;
                    Pixel next = pixelList.get(pos);
                    if ((next.getIndex() == index || next.getRgb() == rgb) && !next.isTransparent()) {
                        if (!next.isColored())
                            pinta(next);
                        xPixel = next1;

                        int yBelow = yStart;
                        boolean boo1 = false;
                        while (!boo1) {
                            int step2 = yBelow - 1;
                            if (step2 >= 0 && step2 < pixels) {
                                Pixel nextArriba = pixelList.get((xPixel * pixels) + step2);
                                if ((nextArriba.getIndex() == index || nextArriba.getRgb() == rgb) && !nextArriba.isTransparent()) {
                                    if (!nextArriba.isColored())
                                        pinta(nextArriba);

                                    int xPixelUp = xPixel;
                                    boolean boo1m = false;
                                    while (!boo1m) {
                                        int step22 = xPixelUp + 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp = step22;
                                            } else {
                                                boo1m = true;
                                            }
                                        } else {
                                            boo1m = true;
                                        }
                                    }

                                    int xPixelUp2 = xPixel;
                                    boolean boo1me = false;
                                    while (!boo1me) {
                                        int step22 = xPixelUp2 - 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp2 = step22;
                                            } else {
                                                boo1me = true;
                                            }
                                        } else {
                                            boo1me = true;
                                        }
                                    }

                                    yBelow = step2;
                                } else {
                                    boo1 = true;
                                }
                            } else {
                                boo1 = true;
                            }
                        }

                        int yAbove = yStart;
                        boolean boo2 = false;
                        while (!boo2) {
                            int step2 = yAbove + 1;
                            if (step2 >= 0 && step2 < pixels) {
                                Pixel nextAbajo = pixelList.get((xPixel * pixels) + step2);
                                if ((nextAbajo.getIndex() == index || nextAbajo.getRgb() == rgb) && !nextAbajo.isTransparent()) {
                                    if (!nextAbajo.isColored())
                                        pinta(nextAbajo);

                                    int xPixelUp = xPixel;
                                    boolean boo1m = false;
                                    while (!boo1m) {
                                        int step22 = xPixelUp + 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp = step22;
                                            } else {
                                                boo1m = true;
                                            }
                                        } else {
                                            boo1m = true;
                                        }
                                    }

                                    int xPixelUp2 = xPixel;
                                    boolean boo1me = false;
                                    while (!boo1me) {
                                        int step22 = xPixelUp2 - 1;
                                        if (step22 >= 0 && step22 < pixels) {
                                            Pixel nextAMasArr = pixelList.get((step22 * pixels) + step2);
                                            if ((nextAMasArr.getIndex() == index || nextAMasArr.getRgb() == rgb) && !nextAMasArr.isTransparent()) {
                                                if (!nextAMasArr.isColored())
                                                    pinta(nextAMasArr);
                                                xPixelUp2 = step22;
                                            } else {
                                                boo1me = true;
                                            }
                                        } else {
                                            boo1me = true;
                                        }
                                    }

                                    yAbove = step2;
                                } else {
                                    boo2 = true;
                                }
                            } else {
                                boo2 = true;
                            }
                        }
                    } else {
                        checking = true;
                    }
                } else {
                    checking = true;
                }
            }
            ++yStart;
        }
    }

    /**
     * Shared paint step for buscar: it hands the cell to the colored image, counts it, marks it
     * colored, adds to the pixel totals, and stores the sentinel in pixelPosition.
     */
    private void pinta(Pixel pix) {
        core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), pix.getRgb());
        updateCounter(pix.getIndex());
        pix.setColored(true);
        increasePixels();
        pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;

    }

    /**
     * A touch on a cell that is not the picked color, and not the same cell as the last loss,
     * costs one life with a vibration pattern. Any other touch paints the 3x3 block of uncolored
     * cells of the picked color around the touched cell. At 0 lives the brush is put away.
     */
    private void brushPaint(int pixelX, int pixelY) {

        // Guards direct calls with no lives; checkClick sets 5 after a purchase anyway.
        if (BRUSH_LIFES == 0)
            BRUSH_LIFES = 5;

        Pixel pix = pixelList.get(pixels * pixelX + pixelY);

        // b2 lets a held finger on one wrong cell cost a single life. A repeated touch on that
        // cell falls to the paint branch.
        boolean b1 = pix.getRgb() != pickedRgb;
        boolean b2 = this.lastVibrateX != pixelX || this.lastVibrateY != pixelY;


        if (b1 && b2) {
            BRUSH_LIFES--;
            lifesCounterLabel.setText(BRUSH_LIFES + " " + game.textBundle.get("powerup_lives"));
            if (lifesCounterTable.getActions().size == 0) {
                lifesCounterTable.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.moveBy(0, 100, 0.3f),
                                Actions.fadeIn(0.3f)
                        ),
                        Actions.delay(4.0f),
                        Actions.parallel(
                                Actions.moveBy(0, -100, 0.3f),
                                Actions.fadeOut(0.3f)
                        )
                ));
            }
            this.lastVibrateX = pixelX;
            this.lastVibrateY = pixelY;
            if (game.userData.isVibrationEnabled())
                Gdx.input.vibrate(new long[]{0, 50, 250, 50}, -1);

        } else {
            // For BRUSH_SIZE 3, x and y run from -1 to 1, giving a 3x3 block.
            for (int x = -(BRUSH_SIZE - 1) / 2; x <= (BRUSH_SIZE - 1) / 2; x++) {

                for (int y = -(BRUSH_SIZE - 1) / 2; y <= (BRUSH_SIZE - 1) / 2; y++) {

                    int index = (pixels * (pixelX + x)) + (pixelY + y);
                    // The y range is checked against the image, while x is only limited through
                    // the list bounds.
                    if (pixelY + y >= 0 && pixelY + y < pixels && index >= 0 && index < pixelList.size()) {
                        Pixel pix2 = pixelList.get(index);

                        if (!pix2.isColored() && !pix2.isTransparent() && pix2.getRgb() == pickedRgb) {
                            core.updateColoredImage(pix2.getPixelX(), pix2.getPixelY(), pix2.getRgb());
                            updateCounter(pix2.getIndex());
                            pix2.setColored(true);
                            increasePixels();
                            pixelPosition[pix2.getPixelX() * pixels + pix2.getPixelY()][0] = COLORED_PIXEL;
                        }
                    }
                }
            }
        }


        // Losing the last life resets the tool and selects the first unfinished color.
        if (BRUSH_LIFES == 0) {
            CURRENT_TOOL = -1;
            toolBox.setActiveButton(CURRENT_TOOL);
            updateActiveButton();
        }

    }

    /**
     * Paints every uncolored, non-transparent cell whose rgb equals value, through the usual
     * counting steps, then clears the tool. When the last cell of the color is counted,
     * updateCounter moves on to another color.
     */
    private void paintColor(int value) {
        for (Pixel pix : pixelList) {
            if (pix.getRgb() == value && !pix.isColored() && !pix.isTransparent()) {
                core.updateColoredImage(pix.getPixelX(), pix.getPixelY(), pix.getRgb());
                updateCounter(pix.getIndex());
                pix.setColored(true);
                increasePixels();
                pixelPosition[pix.getPixelX() * pixels + pix.getPixelY()][0] = COLORED_PIXEL;
            }
        }

        CURRENT_TOOL = -1;
    }

    /**
     * Selects the first unfinished color in palette order: it checks its button, points the hint
     * at it, shows its count, and sets pickedRgb. With no unfinished color, nothing changes.
     */
    private void updateActiveButton() {
        for (int x = 0; x < paletteButtonList.size(); x++) {
            if (!paletteButtonList.get(x).isCompleted()) {
                paletteTable.setActiveColor(x);
                paletteButtonList.get(x).setChecked(true);
                core.updateHintImage(x + 1);
                counterLabel.setText(String.valueOf(colorCounter[x]));
                pickedRgb = Integer.parseInt(paletteButtonList.get(x).getName());
                // Scrolls by the share (x + 1) / size; for the third of ten colors, 0.3.
                paletteScrollPane.setScrollPercentX(((float) x + 1) / paletteButtonList.size());
                return;
            }
        }
    }

    /**
     * Each painted cell adds one to the top bar counter and to the user's total, then checks pixel
     * achievements against the new total.
     */
    private void increasePixels() {
        game.topBar.increasePixels();
        game.userData.increasePixels(1);
        game.achievementManager.incrementPixelAchievements(game.userData.getPixels());
    }
}
