/*
 * Plays a coin-fly effect. The top bar count is updated at once, then up to ten coin images fly in
 * a staggered sequence from one point to another on the stage, and the last coin's arrival calls
 * the callback.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.Callback;

public class CoinsAnimation {

    private Callback callback;

    public CoinsAnimation(PixelArtGame game, int earnedCoins, Vector2 from, Vector2 to, Drawable coinImage) {
        game.topBar.updateCoins(earnedCoins);
        final int total = Math.min(earnedCoins, 10);
        // The step is 1/total capped at 0.15 seconds: 3 coins give 0.15 and 10 coins give 0.1.
        // With zero or negative coins no image is created and the callback never runs.
        float delaySteps = Math.min(1f / total, .15f);
        for(int i = 0; i < total; i++){
            Image coin = new Image(coinImage);
            coin.setPosition(from.x, from.y);
            coin.getColor().a = 0f;
            final int currentCoinCount = i;
            coin.addAction(Actions.sequence(
                    Actions.delay(delaySteps * (i)),
                    Actions.parallel(Actions.sequence(Actions.delay(.4f), Actions.fadeOut(.2f)), Actions.fadeIn(.2f), Actions.moveTo(to.x, to.y, .5f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last coin fires the callback, so setCallback must be called
                            // before that coin's actions run.
                            if(currentCoinCount == (total-1))
                                callback.onFinished();
                        }
                    }),
                    Actions.removeActor()));
            game.stage.addActor(coin);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
