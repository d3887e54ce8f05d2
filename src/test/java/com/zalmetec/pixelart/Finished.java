package com.zalmetec.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmetec.pixelart.screens.CustomizerScreen;
import com.zalmetec.pixelart.screens.FinishedScreen;
import com.zalmetec.pixelart.screens.GameScreen;
import java.util.function.BooleanSupplier;
import phone.Phone;

/** The way to a finished image: a 2x2 red and blue picture behind a feed card, coloured as a player does. */
final class Finished {

    /** Runs frames until the condition holds, for at most 20 s. */
    static void until(BooleanSupplier done) {
        Phone.until("waited in vain", 2000, done);
    }

    /** Taps what shows the words once it stands still and nothing covers it. */
    static void tapWhenShown(String words) {
        until(() -> ready(Phone.find(words)));
        Phone.tapOn(words);
    }

    static boolean ready(Phone.Item item) {
        if (item == null) return false;
        for (Actor actor = item.actor; actor != null; actor = actor.getParent()) if (actor.hasActions()) return false;
        Vector2 at = item.actor.getStage().screenToStageCoordinates(new Vector2(item.x, item.y));
        Actor hit = item.actor.getStage().hit(at.x, at.y, true);
        return hit != null && hit.isDescendantOf(item.actor);
    }

    /** Taps what shows the words, if anything does; false all the same, for until(). */
    static boolean tapped(String words) {
        if (Phone.find(words) != null) Phone.tapOn(words);
        return false;
    }

    static boolean tapped(Phone.Item item) {
        Phone.tap(item.x, item.y);
        return false;
    }

    /** Taps the four cells of the picture being coloured, while it shows; false all the same. */
    static boolean tappedCells() {
        for (int cell = 0; cell < 4 && Phone.find("picture 2x2") != null; cell++) {
            Actor shown = Phone.find("picture 2x2").actor;
            Vector2 at = shown.localToStageCoordinates(new Vector2((cell % 2 + 0.5f) * shown.getWidth() / 2, (cell / 2 + 0.5f) * shown.getHeight() / 2));
            shown.getStage().stageToScreenCoordinates(at);
            Phone.tap(at.x, at.y);
        }
        return false;
    }

    /** The next activity the game starts, past the system's permission dialogs and the Play Games sign-in of the launch. */
    static Intent started() {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(Phone.launcher).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent[0].getAction())
                && !"com.google.android.gms.games.SIGN_IN".equals(intent[0].getAction()));
        return intent[0];
    }

    /** Starts the phone, colours the picture and goes on to decorate it. */
    static void decorate() {
        Phone.start();
        Pixmap picture = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
        picture.setColor(Color.RED);
        picture.fill();
        picture.setColor(Color.BLUE);
        picture.drawLine(0, 1, 1, 1);
        PixmapIO.writePNG(Gdx.files.local("imagecache/square.png"), picture);
        Steps.answerConsent("\"Yes\"");
        until(() -> Phone.game.getScreen() instanceof GameScreen || tapped("picture 16x16"));
        Steps.waitFor("tutorial_right", true);
        Steps.tutorial();
        until(() -> Phone.find("color (ff0000ff) checked") != null || tapped("color (ff0000ff)"));
        until(() -> Phone.game.getScreen() instanceof FinishedScreen || tappedCells());
        tapWhenShown("topbar_next");
        until(() -> Phone.game.getScreen() instanceof CustomizerScreen);
        Steps.waitFor("tutorial_right", true);
        Steps.tutorial();
    }
}
