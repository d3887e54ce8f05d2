package com.zalmetec.pixelart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;

/**
 * Base class of every screen. PixelArtGame forwards gestures, raw input and keys to the current
 * screen through these hooks and ignores what they return, so the defaults do nothing and return
 * false.
 */
public abstract class PixelArtScreen extends ScreenAdapter {

    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    public boolean longPress(float x, float y) {
        return false;
    }

    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean scroll(int amount) {
        return false;
    }

    /**
     * Typed characters and the Delete key reach only a CustomizerScreen.
     */
    public void keyTyped(char character) {
    }

    public void keyBack() {
    }

    /**
     * Back and Escape, also while touch is locked. By default a popup's own back action runs, as
     * on MainScreen.
     */
    public void backButtonPressed() {
        Runnable action = ((PixelArtGame) Gdx.app.getApplicationListener()).backButtonAction;
        if (action != null) Gdx.app.postRunnable(action);
    }
}
