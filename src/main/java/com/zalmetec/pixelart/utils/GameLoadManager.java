package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.screens.GameScreen;
import com.zalmetec.pixelart.views.LoadingView;

import java.util.ArrayList;

/**
 * Opens an image for coloring. The constructor does all the work on the render thread: it reads
 * cacheFolder + file + ".png", builds the grid and the palette and sets a new GameScreen at once,
 * so Back reaches that screen while it caches the cell numbers. The progress LoadingView shows
 * only if that caching takes longer than 500 ms.
 */
public class GameLoadManager {
    private PixelArtGame game;
    private GameScreen gameScreen;
    /**
     * Set on the render thread and read by the caching thread.
     */
    private volatile LoadingView loadingView;

    public GameLoadManager(final PixelArtGame game, ImageInfo imageInfo, String cacheFolder) {
        this.game = game;
        // Touch stays locked until the loading view appears or GameScreen.addToStage runs.
        game.lockTouch(true);

        Pixmap pixmap;
        try {
            pixmap = new Pixmap(Gdx.files.local(cacheFolder + imageInfo.getFile() + ".png"));
        } catch (Exception e) {
            System.out.println("EXCEPTION HERE! " + e);
            game.lockTouch(false);
            // As CreateScreen: the toast is shown over the main screen.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Skin atlas = game.assetManager.get("atlas/ui.json", Skin.class);
                    Toast toast = new Toast(game.textBundle.get("menu_errorloading"), atlas, Toast.SOLID);
                    toast.show();
                    game.stage.clear();
                    game.setScreen(game.mainScreen);
                    game.stage.addActor(toast);
                }
            });
            return;
        }

        // The image is square, one cell per pixel. Indexed [x][y] with y top-down, as Layer
        // reads it. Transparent pixels become white, which Layer takes as background.
        int pixels = pixmap.getWidth();
        GameCore core = new GameCore();
        int[][] array = new int[pixels][pixels];
        ArrayList<Integer> palette = new ArrayList<>();
        for (int x = 0; x < pixels; x++) {
            for (int y = 0; y < pixels; y++) {
                int color = core.transparentToWhite(pixmap.getPixel(x, y));
                array[x][y] = color;
                // Every opaque color must be in the palette, numbered in the order first seen.
                if (!core.isTransparentPixel(color) && !palette.contains(color))
                    palette.add(color);
            }
        }
        pixmap.dispose();
        // GameScreen takes pixels as the grid side, while the cards keep a pixel count there.
        imageInfo.setPixels(pixels);

        // The callbacks come from GameScreen's caching thread, so their work is posted.
        gameScreen = new GameScreen(game, array, palette, imageInfo, new Callback() {
            @Override
            public void showLoadingScreen() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView();
                    }
                });
            }

            @Override
            public void onProgressUpdated(final float progress) {
                if (loadingView == null) return;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.updateProgress(progress);
                    }
                });
            }

            @Override
            public void onFinished() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // addToStage clears game.stage, which also removes the loading view,
                        // and unlocks touch.
                        gameScreen.addToStage();
                    }
                });
            }
        });
        game.setScreen(gameScreen);
    }

    /**
     * The view unlocks touch as its close button fades in. Closing it leaves the screen the way
     * Back does.
     */
    private void showLoadingView() {
        loadingView = new LoadingView(game, game.assetManager.get("atlas/ui.json", Skin.class), true);
        loadingView.close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.backButtonPressed();
                loadingView.close();
            }
        });
        game.stage.addActor(loadingView.getWindow());
        loadingView.show();
    }
}
