/*
 * Drives one decorating session end to end. Finished.decorate reaches the customizer, then the
 * test adds two stickers, drags, pinches and bins them, and types coloured text. The helpers
 * shown, stickers and settle poll the stage each frame. settle must run before positions are read,
 * since snap-back and removal are animated actions.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Finished.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmetec.pixelart.UI.stickers.ImageSticker;
import com.zalmetec.pixelart.UI.stickers.StickerThumbnail;
import com.zalmetec.pixelart.screens.MainScreen;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Stickers and text on a finished image. */
@RunWith(RobolectricTestRunner.class)
public class DecorateTest {

    /**
     * Lists the visible items whose actor has the given type, in the order Phone.items gives them.
     */
    static List<Phone.Item> shown(Class<?> type) {
        return Phone.items().stream().filter(item -> type.isInstance(item.actor)).collect(Collectors.toList());
    }

    /**
     * Counts ImageSticker children of the stage root whether shown or not, unlike shown, which
     * needs them visible.
     */
    static int stickers() {
        int count = 0;
        for (Actor actor : Phone.game.stage.getActors()) if (actor instanceof ImageSticker) count++;
        return count;
    }

    static void settle(Actor actor) {
        until(() -> !actor.hasActions());
    }

    @Test
    public void stickersMoveScaleSnapBackAndGoToTheBin_textIsTypedColouredAndCapped() {
        Finished.decorate();
        for (int i = 0; i < 2; i++) {
            Phone.Item thumbnail = shown(StickerThumbnail.class).get(i);
            int before = stickers();
            // tapped always returns false, so the thumbnail is tapped every frame until one more
            // sticker is on the stage.
            until(() -> stickers() > before || Finished.tapped(thumbnail));
        }
        until(() -> shown(ImageSticker.class).size() == 2);
        List<Phone.Item> stickers = shown(ImageSticker.class);
        settle(stickers.get(1).actor);

        // The second drag ends outside the frame, so the sticker must settle back to a y between
        // 200 and 700 while keeping x at 300.
        Phone.drag(540, 960, 300, 700);
        Phone.drag(300, 700, 300, 60);
        settle(stickers.get(1).actor);
        Phone.Item moved = Phone.items().stream().filter(item -> item.actor == stickers.get(1).actor).findFirst().get();
        assertEquals(300, moved.x);
        assertTrue("snapped back into the frame: " + moved.y, moved.y > 200 && moved.y < 700);

        Actor other = stickers.get(0).actor;
        // A pinch spreading 100 to 200 doubles the scale. Spreading 120 to 480, four times more,
        // is expected to leave it at 2, and closing 200 to 100 halves it back to 1.
        Phone.pinch(540, 960, 100, 200);
        assertEquals(2f, other.getScaleX(), 0.01f);
        Phone.pinch(540, 960, 120, 480);
        assertEquals(2f, other.getScaleX(), 0.01f);
        Phone.pinch(540, 960, 200, 100);
        assertEquals(1f, other.getScaleX(), 0.01f);
        // Dragging to y 1880, the bin, removes the sticker once its action ends.
        Phone.drag(540, 960, 540, 1880);
        settle(other);
        assertEquals(1, shown(ImageSticker.class).size());

        Finished.tapWhenShown("\"Text\"");
        Finished.tapWhenShown("color (e91e63ff)");
        Finished.tapWhenShown("\"PixelBook\"");
        long samples = Phone.items().stream().filter(item -> item.text.equals("\"PixelBook\"")).count();
        // The first delete clears the sample text, so one fewer PixelBook label shows.
        Phone.key(KeyEvent.KEYCODE_DEL);
        assertEquals(samples - 1, Phone.items().stream().filter(item -> item.text.equals("\"PixelBook\"")).count());
        Phone.type("Hi!");
        Label text = (Label) Phone.find("\"Hi!\"").actor;
        Phone.key(KeyEvent.KEYCODE_DEL);
        // The typed line is cut at 49 characters: "Hi" plus the sentence up to "forty-n".
        Phone.type(" there, this line runs on well past the forty-nine characters");
        assertEquals("Hi there, this line runs on well past the forty-n", text.getText().toString());
        Finished.tapWhenShown("color_ok");
        until(() -> Phone.find("color_ok") == null);
        assertEquals(Color.valueOf("#e91e63"), text.getStyle().fontColor);
        Phone.Item typed = Phone.find("\"Hi there");
        Phone.drag(typed.x, typed.y, typed.x, typed.y + 300);
        assertEquals(typed.y + 300, Phone.find("\"Hi there").y);

        Finished.tapWhenShown("topbar_back");
        until(() -> Phone.game.getScreen() instanceof MainScreen);
        // Leaving without sharing counts the image once.
        assertEquals(1, Phone.game.userData.coloredImagesWithoutShareCounter);
    }
}
