/*
 * An image sticker the user drags and pinch-zooms on a scene2d stage. It starts 300 by 300 with a
 * centered origin, so scaling pivots on the middle. Every gesture handler returns early while
 * canMove is false.
 */
package com.zalmetec.pixelart.UI.stickers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class ImageSticker extends Image {
    public boolean isInsideBottomArea = false;
    public boolean isInsideRemoveArea = false;
    /**
     * Scale at the start of the current zoom gesture, and the initial finger distance that
     * identifies that gesture.
     */
    float lastInitialDistance, totalScale;
    float gifScale = 1f;
    public boolean canMove = true;

    public ImageSticker (Drawable drawable) {
        setDrawable(drawable);
        setSize(300, 300);
        setOrigin(Align.center);

            addListener(new ActorGestureListener() {
                @Override
                public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                    if(!canMove)return;
                    float lastDistanceX = pointer2.x - pointer1.x;
                    float lastDistanceY = pointer2.y - pointer1.y;

                }

                @Override
                public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                    if(!canMove)return;
                    // Drag deltas grow with scale but are never reduced below 1x: at scale 1.5, a
                    // 10-unit drag moves 15.
                    float aspect = Math.max(1f,getScaleX());
                    moveBy(deltaX*aspect, deltaY*aspect);
                }

                @Override
                public void zoom(InputEvent event, float initialDistance, float distance) {
                    if(!canMove)return;
                    // A changed initialDistance marks a new gesture, so the base scale is reread;
                    // with base 1, initial 100 and now 150, the ratio is 0.667 and the scale
                    // becomes 1.5.
                    if (lastInitialDistance != initialDistance) {
                        lastInitialDistance = initialDistance;
                        totalScale = getScaleX(); // detect new scale change
                    }
                    float ratio = initialDistance / distance;
                    setScale(totalScale / ratio); // calculate current object scale using ratio ...
                }
            });

    }

    @Override
    public void setScale(float scaleXY) {
        // Only requests from 1 to 2 are applied, and only while the current scale is 0.5 to 2;
        // anything else leaves scale and gifScale unchanged.
        if(getScaleX()<0.5f||scaleXY<1f)return;
        if(getScaleX()>2||scaleXY>2)return;
        if(scaleXY>=1f) {
            gifScale = scaleXY;
            super.setScale(scaleXY);
        }
        else
            gifScale = scaleXY;
    }


}
