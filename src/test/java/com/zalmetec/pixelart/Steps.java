package com.zalmetec.pixelart;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import java.util.function.BooleanSupplier;
import phone.Phone;

/** Steps that the tests of settings, popups and the tutorial share. */
final class Steps {

    /** Runs frames until the condition holds; fails after about 300 frames. */
    static void until(BooleanSupplier condition, String what) {
        Phone.until("never " + what, 300, condition);
    }

    /** Runs frames until something shows the words, or with shown false until nothing does. */
    static void waitFor(String words, boolean shown) {
        until(() -> (Phone.find(words) != null) == shown, (shown ? "shows " : "hides ") + words);
    }

    /** Taps what shows the words, once it shows and stands still. */
    static void tap(String words) {
        until(() -> {
            Phone.Item before = Phone.find(words);
            if (before == null) return false;
            Phone.frame();
            Phone.Item after = Phone.find(words);
            return after != null && after.x == before.x && after.y == before.y;
        }, "shows " + words + " standing still");
        Phone.tapOn(words);
    }

    /** Answers the ads consent popup of a first start and closes it. */
    static void answerConsent(String answer) {
        tap(answer);
        tap("\"OK\"");
        settle();
    }

    /** Runs frames until no window on the stage is modal (consent, rating, tutorial) or still fading in or out. */
    static void settle() {
        until(() -> {
            for (Actor actor : Phone.game.stage.getActors()) {
                if (actor instanceof Window && (((Window) actor).isModal() || actor.hasActions())) return false;
            }
            return true;
        }, "settles");
    }

    /** Runs frames until the game has written what it flagged for saving. */
    static void saved() {
        until(() -> !Phone.game.REQUEST_SAVE_USERDATA, "saved");
    }
}
