/*
 * Draws a "finished" picture that fades and grows in, then pulses, with three decorative stars on
 * each side that slide in and twinkle. The six stars are not children of the table: they are kept
 * in imageList, placed in layout relative to the panel's own bounds, and moved and drawn by hand
 * in act and draw. All parts start fully transparent, so nothing shows until showLabel and
 * showStars are called. Stars 1 to 3 sit to the left and 4 to 6 to the right.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class FinishedGamePanel extends Table {

    private Image finishedImage;
    /**
     * Star images built from the "a" drawables; they go on the left side.
     */
    private Image star1, star2, star3;
    /**
     * Star images built from the plain drawables; they go on the right side.
     */
    private Image star4, star5, star6;

    /**
     * Holds the six stars in order: list positions 0 to 2 are left stars, 3 to 5 are right stars,
     * and showStars reaches them by index.
     */
    private ArrayList<Image> imageList = new ArrayList<>();


    public FinishedGamePanel(Skin atlas, String finishedImageName) {
        finishedImage = new Image(atlas.getDrawable(finishedImageName));

        star1 = new Image(atlas.getDrawable("star1a"));
        star1.getColor().a = 0f;
        imageList.add(star1);

        star2 = new Image(atlas.getDrawable("star2a"));
        star2.getColor().a = 0f;
        imageList.add(star2);

        star3 = new Image(atlas.getDrawable("star3a"));
        star3.getColor().a = 0f;
        imageList.add(star3);

        star4 = new Image(atlas.getDrawable("star1"));
        star4.getColor().a = 0f;
        imageList.add(star4);

        star5 = new Image(atlas.getDrawable("star2"));
        star5.getColor().a = 0f;
        imageList.add(star5);

        star6 = new Image(atlas.getDrawable("star3"));
        star6.getColor().a = 0f;
        imageList.add(star6);

        // The cell takes the image's full unscaled size, so the 0.7 scale set below shrinks only
        // the drawing and not the layout.
        add(finishedImage).size(finishedImage.getWidth(), finishedImage.getHeight());

        // Starts invisible and at 0.7 scale so showLabel can fade it in and grow it from there.
        finishedImage.getColor().a = 0f;
        finishedImage.setScale(0.7f);
        // Turns on transform for the panel so any scale or rotation set on it is applied when its
        // children are drawn.
        setTransform(true);
    }

    @Override
    public void layout() {
        // Stars are placed after the table's own layout, because their positions depend on the
        // panel's final x, y and width.
        super.layout();

        // Coordinates are in the parent's space, which matches how draw paints the stars before
        // the panel's own transform is applied; left stars sit 45 to 105 units left of the panel's
        // x.
        star1.setPosition(getX() - 105, getY() + 70);
        // A centered origin makes the scale pulse in showStars shrink toward the star's middle.
        star1.setOrigin(Align.center);

        star2.setPosition(getX() - 45, getY() + 65);
        star2.setOrigin(Align.center);

        star3.setPosition(getX() - 48, getY() + 25);
        star3.setOrigin(Align.center);

        // Right stars are placed from the panel's right edge, 10 to 60 units beyond it.
        star4.setPosition(getX() + getWidth() + 60, getY() + 70);
        star4.setOrigin(Align.center);

        star5.setPosition(getX() + getWidth() + 10, getY() + 65);
        star5.setOrigin(Align.center);

        star6.setPosition(getX() + getWidth() + 30, getY() + 25);
        star6.setOrigin(Align.center);
    }

    /**
     * Fades the image in over 0.4s while it grows from 0.7 to 1.1 over 0.7s, then keeps cycling
     * between 0.95 and 1.1 with one second for each half.
     */
    public void showLabel() {
        // The origin is set here, after layout has sized the image, so scaling stays centered.
        finishedImage.setOrigin(Align.center);
        finishedImage.addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.fadeIn(0.4f),
                                Actions.scaleTo(1.1f, 1.1f, 0.7f, Interpolation.pow2Out)
                        ),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.scaleTo(0.95f, 0.95f, 1f, Interpolation.pow2),
                                        Actions.scaleTo(1.1f, 1.1f, 1f, Interpolation.pow2)
                                )
                        )
                )
        );
    }

    /**
     * Each star waits 0.3s, jumps 100 units sideways and 50 down at once, then slides back to its
     * layout place in 0.3s while fading in over 0.2s. After that it loops forever between alpha
     * 0.6 and 1 and between scale 0.7 and 1.
     */
    public void showStars() {
        // Timings differ per star so the loops drift apart; star 0 takes 0.8s per alpha cycle and
        // 0.8s per scale cycle, star 1 takes 0.6s and 0.7s.
        imageList.get(0).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(100, -50),
                        Actions.parallel(
                                Actions.moveBy(-100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.4f),
                                                Actions.alpha(1f, 0.4f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.5f),
                                                Actions.scaleTo(1f, 1f, 0.3f)
                                        )
                                )
                        )
                )
        );

        imageList.get(1).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(100, -50),
                        Actions.parallel(
                                Actions.moveBy(-100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.2f),
                                                Actions.alpha(1f, 0.4f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.4f),
                                                Actions.scaleTo(1f, 1f, 0.3f)
                                        )
                                )
                        )
                )
        );

        imageList.get(2).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(100, -50),
                        Actions.parallel(
                                Actions.moveBy(-100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.5f),
                                                Actions.alpha(1f, 0.3f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.3f),
                                                Actions.scaleTo(1f, 1f, 0.4f)
                                        )
                                )
                        )
                )
        );

        // Right stars start offset by -100 instead of +100, so both groups slide outward from the
        // panel's side into place.
        imageList.get(3).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(-100, -50),
                        Actions.parallel(
                                Actions.moveBy(100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.4f),
                                                Actions.alpha(1f, 0.4f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.5f),
                                                Actions.scaleTo(1f, 1f, 0.3f)
                                        )
                                )
                        )
                )
        );

        imageList.get(4).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(-100, -50),
                        Actions.parallel(
                                Actions.moveBy(100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.3f),
                                                Actions.alpha(1f, 0.3f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.6f),
                                                Actions.scaleTo(1f, 1f, 0.5f)
                                        )
                                )
                        )
                )
        );

        imageList.get(5).addAction(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveBy(-100, -50),
                        Actions.parallel(
                                Actions.moveBy(100, 50, 0.3f, Interpolation.pow3Out),
                                Actions.fadeIn(0.2f)
                        ),
                        Actions.parallel(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0.6f, 0.6f),
                                                Actions.alpha(1f, 0.5f)
                                        )
                                ),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.scaleTo(0.7f, 0.7f, 0.3f),
                                                Actions.scaleTo(1f, 1f, 0.5f)
                                        )
                                )
                        )
                )
        );
    }

    /**
     * The stars are not children, so their actions run only because this override calls act on
     * each of them.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        for (Image image : imageList) {
            image.act(delta);
        }
    }

    /**
     * Stars are drawn before super.draw, so the finished image is painted over them where they
     * overlap.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (Image image : imageList) {
            image.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }
}
