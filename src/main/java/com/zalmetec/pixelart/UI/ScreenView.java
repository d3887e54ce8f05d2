package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Base view class that provides refresh methods to update its data.
 * */

public class ScreenView extends Table {

    /**
     * Both overloads do nothing here; subclasses override the one they need.
     */
    public void refresh(){  /* default refresh action  */ }

    public void refresh(boolean isLogged){ /* default refresh action */ }
}
