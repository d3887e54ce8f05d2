package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.Gdx;

/**
 * Layout sizes in virtual units: the world is 1080 wide and its height follows the screen aspect.
 * They are read from Gdx.graphics when the class is first used, which is after
 * PixelArtGame.create.
 */
public class Params {

    /**
     * The world height, worked out as in PixelArtGame.create: 720x1280 gives 1920.
     */
    public static final int SCREEN_HEIGHT = Math.round(1080 * ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth()));

    /**
     * The band between the 165-tall navigation bar and the 140-tall top bar.
     */
    public static final int NAVCONTAINER_HEIGHT = SCREEN_HEIGHT - 140 - 165;

    /**
     * MainScreen's placeholder starts at y = 145 and reaches the top bar.
     */
    public static final int PLACEHOLDER_HEIGHT = NAVCONTAINER_HEIGHT + 20;

    /**
     * The bottom strip kept for the banner: 50 dp in screen pixels, then in virtual units.
     */
    public static final int ADS_HEIGHT = Math.round(50 * Gdx.graphics.getDensity() * 1080f / Gdx.graphics.getWidth());
}
