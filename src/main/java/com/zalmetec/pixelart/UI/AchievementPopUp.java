/*
 * Shows a timed achievement banner. The outer table hosts one PopUp at a time, and showPopUp
 * builds a fresh PopUp from the given texts and level icon. The PopUp fades in, then hides itself
 * after four seconds or on a tap. Hiding removes the outer table from its parent and calls back,
 * so the outer table also turns invisible.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.utils.Params;

public class AchievementPopUp extends Table {

    PopUp popUp;
    private Skin atlas;
    /**
     * A PopUp at the intermediate level is built here only to size this table: full 1080 width,
     * plus the PopUp's packed height and vertical position.
     */
    public AchievementPopUp(PixelArtGame game, Skin skin){
        atlas = skin;
        popUp = new PopUp("", "", "intermediate", skin);
        setSize(1080f, popUp.getHeight());
        setPosition(0, popUp.getY());
    }

    /**
     * Each call clears the previous PopUp and shows a new one; when that one finishes, closePopUp
     * hides this table.
     */
    public void showPopUp(String text1, String text2, String popupLevel) {
        popUp = new PopUp(text1, text2, popupLevel, atlas);
        popUp.setZIndex(Integer.MAX_VALUE);
        clear();
        add(popUp);
        popUp.show(new Callback() {
            @Override
            public void onFinished() {
                closePopUp();
            }
        });

        setVisible(true);
    }
    public void closePopUp(){
        setVisible(false);
    }

    public class PopUp extends Table{

        private Callback callback;

        /**
         * The two labels and the icon stack are added to one row, left to right, and both labels
         * get the wider label's width so they match.
         */
        public PopUp(String text1, String text2, String popupLevel, Skin skin){

            background(skin.getDrawable("achievement_popup"));

            // creating top label
            Label topMessageLabel = new Label(text1, skin.get("semibold_25_dark", Label.LabelStyle.class));
            topMessageLabel.setAlignment(Align.center);

            Label bottomMessageLabel = new Label(text2, skin.get("semibold_25_dark", Label.LabelStyle.class));
            bottomMessageLabel.setAlignment(Align.center);

            // get bigest width
            float w = Math.max(topMessageLabel.getWidth(), bottomMessageLabel.getWidth());

            // creating icon image
            Image achievementImageBackground = new Image(skin.getDrawable("achievement_popup_icon"));
            Image achievementImage = new Image(skin.getDrawable("achievement_" + popupLevel));
            achievementImage.setScaling(Scaling.fit);
            achievementImage.setOrigin(Align.center);
            achievementImage.setScale(0.5f);
            // The icon snaps to 0.3 scale, then grows to 0.55 over 0.3 seconds with a swing-out
            // overshoot.
            achievementImage.addAction(Actions.sequence(Actions.scaleTo(0.3f, 0.3f), Actions.scaleTo(0.55f,0.55f, 0.3f, Interpolation.swingOut)));

            Stack imageContainer = new Stack();
            imageContainer.add(achievementImageBackground);
            imageContainer.add(achievementImage);

            add(topMessageLabel).width(w).padTop(8).center();
            add(imageContainer).center();
            add(bottomMessageLabel).width(w).padTop(8).center();

            // Starts fully transparent, so it only becomes visible through the fadeIn in show.
            addAction(Actions.alpha(0f));

            pack();

            // Centred on x = 540, half of 1080: a PopUp 400 wide sits at x = 340, 250 units below
            // SCREEN_HEIGHT.
            setPosition(540f-getWidth()/2f, Params.SCREEN_HEIGHT - 250);
        }

        /**
         * The callback must be stored here before hide runs, because hide calls it
         * unconditionally. Whichever comes first, the four-second timer or a tap, triggers hide.
         */
        public void show(final Callback callback){
            this.callback = callback;
            addAction(Actions.sequence(Actions.fadeIn(.3f),
                    Actions.delay(4f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    })));

            addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });
        }

        public void hide(){
            // Clearing actions cancels the pending timed hide and clearing listeners blocks
            // further taps, so the fade-out and callback run once per show.
            clearActions();
            clearListeners();
            addAction(Actions.sequence(Actions.fadeOut(.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(getParent() != null)
                                getParent().removeActor(AchievementPopUp.this);
                            callback.onFinished();
                        }
                    }))
            );
        }
    }



}
