/*
 * A text sticker built as a table wrapping one black label. The main constructor sizes it 540 by
 * 150 for moving and scaling; the other only wraps the label. setEditMode and setStickerMode each
 * replace all listeners, switching between tap-to-open-keyboard and gesture dragging, and zooming
 * passes through the clamped setScale.
 */
package com.zalmetec.pixelart.UI.stickers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class TextSticker extends Table {
    public boolean isInsideBottomArea = false;
    public boolean isInsideRemoveArea = false;
    Label.LabelStyle style;
    float lastInitialDistance, totalScale;
    BitmapFont font;
    public boolean canMove=true;
    Label label;

    public TextSticker(BitmapFont font,String text)
    {
        style = new Label.LabelStyle();
        this.font = font;
        style.font = font;
        style.fontColor = Color.BLACK;
        label = new Label(text, style);
        label.setWrap(true);
        label.setAlignment(Align.center);
        setWidth(540);
        setHeight(150);
        // The label wraps within 460 units (the 540 width minus 80), with 50 units of padding
        // above and below.
        add(label).width(getWidth()-80f).padTop(50f).padBottom(50f).expand().center();
        // Groups draw without their scale or rotation unless transform is on, so zooming would not
        // show without this.
        setTransform(true);
        setOrigin(Align.center);
    }


    public TextSticker(BitmapFont font,String text,boolean isLabel)
    {
        style = new Label.LabelStyle();
        this.font = font;
        style.font = font;
        style.fontColor = Color.BLACK;
        label = new Label(text, style);
        label.setAlignment(Align.center);
        add(label);
    }

    public Label getLabel()
    {
        return label;
    }

    public Label.LabelStyle getStyle()
    {
        return style;
    }

    public void setEditMode()
    {
        // Changes the font colour on the style object the label was built with; clearing listeners
        // also stops dragging while editing.
        style.fontColor = Color.WHITE;
        clearListeners();
        addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.input.setOnscreenKeyboardVisible(true);
            }
        });
    }

    public void setStickerMode()
    {
        clear();
        // clear() drops the old cell, so the label is re-added at its current width, without
        // expand.
        add(label).width(label.getWidth()).padTop(50f).padBottom(50f).center();
        clearListeners();
        addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Drag deltas are multiplied by the plain scale with no lower bound: at scale 2, a
                // 5-unit drag moves 10.
                moveBy(deltaX*getScaleX(), deltaY*getScaleX());
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                // A changed initialDistance marks a new pinch, so the base scale is reread before
                // dividing by the distance ratio.
                if (lastInitialDistance != initialDistance) {
                    lastInitialDistance = initialDistance;
                    totalScale = getScaleX(); // detect new scale change
                }
                float ratio = initialDistance / distance;
                System.out.println("setting this scale! "+ratio+", last: "+totalScale);
                setScale(totalScale / ratio); // calculate current object scale using ratio ...
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
    }

    @Override
    public void setScale(float scaleXY) {
        // Scale changes only when both the current and the requested scale lie between 0.5 and 3.
        if(getScaleX()<0.5f||scaleXY<0.5f)return;
        if(getScaleX()>3||scaleXY>3)return;
        if(scaleXY>0.5f||scaleXY<5)
        {
            super.setScale(scaleXY);
        }
    }

}
