/*
 * Shows a drawable at a fixed 200 by 200 with a centered origin, so scaling pivots on its middle.
 */
package com.zalmetec.pixelart.UI.stickers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class StickerThumbnail extends Image {

    public StickerThumbnail (Drawable drawable) {
        setDrawable(drawable);
        setSize(200, 200);
        setOrigin(Align.center);
    }


}
