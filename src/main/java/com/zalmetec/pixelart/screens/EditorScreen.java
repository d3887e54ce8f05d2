/*
 * Runs the pixel-art editor: a 96×96 grid of cells drawn through a game camera, with a palette,
 * tools, a colored-cell counter and a top bar. Taps paint or erase one cell, and a long press
 * followed by a drag paints many. Each change updates three things together: the Pixel object in
 * pixelList, the third slot of pixelPosition (which controls the grid outline drawn in render) and
 * coloredPixmap, whose texture is what the screen shows. Single edits and finished drags go onto
 * undo and redo stacks. Progress is saved as JSON in preferences every five seconds and on
 * leaving, restored on construction, and exported as a cropped PNG when the drawing is finished.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.data.EditorProgress;
import com.zalmetec.pixelart.gameUI.ColorButton;
import com.zalmetec.pixelart.gameUI.Layer;
import com.zalmetec.pixelart.gameUI.Palette;
import com.zalmetec.pixelart.gameUI.Pixel;
import com.zalmetec.pixelart.gameUI.ToolBox;
import com.zalmetec.pixelart.gameUI.ToolButton;
import com.zalmetec.pixelart.listener.GalleryListener;
import com.zalmetec.pixelart.listener.PermissionsCallback;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.popups.TutorialPopUp;
import com.zalmetec.pixelart.utils.GameCore;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.views.CustomCamera;

import java.util.ArrayList;

public class EditorScreen extends PixelArtScreen {
    /**
     * Game services reached from here: stages, cameras, preferences, text bundle, ads, permissions
     * and the top bar.
     */
    private PixelArtGame game;
    /**
     * pixels is the grid side length, fixed at 96 in the constructor. drawSize is only set by
     * generatePixmap and is then passed to ShareScreen.
     */
    private int pixels, drawSize;
    /**
     * One row per cell, indexed x * pixels + y: world x, world y, and a marker that equals
     * COLORED_PIXEL when the cell is colored and 0 when it is empty.
     */
    private float[][] pixelPosition;
    private Color gridColor;
    private Skin atlas, UIatlas;
    /**
     * CPU-side image of the drawing, one texel per cell. Rows are flipped, so grid row y is stored
     * at pixmap row pixels - y - 1.
     */
    private Pixmap coloredPixmap;
    /**
     * Texture currently shown by coloredImage. It is replaced and the old one disposed on every
     * updateColoredImage call.
     */
    private Texture coloredTexture;
    /**
     * Device height divided by the virtual screen height, used by pan to turn device-pixel deltas
     * into virtual units.
     */
    private float screenScale;
    /**
     * 0 is the paint tool and 1 is the eraser. Tap and drag branch on this value.
     */
    private int CURRENT_TOOL;
    /**
     * Camera zoom captured when a new pinch starts; zoom multiplies it by the distance ratio.
     */
    private float totalScale = 0;
    /**
     * Initial finger distance of the pinch last seen; a different value tells zoom that a new
     * gesture has begun.
     */
    private float lastInitialDistance = 0;
    private ScrollPane scrollPane;
    /**
     * World size of one cell. With 96 cells the canvas is 42 * 96 = 4032 units wide.
     */
    private float cellSize = 42;
    /**
     * Marker stored in pixelPosition[i][2] for colored cells, which render skips when drawing grid
     * outlines.
     */
    private float COLORED_PIXEL = -1;
    /**
     * Color written by the next paint or erase, as RGBA8888. The eraser sets it to 0
     * (Color.CLEAR).
     */
    private int pickedRgb = Color.rgba8888(Color.BLACK);
    /**
     * Bounding box of the non-zero pixels, in pixmap columns (left, right) and rows (top, bottom).
     * detectBounds fills it in.
     */
    private int left = 0, right = pixels - 1, top = 0, bottom = pixels - 1;
    /**
     * Number of colored cells, shown in counterLabel. When it is 0, the OK and Back buttons leave
     * without saving.
     */
    private int coloredCounter = 0;
    /**
     * Palette index last chosen, so switching back to the paint tool restores that color.
     */
    private int lastActiveButton = 0;
    private ArrayList<Pixel> pixelList = new ArrayList<>();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private Image coloredImage = new Image();
    private Palette paletteTable;
    private ToolBox toolBox;
    private Table counterTable = new Table();
    private Label counterLabel;
    private Table drawTable = new Table();
    /**
     * Undo and redo stacks; the end of each list is the top. Entries are single Steps from taps or
     * StepsList groups from drags.
     */
    private ArrayList<Steps> undoSteps = new ArrayList<Steps>();
    private ArrayList<Steps> redoSteps = new ArrayList<Steps>();
    private final ArrayList<Color> colors = new ArrayList<>();
    private ArrayList<ToolButton> toolboxButtons;
    private ArrayList<ColorButton> paletteButtonList = new ArrayList<>();
    /**
     * Collects the steps of the drag in progress; touchUp moves it onto undoSteps as one entry.
     */
    private StepsList stepsList = new StepsList();
    /**
     * Drawing band in HUD coordinates; touches outside it, on the palette, toolbox or top bar,
     * never paint.
     */
    private Rectangle touchArea = new Rectangle();
    private Json jsonParser = new Json();
    private GameCore core = new GameCore();
    private boolean drawBorders;
    /**
     * Seconds since the last autosave; render saves once it reaches 5.
     */
    float saveTimer = 0;

    private TutorialPopUp tutorialPopUp;

    public EditorScreen(final PixelArtGame game) {
        this.game = game;
        // The grid size must be set before pixelPosition and coloredPixmap are allocated, since
        // both are sized from it.
        pixels = 96;
        pixelPosition = new float[pixels * pixels][3];
        gridColor = Color.valueOf("afafaf");
        shapeRenderer.setAutoShapeType(true);

        atlas = game.assetManager.get("atlas/gamescreen.json", Skin.class);
        UIatlas = game.assetManager.get("atlas/ui.json", Skin.class);

        //atlas and textures
        coloredPixmap = new Pixmap(pixels, pixels, Pixmap.Format.RGBA8888);
        // With blending off, drawPixel overwrites the texel, so the eraser writing 0 really clears
        // a cell instead of blending transparent over the old color.
        coloredPixmap.setBlending(Pixmap.Blending.None);
        Texture texture = new Texture(coloredPixmap);
        coloredTexture = texture;
        Sprite sprite = new Sprite(texture);
        // coloredImage shows the pixmap stretched over the whole canvas, which is why each cell
        // can be a single texel.
        coloredImage.setDrawable(new SpriteDrawable(sprite));
        final Layer layer = new Layer(pixels, pixelList, game);

        //add elements to the drawing stage
        game.stage2.addActor(coloredImage);
        game.stage2.addActor(drawTable);

        //get the scale ratio between safe screen and device screen
        screenScale = (float) Gdx.graphics.getHeight() / Params.SCREEN_HEIGHT;
        //update the game camera for panning, zoom and limits.
        float mapWidth = (cellSize) * pixels;
        // Height of the canvas band: the screen minus 140 at the top, the ad strip plus the
        // 150-unit palette, and the 200-unit toolbox.
        float mapHeight = (Params.SCREEN_HEIGHT - 140 - (Params.ADS_HEIGHT + 150) - 200);
        float zoomedHeight = Math.min(1080, mapHeight);
        Vector2 mapOrigin = new Vector2();
        // The camera bounds are centred horizontally and vertically in the band that starts above
        // the ads, palette and toolbox.
        mapOrigin.set(game.gameCamera.viewportWidth / 2, (Params.ADS_HEIGHT + 150) + 200 + mapHeight / 2);
        game.gameCamera.setBounds(mapOrigin, mapWidth, mapHeight, false);
        game.gameCamera.setCenterDistance(Params.SCREEN_HEIGHT / 2f - (140 + mapHeight / 2));
        game.gameCamera.setInitialZoom(0.5f);
        //colored image init position
        float xx = mapOrigin.x - mapWidth / 2;
        // The image is square, so both offsets use mapWidth and it is centred on mapOrigin in both
        // directions.
        float yy = mapOrigin.y - mapWidth / 2;
        coloredImage.setSize(mapWidth, mapWidth);
        coloredImage.setPosition(xx, yy);
        // An alignment value of 1 is Align.center, so the image scales and rotates about its
        // middle.
        coloredImage.setOrigin(1);
        //layer init position
        layer.setPosition(xx, yy);

        game.gameCamera.setCameraCallback(new CustomCamera.CameraCallback() {
            @Override
            public void onZoomChanged(float value) {

            }

            @Override
            public void onZoomFinished() {
                // A finished zoom clears PREVENT_FLING so the next fling is not swallowed by a
                // flag left from the zoom.
                PREVENT_FLING = false;
            }

            @Override
            public void onZoomIn() {

            }
        });

        //Create initial pixel grid positions
        for (int i = 0; i < pixelList.size(); i++) {
            // The Pixel positions are copied into pixelPosition so render can draw outlines
            // without touching the Pixel objects. The 0 in the third slot marks every cell empty
            // until saved progress is restored below.
            pixelPosition[i][0] = pixelList.get(i).getX();
            pixelPosition[i][1] = pixelList.get(i).getY();
            pixelPosition[i][2] = 0;
        }

        //init shapeRenderer
        shapeRenderer.setColor(gridColor);

        //create UI
        createPalette();
        createToolBox();

        //add to main stage
        game.stage.addActor(game.topBar);
        game.topBar.setNavigationBar(5, 7, 3);

        final Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.stageBackground = atlas.getDrawable("background_transparent");
        windowStyle.titleFont = atlas.getFont("semibold_45");

        // Modal chooser for importing a picture. It is built once, kept transparent and off the
        // stage, and added and faded in when the import button is pressed.
        final Window importWindow = new Window("", windowStyle);

        Table window_table = new Table();
        window_table.setBackground(atlas.getDrawable("photo_popup"));
        importWindow.setSize(678, 485);
        window_table.setSize(678, 485);


        Label title = new Label(game.textBundle.get("editor_load"), atlas.get("semibold_45_dark", Label.LabelStyle.class));

        Label fromCAmera = new Label(game.textBundle.get("editor_fromcamera"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        Label fromGallery = new Label(game.textBundle.get("editor_fomgallery"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        Label cancel = new Label(game.textBundle.get("button_cancel"), atlas.get("semibold_35_dark", Label.LabelStyle.class));

        cancel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Touch is disabled before the fade so a second click cannot queue another removal
                // while the window fades out.
                importWindow.setTouchable(Touchable.disabled);

                importWindow.clearActions();
                importWindow.addAction(Actions.sequence(Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Removal and restoring camera input wait until the 0.3 s fade has
                                // finished.
                                importWindow.getParent().removeActor(importWindow);
                                CAMERA_TOUCHABLE = true;
                            }
                        })));
            }
        });

        fromCAmera.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The platform camera intent reports a file path, or null when it fails or is
                // cancelled.
                game.intentInterface.takePictureIntent(new GalleryListener() {
                    @Override
                    public void pathListener(final String path) {
                        if (path == null) {
                            Toast toast = new Toast(game.textBundle.get("menu_errorloading"), UIatlas, Toast.SOLID);
                            game.stage.addActor(toast);
                            toast.show();
                            System.out.println("PATH NULL");
                        } else {
                            // postRunnable runs the screen switch on the render thread before the
                            // next frame; the stages are cleared first so no editor actors stay
                            // behind on the shared stages.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    game.stage.clear();
                                    game.stage2.clear();
                                    game.setScreen(new CreateScreen(game, path));
                                    dispose();
                                }
                            });

                        }
                    }
                });
            }
        });

        fromGallery.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Storage permission flow: use the gallery at once if granted; if it was denied
                // before, ask whether a rationale may be shown; on the first attempt, request it
                // directly.
                game.permissionsInterface.isPermissionGranted(new PermissionsCallback() {
                    @Override
                    public void onPermissionGranted(boolean granted) {

                        if (granted) {
                            //have the permission
                            getImagePath();
                        } else {
                            // A counter above 0 means the user has denied this before, so the
                            // platform decides between a rationale popup and sending the user to
                            // settings.
                            if (game.userData.deniedPermissionCounter > 0) {
                                //need to check if should show rationale later
                                game.permissionsInterface.shouldShowPopUp(new PermissionsCallback() {
                                    @Override
                                    public void shouldShowPopUp(boolean shouldShow) {
                                        if (shouldShow) {
                                            //Can show a rationale popup
                                            final DialogPopUp permissionPopup = new DialogPopUp(game, UIatlas,
                                                    game.textBundle.get("menu_permission_title"),
                                                    game.textBundle.get("menu_permission_savetext"),
                                                    new DialogPopUp.Callback() {
                                                        @Override
                                                        public void onAction() {
                                                            //request permission
                                                            game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
                                                                @Override
                                                                public void onPermissionGranted(boolean granted) {
                                                                    // After a grant, the gallery opens through a 0.5 s
                                                                    // Timer task rather than immediately.
                                                                    if (granted) {
                                                                        //have permission, pick the image
                                                                        Timer.schedule(new Timer.Task() {
                                                                            @Override
                                                                            public void run() {
                                                                                getImagePath();
                                                                            }
                                                                        }, 0.5f);
                                                                    } else {
                                                                        //permission not granted, can't load the image
                                                                        game.userData.deniedPermissionCounter++;
                                                                        // Each denial is counted and saved, so the next
                                                                        // attempt takes the rationale or settings path.
                                                                        game.REQUEST_SAVE_USERDATA = true;
                                                                        Toast toast = new Toast(game.textBundle.get("menu_permission_denied"), UIatlas, Toast.SOLID);
                                                                        game.stage.addActor(toast);
                                                                        toast.show();
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });

                                            // 540 is half the 1080-unit virtual width, so the
                                            // popup is centred on screen.
                                            Window window = permissionPopup.window;
                                            window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                                            game.stage.addActor(permissionPopup.stageBackground);
                                            game.stage.addActor(window);
                                            permissionPopup.show();
                                            game.sfxManager.popup();

                                            // While the popup is open, Back closes it;
                                            // backButtonPressed posts this action and clears it.
                                            game.backButtonAction = new Runnable() {
                                                @Override
                                                public void run() {
                                                    permissionPopup.close();
                                                    game.backButtonAction = null;
                                                }
                                            };


                                        } else {
                                            //tried before, disabled
                                            //need to go to settings
                                            final DialogPopUp dialogPopUp = new DialogPopUp(game, UIatlas,
                                                    game.textBundle.get("menu_permission_storage_title"),
                                                    game.textBundle.get("menu_permission_storage_text"),
                                                    new DialogPopUp.Callback() {
                                                        @Override
                                                        public void onAction() {
                                                            game.permissionsInterface.goToSettingsScreen();
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });

                                            // This popup only offers opening the system settings;
                                            // cancel does nothing.
                                            Window window = dialogPopUp.window;
                                            window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                                            game.stage.addActor(dialogPopUp.stageBackground);
                                            game.stage.addActor(window);
                                            dialogPopUp.show();
                                            game.sfxManager.popup();

                                            game.backButtonAction = new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialogPopUp.close();
                                                    game.backButtonAction = null;
                                                }
                                            };
                                        }
                                    }
                                });
                            } else {
                                //never asked before
                                //request permission
                                game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
                                    // Same handling as the rationale path: open the gallery after
                                    // a delay on grant, otherwise count the denial and show a
                                    // toast.
                                    @Override
                                    public void onPermissionGranted(boolean granted) {
                                        if (granted) {
                                            //have permission, pick the image
                                            Timer.schedule(new Timer.Task() {
                                                @Override
                                                public void run() {
                                                    getImagePath();
                                                }
                                            }, 0.5f);
                                        } else {
                                            //permission not granted, can't load the image
                                            game.userData.deniedPermissionCounter++;
                                            game.REQUEST_SAVE_USERDATA = true;
                                            Toast toast = new Toast(game.textBundle.get("menu_permission_denied"), UIatlas, Toast.SOLID);
                                            game.stage.addActor(toast);
                                            toast.show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Each option label takes the window width less 75 units of padding on each side (678 -
        // 150), so a click anywhere across the row hits it.
        window_table.add(title).expand().left().padLeft(75).padTop(30);
        window_table.row();
        window_table.add(fromGallery).expand().left().padLeft(75).width(678 - 150);
        window_table.row();
        window_table.add(fromCAmera).expand().left().padLeft(75).width(678 - 150);
        window_table.row();
        window_table.add(cancel).expand().left().padLeft(75).padBottom(30).width(678 - 150);

        importWindow.add(window_table).expand().top();

        // The window starts fully transparent, so the first fadeIn goes from alpha 0 to 1.
        importWindow.addAction(Actions.alpha(0));
        importWindow.setModal(true);
        // Centred using the 678×485 size set above.
        importWindow.setPosition(540 - importWindow.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - importWindow.getHeight() / 2);


        // Opening the import window disables canvas gestures until cancel restores them.
        game.topBar.importButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.stage.addActor(importWindow);
                importWindow.setTouchable(Touchable.enabled);
                importWindow.addAction(Actions.fadeIn(0.2f));
                CAMERA_TOUCHABLE = false;
            }
        });
        game.topBar.putImportActions();

        game.topBar.backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                backButtonPressed();
            }
        });
        game.topBar.putBackActions();

        game.topBar.okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Nothing drawn: return to the menu without saving or exporting.
                if (coloredCounter == 0) {
                    //no colored pixels, go to main menu
                    game.stage.clear();
                    game.stage2.clear();

                    game.setScreen(game.mainScreen);
                    dispose();
                } else {
                    //some colored pixels, needs to be saved
                    //check share status first
                    final EditorProgress editorProgress = new EditorProgress();
                    // Only colored cells are stored, as grid x, grid y and RGBA8888 color, under
                    // the "editor_progress" key. The same format is written by saveProgress and
                    // the leave dialog.
                    for (Pixel pixel : pixelList) {
                        if (pixel.isColored()) {
                            editorProgress.addPixel(pixel.getPixelX(), pixel.getPixelY(), pixel.getRgb());
                        }
                    }

                    game.progressPrefs.putString("editor_progress", jsonParser.toJson(editorProgress));
                    game.progressPrefs.flush();

                    // Subscribers always share. Other users may share while at least one of the
                    // three stored share dates is still 0. generatePixmap must run before
                    // ShareScreen is built, because it sets drawSize and writes the cached PNG.
                    if (game.userData.WEEKLY_SUBSCRIPTION_ACTIVE || game.userData.MONTHLY_SUBSCRIPTION_ACTIVE) {
                        //Vip user, share the image and go to share screen
                        generatePixmap();
                        game.stage.clear();
                        game.stage2.clear();

                        game.setScreen(new ShareScreen(game, atlas, drawSize, coloredCounter, "editor"));
                        dispose();
                    } else {
                        //not vip, check if can share
                        if (game.userData.getSharedDate1() == 0
                                || game.userData.getSharedDate2() == 0
                                || game.userData.getSharedDate3() == 0) {
                            //still can share an image
                            //share image and go to share screen
                            generatePixmap();
                            game.stage.clear();
                            game.stage2.clear();

                            game.setScreen(new ShareScreen(game, atlas, drawSize, coloredCounter, "editor"));
                            dispose();
                        } else {
                            //can't share anymore this week
                            //show a warning popup
                            final DialogPopUp popUp = new DialogPopUp(game,
                                    UIatlas,
                                    game.textBundle.get("menu_share_limit_title"),
                                    game.textBundle.get("menu_share_limit_text"),
                                    new DialogPopUp.Callback() {
                                        @Override
                                        public void onAction() {
                                            CAMERA_TOUCHABLE = true;
                                        }

                                        @Override
                                        public void onCancel() {
                                            CAMERA_TOUCHABLE = true;
                                        }
                                    });
                            // The share-limit popup keeps only its right action; both callbacks
                            // only give input back to the canvas.
                            popUp.setDisabledLeftKey();
                            Window window = popUp.window;
                            window.setPosition(540 - window.getWidth() / 2,
                                    Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                            game.stage.addActor(popUp.stageBackground);
                            game.stage.addActor(window);
                            popUp.show();
                            // Canvas gestures stay off while the share-limit popup is open.
                            CAMERA_TOUCHABLE = false;
                        }
                    }

                }


            }
        });
        game.topBar.putOkActions();

        counterTable.setBackground(atlas.getDrawable("counter"));
        counterTable.setSize(152, 62);
        counterLabel = new Label("0", atlas.get("semibold_25_dark", Label.LabelStyle.class));
        counterTable.add(counterLabel).expand();

        // The counter sits 20 units above the toolbox's top edge, at the left margin.
        counterTable.setPosition(35, toolBox.getY() + toolBox.getHeight() + 20);

        game.stage.addActor(counterTable);

        // The band runs from the top of the toolbox (ads + 150-unit palette + 200-unit toolbox) up
        // to 140 units below the screen top.
        touchArea.set(0,
                Params.ADS_HEIGHT + scrollPane.getHeight() + 200,
                1080,
                Params.SCREEN_HEIGHT - 140 - Params.ADS_HEIGHT - scrollPane.getHeight() - 200);

        // Turns on the grid outlines drawn in render.
        drawBorders = true;

        // On the first visit a tutorial blocks canvas input until its action marks it as shown and
        // asks for user data to be saved.
        if (!game.userData.TUTORIAL_CREATING_SHOWN) {
            tutorialPopUp = new TutorialPopUp(UIatlas, 2, game.textBundle, new TutorialPopUp.Callback() {
                @Override
                public void onAction() {
                    CAMERA_TOUCHABLE = true;
                    game.userData.TUTORIAL_CREATING_SHOWN = true;
                    game.REQUEST_SAVE_USERDATA = true;
                }

                @Override
                public void onCancel() {

                }
            });
            CAMERA_TOUCHABLE = false;
            Window tutorialWindow = tutorialPopUp.getWindow();
            tutorialWindow.setPosition(game.hudCamera.viewportWidth / 2 - tutorialWindow.getWidth() / 2,
                    game.hudCamera.viewportHeight / 2 - tutorialWindow.getHeight() / 2);
            game.stage.addActor(tutorialWindow);
            tutorialPopUp.show();
        }

        //Get last editor progress
        EditorProgress editorProgress = jsonParser.fromJson(EditorProgress.class,
                game.progressPrefs.getString("editor_progress"));
        // Restored pixels are applied the same way a paint tap would be: Pixel state, a pixmap
        // texel, the counter and the outline marker. If the parse gives null, the canvas stays
        // empty.
        if (editorProgress != null) {
            for (EditorProgress.EditorPixel pixel : editorProgress.getPixels()) {
                // Example of the index: a saved pixel at x = 2, y = 5 maps to 2 * 96 + 5 = 197 in
                // both pixelList and pixelPosition.
                pixelList.get(pixel.x * pixels + pixel.y).setColored(true);
                pixelList.get(pixel.x * pixels + pixel.y).setRgb(pixel.color);
                updateColoredImage(pixel.x, pixel.y, pixel.color);
                coloredCounter++;
                // Marking the cell colored removes its grid outline in render.
                pixelPosition[pixel.x * pixels + pixel.y][2] = COLORED_PIXEL;
            }
        }


        //update colored counter
        counterLabel.setText(String.valueOf(coloredCounter));

        // The banner is shown only for users with no weekly or monthly subscription and no daily
        // pass; dispose unloads it under the same condition.
        if (game.adsInterface != null) {
            if (!game.userData.WEEKLY_SUBSCRIPTION_ACTIVE
                    && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE
                    && !game.DAILY_PASS_ACTIVE) {
                //Show ads if needed
                game.adsInterface.showBanner();
            }
        }

        System.out.println("DIBUJANDO Evento e");
        game.eventLogger.sendScreen(102);

        //add AchievementPopup
        game.stage.addActor(game.achievementPopUp);
    }

    @Override
    public void show() {

    }

    boolean FLING;

    @Override
    public void render(float delta) {
        // Both stages act before the DISPOSED check because dialog callbacks that dispose this
        // screen run inside act.
        game.stage.act(delta);
        game.stage2.act(delta);
        // Discarding in the leave dialog runs in act and disposes this screen, and a disposed grid
        // renderer must not draw.
        if (DISPOSED) return;

        // Draw order: the canvas image on stage2, then grid outlines for empty cells, then the UI
        // stage on top.
        game.stage2.draw();

        // Outlines use the game camera's matrix so they line up with the cells at any pan or zoom.
        if (drawBorders) {
            shapeRenderer.setProjectionMatrix(game.gameCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

            shapeRenderer.setColor(gridColor);
            for (float[] position : pixelPosition) {
                // Colored cells are skipped, so only empty cells show an outline. That is up to 96
                // * 96 = 9216 rectangles per frame.
                if (position[2] != COLORED_PIXEL) {
                    shapeRenderer.rect(position[0], position[1], cellSize, cellSize);
                }
            }

            shapeRenderer.end();
            game.batch.setProjectionMatrix(game.gameCamera.combined);
        }

        game.stage.draw();
        game.gameCamera.act(delta);

        // Subtracting 5 keeps any overshoot: a timer at 5.02 becomes 0.02 after the save.
        saveTimer += delta;
        if(saveTimer >= 5){
            saveTimer -= 5;
            saveProgress();
        }
    }

    @Override
    public void dispose() {
        // Several paths (OK, Back, reset, import, the leave dialog) call dispose, so repeat calls
        // return here.
        if (DISPOSED) {
            return;
        }

        DISPOSED = true;

        // Frees the grid renderer, the pixmap and the current texture; render checks DISPOSED so
        // nothing draws with them afterwards.
        shapeRenderer.dispose();
        coloredPixmap.dispose();
        coloredTexture.dispose();

        if (game.adsInterface != null) {
            if (!game.userData.WEEKLY_SUBSCRIPTION_ACTIVE
                    && !game.userData.MONTHLY_SUBSCRIPTION_ACTIVE
                    && !game.DAILY_PASS_ACTIVE) {
                //Hide ads if needed
                game.adsInterface.unloadBanner();
            }
        }
    }


    @Override
    public void backButtonPressed() {
        // When a popup registered a back action, Back only closes that popup; the action runs on
        // the render thread through postRunnable.
        if (game.backButtonAction != null) {
            //there is a popup on screen, close it
            Gdx.app.postRunnable(game.backButtonAction);
            game.backButtonAction = null;
        } else {
            // With colored cells on the canvas, leaving asks first: the action button saves and
            // exports, the other button discards, and the close icon stays in the editor.
            if (coloredCounter > 0) {
                //coloredCounter > 0 means we need to ask to leave
                final DialogPopUp popUp = new DialogPopUp(game,
                        UIatlas,
                        game.textBundle.get("editor_leave_title"),
                        game.textBundle.get("editor_leave_text"),
                        new DialogPopUp.Callback() {

                            @Override
                            public void onAction() {
                                // Saving writes the colored cells and regenerates the cached PNG
                                // before returning to the main menu.
                                game.backButtonAction = null;
                                //save progress
                                EditorProgress editorProgress = new EditorProgress();
                                for (Pixel pixel : pixelList) {
                                    if (pixel.isColored()) {
                                        editorProgress.addPixel(pixel.getPixelX(), pixel.getPixelY(), pixel.getRgb());
                                    }
                                }

                                game.progressPrefs.putString("editor_progress", jsonParser.toJson(editorProgress));
                                game.progressPrefs.flush();

                                //generate pixmap and go to mainMenu
                                generatePixmap();
                                game.stage.clear();
                                game.stage2.clear();
                                game.setScreen(game.mainScreen);
                                dispose();

                                CAMERA_TOUCHABLE = true;

                            }

                            @Override
                            public void onCancel() {
                                //clear progress and go to main menu
                                EditorProgress editorProgress = new EditorProgress();
                                // Discarding stores an empty progress object rather than removing
                                // the key, so the next editor opening parses it and restores
                                // nothing.
                                game.progressPrefs.putString("editor_progress", jsonParser.toJson(editorProgress));
                                game.progressPrefs.flush();

                                game.backButtonAction = null;

                                game.stage.clear();
                                game.stage2.clear();
                                game.setScreen(game.mainScreen);
                                dispose();

                                CAMERA_TOUCHABLE = true;
                            }
                        });
                // Relabels the left button with the editor's own leave text.
                popUp.leftButton.setText(game.textBundle.get("editor_leave_button"));
                popUp.closeIcon.setVisible(true);
                popUp.closeIcon.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Closing with the icon stays in the editor as Back does, and the canvas
                        // takes input again.
                        game.backButtonAction = null;
                        CAMERA_TOUCHABLE = true;
                    }
                });
                final Window window = popUp.window;
                window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                game.stage.addActor(popUp.stageBackground);
                game.stage.addActor(window);
                popUp.show();
                game.sfxManager.popup();
                // Canvas gestures are blocked while the dialog is open; each way out of it turns
                // them back on.
                CAMERA_TOUCHABLE = false;

                // Back while the dialog is open closes it and stays in the editor, like the close
                // icon.
                game.backButtonAction = new Runnable() {
                    @Override
                    public void run() {
                        popUp.close();
                        CAMERA_TOUCHABLE = true;
                        game.backButtonAction = null;

                    }
                };
            } else {
                //colored counter = 0 means nothing done yet, we can go to main menu without any question
                game.stage.clear();
                game.stage2.clear();
                game.setScreen(game.mainScreen);
                dispose();
            }
        }
    }


    /**
     * Writes one cell into coloredPixmap, flipping the row so grid row y = 0 lands on pixmap row
     * 95, then uploads the whole pixmap into a new texture. Callers must read any previous texel
     * value they need before calling this.
     */
    private void updateColoredImage(int x, int y, int rgba) {
        coloredPixmap.drawPixel(x,
                pixels - y - 1,
                rgba);

        // A full texture is built for every cell change, so bulk updates such as restoring
        // progress upload once per pixel.
        Texture texture = new Texture(coloredPixmap);
        Sprite sprite = new Sprite(texture);

        SpriteDrawable drawable = new SpriteDrawable(sprite);
        coloredImage.setDrawable(drawable);
        // The old texture is disposed only after the image has been switched to the new drawable,
        // so the image never points at a disposed texture.
        coloredTexture.dispose();
        coloredTexture = texture;
    }


    private void createPalette() {

        // The palette order here matches the order of the buttons Palette adds to
        // paletteButtonList, so a button index is also an index into colors.
        colors.add(Color.BLACK); //black

        colors.add(Color.valueOf("#808080")); //grey
        colors.add(Color.valueOf("#ed6a5a")); //red
        colors.add(Color.valueOf("#ff0000")); //red 2
        colors.add(Color.valueOf("#cc0000")); //red 3

        colors.add(Color.valueOf("#fab027")); //orange
        colors.add(Color.valueOf("#ff9225")); //orange 2
        colors.add(Color.valueOf("#ff8000")); //orange 3


        colors.add(Color.valueOf("#edb66f")); //brown
        colors.add(Color.valueOf("#ab5600")); //brown 2
        colors.add(Color.valueOf("#7E3F00")); //brown 3

        colors.add(Color.valueOf("#663300")); //brown 4


        colors.add(Color.valueOf("#ffff99")); //yellow
        colors.add(Color.valueOf("#ffff33")); //yellow 2
        colors.add(Color.valueOf("#ffd92c")); //yellow 3

        colors.add(Color.valueOf("#b2ff66")); //green
        colors.add(Color.valueOf("#00cc00")); //green 2
        colors.add(Color.valueOf("#006633")); //green 3

        colors.add(Color.valueOf("#66ffff")); //cyan
        colors.add(Color.valueOf("#77edff")); //cyan 2
        colors.add(Color.valueOf("#00cccc")); //cyan 3

        colors.add(Color.valueOf("#6878fb")); //blue
        colors.add(Color.valueOf("#3333ff")); //blue 2
        colors.add(Color.valueOf("#000099")); //blue 3

        colors.add(Color.valueOf("#ff99ff")); //violet
        colors.add(Color.valueOf("#b266ff")); //violet 2
        colors.add(Color.valueOf("#6600cc")); //violet 3

        colors.add(Color.valueOf("#ff007f")); //pink

        colors.add(Color.valueOf("#ffe5cc")); //skin
        colors.add(Color.valueOf("#ffcdb2")); //skin 2
        colors.add(Color.valueOf("#ffb4a2")); //skin 3
        colors.add(Color.valueOf("#e5989b")); //skin 4
        colors.add(Color.valueOf("#b5838d")); //skin 5
        colors.add(Color.valueOf("#6d6875")); //skin 6

        colors.add(Color.valueOf("#9c89b8")); //random colors
        colors.add(Color.valueOf("#f0a6ca")); //random colors
        colors.add(Color.valueOf("#efc3e6")); //random colors
        colors.add(Color.valueOf("#f0e6ef")); //random colors
        colors.add(Color.valueOf("#b8bedd")); //random colors

        colors.add(Color.valueOf("#f4f1bb")); //random colors
        colors.add(Color.valueOf("#e6ebe0")); //random colors
        colors.add(Color.valueOf("#9bc1bc")); //random colors
        colors.add(Color.valueOf("#5ca4a9")); //random colors

        // Palette is handed the empty paletteButtonList and the colors; the listeners below are
        // attached to the buttons it holds afterwards.
        paletteTable = new Palette(atlas, paletteButtonList, colors, true);

        for (int i = 0; i < paletteButtonList.size(); i++) {
            // The loop index is copied into a final local so each listener keeps its own palette
            // position.
            final int index = i;
            paletteButtonList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //switch tool to paint
                    CURRENT_TOOL = 0;
                    // Choosing a color always switches back to the paint tool, even from the
                    // eraser.
                    toolBox.setActiveButton(CURRENT_TOOL);

                    lastActiveButton = index;
                    paletteTable.setActiveColor(index);
                    // The color is stored as RGBA8888 so it can be compared directly with
                    // coloredPixmap.getPixel values.
                    pickedRgb = Color.rgba8888(colors.get(index));
                }
            });
        }

        // Black, the first palette entry, starts active to match the initial pickedRgb.
        paletteTable.setActiveColor(0);

        // The palette scrolls in a 1080×150 strip just above the ad strip.
        scrollPane = new ScrollPane(paletteTable);
        scrollPane.setSize(1080, 150);
        scrollPane.setPosition(0, Params.ADS_HEIGHT);

        // Capture listeners on the top bar and palette block canvas gestures while a finger is
        // down on them, so scrolling the palette does not also pan the canvas.
        game.topBar.addCaptureListener(new ClickListener() {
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


        scrollPane.addCaptureListener(new ClickListener() {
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

        scrollPane.getStyle().background = atlas.getDrawable("background");

        game.stage.addActor(scrollPane);

        // Fills the ad strip at the bottom with the background drawable.
        Table table = new Table();
        table.setBounds(0, 0, 1080, Params.ADS_HEIGHT);
        table.setBackground(atlas.getDrawable("background"));

        game.stage.addActor(table);
    }

    private void createToolBox() {
        toolBox = new ToolBox(atlas, true);
        // scrollPane's x is 0, so the toolbox sits at ADS_HEIGHT + 150, directly on top of the
        // palette, and is 200 units tall.
        toolBox.setBounds(0, scrollPane.getX() + 150 + Params.ADS_HEIGHT, 1080, 200);
        toolBox.build();

        // Button order from the toolbox: 0 paint, 1 eraser, 2 undo, 3 redo, 4 reset.
        toolboxButtons = toolBox.getToolsList();

        toolboxButtons.get(0).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Paint restores the last palette selection, since the eraser had unchecked every
                // color button.
                CURRENT_TOOL = 0;
                toolBox.setActiveButton(CURRENT_TOOL);
                paletteTable.setActiveColor(lastActiveButton);
                pickedRgb = Color.rgba8888(colors.get(lastActiveButton));
            }
        });

        toolboxButtons.get(1).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The eraser paints with 0; tap and drag then clear the cell and record a step
                // whose new value is 0.
                pickedRgb = Color.rgba8888(Color.CLEAR);

                CURRENT_TOOL = 1;
                toolBox.setActiveButton(CURRENT_TOOL);
                // All palette buttons are unchecked so no color looks selected while erasing.
                for (ColorButton c : paletteButtonList) {
                    c.setChecked(false);
                }

            }
        });

        toolboxButtons.get(2).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Undo pops the top of undoSteps, writes each step's prev value back, and pushes
                // the entry onto redoSteps.
                if (undoSteps.size() == 0) {
                    return;
                }
                Steps stp = undoSteps.get(undoSteps.size() - 1);

                // Exact class equality separates drag groups (StepsList) from single tap steps,
                // because StepsList also extends Steps.
                if (stp.getClass().equals(StepsList.class)) {
                    for (Steps s : ((StepsList) stp).stepsArrayList) {
                        // Drag steps are replayed in recording order. If a drag touched the same
                        // cell twice, the earlier step's prev is the last one applied, which is
                        // the cell's value from before the drag.
                        updateColoredImage(s.x, s.y, s.prev);


                        // A prev of 0 means the cell was empty before the step, so undo empties it
                        // and lowers the counter.
                        if (s.prev == 0) {
                            pixelPosition[s.x * pixels + s.y][2] = 0;
                            coloredCounter--;
                            pixelList.get(s.x * pixels + s.y).setColored(false);
                        } else {
                            pixelPosition[s.x * pixels + s.y][2] = COLORED_PIXEL;
                            // The count goes up only when the step had emptied the cell (current
                            // 0). Example: undoing an erase of a red cell recolors it and adds
                            // one; undoing red over blue just changes the color.
                            if (s.current == 0)
                                coloredCounter++;
                            pixelList.get(s.x * pixels + s.y).setColored(true);
                            pixelList.get(s.x * pixels + s.y).setRgb(s.prev);
                        }
                        counterLabel.setText(String.valueOf(coloredCounter));
                    }

                    // Moving the entry to redoSteps keeps redo able to reapply it.
                    undoSteps.remove(stp);
                    redoSteps.add(stp);
                } else {
                    // A single step from a tap follows the same rules as one step of a group.
                    updateColoredImage(stp.x, stp.y, stp.prev);


                    if (stp.prev == 0) {
                        pixelPosition[stp.x * pixels + stp.y][2] = 0;
                        coloredCounter--;
                        pixelList.get(stp.x * pixels + stp.y).setColored(false);
                    } else {
                        pixelPosition[stp.x * pixels + stp.y][2] = COLORED_PIXEL;
                        if (stp.current == 0)
                            coloredCounter++;
                        pixelList.get(stp.x * pixels + stp.y).setColored(true);
                        pixelList.get(stp.x * pixels + stp.y).setRgb(stp.prev);
                    }

                    counterLabel.setText(String.valueOf(coloredCounter));

                    undoSteps.remove(stp);
                    redoSteps.add(stp);
                }


            }
        });

        // Redo mirrors undo: it pops redoSteps, applies each step's current value, and pushes the
        // entry back onto undoSteps.
        toolboxButtons.get(3).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Nothing happens once the redo stack is empty; a new tap or drag edit also
                // empties it.
                if (redoSteps.size() == 0) {
                    return;
                }
                Steps stp = redoSteps.get(redoSteps.size() - 1);

                if (stp.getClass().equals(StepsList.class)) {
                    for (Steps s : ((StepsList) stp).stepsArrayList) {
                        updateColoredImage(s.x, s.y, s.current);


                        // A current of 0 means the step erased the cell, so redo empties it and
                        // lowers the counter.
                        if (s.current == 0) {
                            pixelPosition[s.x * pixels + s.y][2] = 0;
                            coloredCounter--;
                            pixelList.get(s.x * pixels + s.y).setColored(false);
                        } else {
                            pixelPosition[s.x * pixels + s.y][2] = COLORED_PIXEL;
                            // The counter rises only if the cell was empty before the step (prev
                            // 0), that is, if redo paints an empty cell.
                            if (s.prev == 0)
                                coloredCounter++;
                            pixelList.get(s.x * pixels + s.y).setColored(true);
                            pixelList.get(s.x * pixels + s.y).setRgb(s.current);
                        }

                        counterLabel.setText(String.valueOf(coloredCounter));
                    }

                    redoSteps.remove(stp);
                    undoSteps.add(stp);
                } else {
                    updateColoredImage(stp.x, stp.y, stp.current);


                    if (stp.current == 0) {
                        pixelPosition[stp.x * pixels + stp.y][2] = 0;
                        coloredCounter--;
                        pixelList.get(stp.x * pixels + stp.y).setColored(false);
                    } else {
                        pixelPosition[stp.x * pixels + stp.y][2] = COLORED_PIXEL;
                        if (stp.prev == 0)
                            coloredCounter++;
                        pixelList.get(stp.x * pixels + stp.y).setColored(true);
                        pixelList.get(stp.x * pixels + stp.y).setRgb(stp.current);
                    }

                    counterLabel.setText(String.valueOf(coloredCounter));

                    redoSteps.remove(stp);
                    undoSteps.add(stp);
                }
            }
        });

        // Reset asks first; on confirm it deletes the saved progress and builds a fresh
        // EditorScreen.
        toolboxButtons.get(4).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //remove saved progress and go to editor screen
                final DialogPopUp dialogPopUp = new DialogPopUp(game,
                        UIatlas,
                        game.textBundle.get("editor_reset_title"),
                        game.textBundle.get("editor_reset_text"),
                        new DialogPopUp.Callback() {
                            @Override
                            public void onAction() {
                                game.backButtonAction = null;
                                // The key is removed before the new screen is built, so its
                                // constructor finds nothing to restore.
                                game.progressPrefs.remove("editor_progress");
                                game.progressPrefs.flush();
                                game.stage.clear();
                                game.stage2.clear();

                                // The new screen is set before this one is disposed; dispose on
                                // this screen frees only its own renderer, pixmap and texture.
                                game.setScreen(new EditorScreen(game));
                                dispose();
                            }

                            @Override
                            public void onCancel() {
                                game.backButtonAction = null;
                                CAMERA_TOUCHABLE = true;
                            }
                        });

                Window window = dialogPopUp.window;
                window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                game.stage.addActor(dialogPopUp.stageBackground);
                game.stage.addActor(window);
                dialogPopUp.show();
                game.sfxManager.popup();

                // Back closes the reset dialog and gives input back to the canvas.
                game.backButtonAction = new Runnable() {
                    @Override
                    public void run() {
                        dialogPopUp.close();
                        CAMERA_TOUCHABLE = true;
                        game.backButtonAction = null;
                    }
                };
                // Canvas gestures stay blocked while the reset dialog is open.
                CAMERA_TOUCHABLE = false;
            }
        });

        // The editor starts on the paint tool with the button highlighted.
        CURRENT_TOOL = 0;
        toolBox.setActiveButton(CURRENT_TOOL);

        game.stage.addActor(toolBox);
    }

    float ratio;

    /**
     * Last zoom value sent to the camera; starts at the initial camera zoom of 0.5.
     */
    float zoom = 0.5f;

    @Override
    public boolean zoom(float initialDistance, float distance) {

        // No zooming while a long-press drag is painting.
        if (LONG_PRESS) return false;
        // ZOOMING makes fling ignore the one fling that ends a pinch.
        ZOOMING = true;
        if (CAMERA_TOUCHABLE) {
            if (!scrollPane.isPanning()) {
                // The pinch's starting distance stays the same for the whole gesture, so a changed
                // value means a new pinch, and the camera's current zoom becomes the base.
                if (lastInitialDistance != initialDistance) {
                    lastInitialDistance = initialDistance;
                    totalScale = game.gameCamera.zoom;
                }
                // Example: a base zoom of 2, initial distance 200 and current distance 400 give
                // ratio 0.5 and zoom 1. Spreading the fingers lowers the zoom value, and the
                // result is clamped to [0.5, 4].
                ratio = initialDistance / distance;
                zoom = MathUtils.clamp(totalScale * ratio, 0.5f, 4f);

                game.gameCamera.setZoom(zoom);
            }
        }

        return false;
    }


    /**
     * Turns on drag painting when a long press starts inside the drawing band and canvas input is
     * enabled.
     */
    @Override
    public boolean longPress(float x, float y) {
        //a long press inside the drawing area enables drag painting
        if (CAMERA_TOUCHABLE) {
            // Screen coordinates are unprojected through the HUD camera because touchArea is in
            // HUD units, not canvas world units.
            touchVector.set(x, y, 0); //we get screen coordinates
            game.hudCamera.unproject(touchVector);
            // A long press on the palette, toolbox or top bar does not start painting.
            if (touchArea.contains(touchVector.x, touchVector.y)) {
                System.out.println("PAN!");
                if (game.userData.isVibrationEnabled()) {
                    Gdx.input.vibrate(50);
                }
                // While LONG_PRESS is set, pan stops moving the camera, zoom returns at once and
                // touchDragged paints.
                LONG_PRESS = true;
            }
        }


        return false;
    }

    boolean PANNING;

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {


        if (CAMERA_TOUCHABLE) {
            if (!scrollPane.isPanning()) {
                // The fling that ends a pinch is swallowed once, and ZOOMING is cleared.
                if (ZOOMING) {
                    ZOOMING = false;
                    return false;
                }
                // Swallows one fling after a long-press drag or zoom so releasing the finger does
                // not throw the camera.
                if (PREVENT_FLING) {
                    PREVENT_FLING = false;
                    return false;
                }


                if (!LONG_PRESS) {
                    // Both axis speeds must exceed 100; the single & evaluates both comparisons,
                    // and the result is the same as with &&.
                    if (Math.abs(velocityX) > 100 & Math.abs(velocityY) > 100) {
                        game.gameCamera.startFling(velocityX, velocityY);
                    }
                }
            }
        }
        return false;
    }

    /**
     * True from a long press inside touchArea until panStop. While set, drags paint instead of
     * panning.
     */
    boolean LONG_PRESS = false;
    /**
     * Set by panStop after a painting drag; the next fling clears it and is ignored.
     */
    private boolean PREVENT_FLING;
    /**
     * Set by zoom and cleared by the first later fling.
     */
    private boolean ZOOMING;

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        //Update camera targetPosition with deltaX and deltaY to Scroll the camera

        if (CAMERA_TOUCHABLE) {
            if (!LONG_PRESS) {

                // PANNING makes tap ignore touches while the canvas is being dragged; panStop
                // clears it.
                PANNING = true;

                //off fling
                game.gameCamera.breakFling();
                // Any running fling and clamp animation is cancelled so the finger alone moves the
                // camera.
                game.gameCamera.breakClamp();


                // A drag that started on the palette scroll pane scrolls the palette only.
                if (!scrollPane.isPanning()) {


                    // Deltas arrive in device pixels. Dividing by screenScale gives virtual units,
                    // and multiplying by zoom gives world distance at the current zoom. x is
                    // negated so the canvas follows the finger; y is not, because screen y grows
                    // downward while world y grows upward.
                    game.gameCamera.translate(-deltaX / screenScale * game.gameCamera.zoom,
                            deltaY / screenScale * game.gameCamera.zoom);
                }

            }

        }


        return false;
    }

    /**
     * CAMERA_TOUCHABLE is the common switch that popups, the import window and UI capture
     * listeners turn off to stop every canvas gesture. DISPOSED is set once by dispose.
     */
    boolean DRAGGING, DISPOSED, CAMERA_TOUCHABLE = true;

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // When canvas input is off, the gesture's flags stay as they are.
        if (!CAMERA_TOUCHABLE) {
            return false;
        }
        // relocate is called on the camera at the end of each pan.
        game.gameCamera.relocate();

        PANNING = false;
        DRAGGING = false;

        // Ending a painting drag sets PREVENT_FLING so the gesture detector's following fling does
        // not move the camera.
        if (LONG_PRESS) {
            PREVENT_FLING = true;
            LONG_PRESS = false;
            System.out.println("Pan Stop - pointer: " + pointer + ", button: " + button);
        }

        return false;
    }

    /**
     * Scratch objects reused by tap, longPress and touchDragged to avoid allocating on every
     * touch.
     */
    Vector3 touchVector = new Vector3();
    Vector2 vec = new Vector2();
    Rectangle touchRectangle = new Rectangle();

    @Override
    public boolean tap(float x, float y, int i1, int i2) {

        // The first unproject uses the HUD camera to test the UI-space drawing band.
        touchVector.set(x, y, 0);
        game.hudCamera.unproject(touchVector);

        if (!touchArea.contains(touchVector.x, touchVector.y)) {
            return false;
        }


        // Taps that are part of a pan, or that arrive while a popup blocks input, paint nothing.
        if (PANNING || !CAMERA_TOUCHABLE) {
            return false;
        }

        // The second unproject turns the same screen point into canvas world coordinates for the
        // cell search.
        touchVector.set(x, y, 0);
        game.gameCamera.unproject(touchVector);

        // Linear search over all cells for the one containing the point; the first hit is handled
        // and the loop stops.
        for (Pixel pixel : pixelList) {
            touchRectangle.set(pixel.getX(), pixel.getY(), cellSize, cellSize);
            if (touchRectangle.contains(touchVector.x, touchVector.y)) {

                // Eraser branch. The counter drops only if the cell was colored, but the outline
                // marker is reset either way.
                if (CURRENT_TOOL == 1) {
                    if (pixel.isColored()) {
                        pixel.setColored(false);
                        pixel.setRgb(0);
                        coloredCounter--;
                        counterLabel.setText(String.valueOf(coloredCounter));
                    }
                    // Setting the marker to 0 makes render draw this cell's outline again.
                    pixelPosition[pixel.getPixelX() * pixels + pixel.getPixelY()][2] = 0;
                    //add the last color to undo list, in this case nothing
                    if (coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1) != pickedRgb) {

                        // The previous texel is read before updateColoredImage overwrites it. No
                        // step is recorded when it already equals pickedRgb; with the eraser's 0,
                        // erasing an empty cell records nothing. Any new step invalidates redo
                        // history.
                        undoSteps.add(new Steps(pixel.getPixelX(), pixel.getPixelY(),
                                coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1), 0));
                        redoSteps.clear();
                    }
                    // Writes the eraser's 0 into the pixmap, making the cell transparent.
                    updateColoredImage(pixel.getPixelX(), pixel.getPixelY(), pickedRgb);


                } else {
                    // Paint branch. Only a previously empty cell raises the counter; repainting a
                    // colored cell just changes its color.
                    if (!pixel.isColored()) {
                        coloredCounter++;
                        counterLabel.setText(String.valueOf(coloredCounter));
                    }
                    pixel.setColored(true);
                    pixel.setRgb(pickedRgb);
                    // COLORED_PIXEL hides this cell's outline in render.
                    pixelPosition[pixel.getPixelX() * pixels + pixel.getPixelY()][2] = COLORED_PIXEL;


                    //add the last color to undo list
                    if (coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1) != pickedRgb) {


                        // Example: painting red over an empty cell records prev 0 and current red;
                        // undo later sees prev 0 and empties the cell.
                        undoSteps.add(new Steps(pixel.getPixelX(), pixel.getPixelY(),
                                coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1),
                                pickedRgb));
                        redoSteps.clear();
                    }
                    updateColoredImage(pixel.getPixelX(), pixel.getPixelY(), pickedRgb);
                }
                // Cells do not overlap, so handling the first match is enough.
                break;
            }
        }

        return false;
    }

    int lastVibrateX = 0, lastVibrateY = 0;

    /**
     * Paints or erases the cell under the finger while a long press is active. It uses the same
     * rules as tap but collects undo steps into stepsList.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        // Dragging out of the drawing band pauses painting without ending the long press.
        touchVector.set(x, y, 0);
        game.hudCamera.unproject(touchVector);
        if (!touchArea.contains(touchVector.x, touchVector.y)) {
            return false;
        }
        // Only the first pointer paints, so a second finger during the drag does not add cells.
        if (LONG_PRESS && pointer == 0 && CAMERA_TOUCHABLE) {

            touchVector.set(x, y, 0);
            game.gameCamera.unproject(touchVector);

            // Each drag event reaches one cell. A drag that stays inside a cell records no further
            // step because the texel already equals pickedRgb.
            for (Pixel pixel : pixelList) {
                touchRectangle.set(pixel.getX(), pixel.getY(), cellSize, cellSize);
                if (touchRectangle.contains(touchVector.x, touchVector.y)) {

                    if (CURRENT_TOOL == 1) {
                        if (pixel.isColored()) {
                            pixel.setColored(false);
                            pixel.setRgb(0);
                            coloredCounter--;
                            counterLabel.setText(String.valueOf(coloredCounter));
                        }
                        pixelPosition[pixel.getPixelX() * pixels + pixel.getPixelY()][2] = 0;
                        //add the last color to undo list, in this case nothing
                        if (coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1) != pickedRgb) {

                            // The step goes into the pending drag group, not onto undoSteps;
                            // touchUp pushes the group once the finger lifts.
                            stepsList.addStep(new Steps(pixel.getPixelX(), pixel.getPixelY(),
                                    coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1), 0));
                            // Redo history is dropped as soon as the drag changes a cell.
                            redoSteps.clear();
                        }
                        updateColoredImage(pixel.getPixelX(), pixel.getPixelY(), pickedRgb);


                    } else {
                        if (!pixel.isColored()) {
                            coloredCounter++;
                            counterLabel.setText(String.valueOf(coloredCounter));
                        }
                        pixel.setColored(true);
                        pixel.setRgb(pickedRgb);
                        pixelPosition[pixel.getPixelX() * pixels + pixel.getPixelY()][2] = COLORED_PIXEL;


                        //add the last color to undo list
                        if (coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1) != pickedRgb) {


                            // Same recording rule as tap: previous texel and new color, taken
                            // before the pixmap is written.
                            stepsList.addStep(new Steps(pixel.getPixelX(), pixel.getPixelY(),
                                    coloredPixmap.getPixel(pixel.getPixelX(), pixels - pixel.getPixelY() - 1), pickedRgb));
                            redoSteps.clear();
                        }
                        updateColoredImage(pixel.getPixelX(), pixel.getPixelY(), pickedRgb);
                    }
                    // Only one cell is affected per event, since cells do not overlap.
                    break;
                }
            }
        }


        return false;
    }

    /**
     * Runs on every touch release, including taps and pans. An empty stepsList means there was no
     * drag edit, so nothing is pushed.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        //a finished drag becomes a single undo step
        if (stepsList.stepsArrayList.size() > 0) {
            System.out.println("adding new drag undo");
            // The whole group becomes one undo entry, so one undo reverts the entire stroke.
            undoSteps.add(stepsList);
            // A fresh list is needed because the old one is now owned by undoSteps.
            stepsList = new StepsList();
        }
        // The superclass still receives the release after the drag is committed.
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Finds the bounding box of non-zero values in a pixels × pixels array indexed [x][y],
     * scanning from each side and stopping at the first hit. If the array holds no non-zero value,
     * each bound keeps its earlier value. Example: content only in columns 10 to 39 and rows 20 to
     * 44 gives left 10, right 39, top 20, bottom 44.
     */
    public void detectBounds(int[][] pixels) {
        //calculate the left bound
        calculateLeftLimit:
        for (int x = 0; x < this.pixels; x++) {
            for (int y = 0; y < this.pixels; y++) {
                // Any non-zero RGBA8888 value counts as content, including fully transparent
                // values with non-zero color bits.
                if (pixels[x][y] != 0) {
                    left = x;
                    break calculateLeftLimit;
                }
            }
        }


        //calculate the right bound
        calculateRightLimit:
        for (int x = this.pixels - 1; x >= 0; x--) {
            for (int y = 0; y < this.pixels; y++) {
                if (pixels[x][y] != 0) {
                    right = x;
                    break calculateRightLimit;
                }
            }
        }

        //calculate the top bound
        calculateTopLimit:
        for (int y = 0; y < this.pixels; y++) {
            for (int x = 0; x < this.pixels; x++) {
                if (pixels[x][y] != 0) {
                    top = y;
                    break calculateTopLimit;
                }
            }
        }


        //calculate the bottom bound
        calculateBottomLimit:
        for (int y = this.pixels - 1; y >= 0; y--) {
            // Scanning rows from the last toward the first finds the lowest row that has content.
            for (int x = this.pixels - 1; x >= 0; x--) {
                if (pixels[x][y] != 0) {
                    bottom = y;
                    break calculateBottomLimit;
                }
            }
        }
    }

    /**
     * One cell change: grid coordinates plus the RGBA8888 value before (prev) and after (current),
     * where 0 means empty. Undo applies prev and redo applies current.
     */
    private class Steps {
        int x, y, prev, current;

        public Steps() {
        }

        public Steps(int x, int y, int prev, int current) {
            this.x = x;
            this.y = y;
            this.prev = prev;
            this.current = current;
        }
    }

    /**
     * Exports the drawing as a PNG cropped to its content and centred on the smallest standard
     * square canvas that holds it. The same square size is kept in drawSize for ShareScreen.
     */
    private void generatePixmap() {
        // Output goes to local storage under imagecache/cache.png and replaces any earlier export.
        FileHandle handle = Gdx.files.local("imagecache/cache.png");
        // This local array, indexed [x][row], shadows the field pixels; the grid size is read
        // through this.pixels.
        int[][] pixels = new int[this.pixels][this.pixels];
        for (int x = 0; x < this.pixels; x++) {
            for (int y = 0; y < this.pixels; y++) {
                // Rows are read straight from the pixmap, so row 0 is the top of the image and is
                // written back at the same row below, keeping the picture upright.
                pixels[x][y] = coloredPixmap.getPixel(x, y);
            }
        }

        // Sets left, right, top and bottom, which the crop below reads.
        detectBounds(pixels);

        //pick the smallest canvas size that fits the drawing
        int rightSize = right - left + 1;
        int bottomSize = bottom - top + 1;
        // The square side is the larger of the two extents. Example: a 30-wide, 25-tall drawing
        // gives 30.
        drawSize = Math.max(rightSize, bottomSize);
        // Rounds up to the first of 16, 24, 32, 48, 64 or 96 that holds the drawing; 30 becomes
        // 32, and 96 stays 96.
        if (drawSize < 96) {
            //we don't need 96 size, can be lower
            if (drawSize < 64) {
                if (drawSize < 48) {
                    if (drawSize < 32) {
                        if (drawSize < 24) {
                            if (drawSize < 16) {
                                drawSize = 16;
                            } else {
                                drawSize = 24;
                            }
                        } else {
                            drawSize = 32;
                        }
                    } else {
                        drawSize = 48;
                    }
                } else {
                    drawSize = 64;
                }
            } else {
                drawSize = 96;
            }
        }

        // Integer halving centres the content. With 32, 30 and 25 the offsets are 1 and 3, and any
        // odd leftover unit goes to the right and bottom.
        int xOffset = (drawSize - rightSize) / 2;
        int yOffset = (drawSize - bottomSize) / 2;

        System.out.println("FINAL SIZE " + drawSize + ", offsets " + xOffset + ", " + yOffset);

        // The canvas is filled white first, so area outside the cropped content stays white.
        Pixmap pixmap = new Pixmap(drawSize, drawSize, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();

        for (int i_x = 0; i_x < rightSize; i_x++) {
            for (int i_y = 0; i_y < bottomSize; i_y++) {

                // Each cropped texel passes through core.transparentToWhite before being drawn
                // over the white fill.
                int transparentToWhite = core.transparentToWhite(pixels[left + i_x][top + i_y]);

                pixmap.drawPixel(xOffset + i_x,
                        yOffset + i_y,
                        transparentToWhite);
            }
        }

        // The temporary pixmap is freed right after the PNG is written; coloredPixmap is
        // unchanged.
        PixmapIO.writePNG(handle, pixmap);
        pixmap.dispose();
    }


    /**
     * Opens the platform gallery picker. A null path shows an error toast; a real path opens
     * CreateScreen with that file.
     */
    private void getImagePath() {
        game.galleryOpener.getGalleryImagePath(new GalleryListener() {
            @Override
            public void pathListener(final String path) {
                if (path == null) {
                    //Show a Toast cause the image could not be loaded
                    Toast toast = new Toast(game.textBundle.get("menu_errorloading"), UIatlas, Toast.SOLID);
                    game.stage.addActor(toast);
                    toast.show();
                    System.out.println("error here");
                } else {
                    // The screen change is posted to the render thread, where stages and screens
                    // can be changed.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            game.stage.clear();
                            game.stage2.clear();
                            game.setScreen(new CreateScreen(game, path));
                            dispose();
                        }
                    });
                }
            }
        });
    }

    /**
     * Autosave called from render every five seconds. It writes the same colored-cell JSON as the
     * OK and leave paths and flushes so the data survives the process ending.
     */
    private void saveProgress(){
        System.out.println("saving");
        // Cells are walked in pixelList order; only colored ones are stored.
        EditorProgress editorProgress = new EditorProgress();
        for(Pixel pixel : pixelList){
            if(pixel.isColored()){
                editorProgress.addPixel(pixel.getPixelX(), pixel.getPixelY(), pixel.getRgb());
            }
        }

        game.progressPrefs.putString("editor_progress", jsonParser.toJson(editorProgress));
        game.progressPrefs.flush();
    }

    /**
     * A drag stroke grouped as one undo entry. It extends Steps only so it can sit in the same
     * stacks, and its own x, y, prev and current stay unused.
     */
    public class StepsList extends Steps {
        /**
         * The steps are kept in the order they were drawn; undo and redo replay them in this
         * order.
         */
        public ArrayList<Steps> stepsArrayList = new ArrayList<>();

        public StepsList() {
            super();
        }

        /**
         * Appends without merging, so a cell crossed twice in one stroke gets two entries.
         */
        public void addStep(Steps step) {
            stepsArrayList.add(step);
        }
    }
}
