/*
 * Imports a photo into the editor from the gallery or the camera under Robolectric. Creator.photo
 * writes a test picture, and answer() replies to the pick or capture intent with that file. The
 * import opens the create screen at 32 cells, where slide() sets the size and a flip or turn
 * button changes the picture. OK then leads to the share screen, whose saved Pixmap is checked.
 * The last test feeds unreadable, unsupported and cancelled input and checks where each one leaves
 * the player.
 */
package com.zalmetec.pixelart.creating;

import static com.zalmetec.pixelart.creating.Creator.answer;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.creating.Creator.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalmetec.pixelart.screens.CreateScreen;
import com.zalmetec.pixelart.screens.EditorScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** A pixel image made from a photo of the gallery or the camera, in 16 to 96 cells. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void openEditor() {
        Creator.signIn();
        Creator.openEditor();
    }

    /** Taps the slider's track at the given share of its width from the left. */
    static void slide(float share) {
        Phone.Item slider = Phone.find("slider_dot");
        Phone.tap(slider.x - 440 + 880 * share, slider.y);
    }

    @Test
    public void makesAFlippedPictureOfSixteenCellsFromTheGallery() throws Exception {
        File photo = Creator.photo("photo.png", 300, 200);
        tap("topbar_import");
        tap("\"From gallery\"");
        // The permission is granted before answer replies to the pick.
        Phone.permit(true);
        answer(Intent.ACTION_PICK, photo);
        until("no picture", () -> Phone.game.getScreen() instanceof CreateScreen && Phone.find("picture 32x32") != null);

        // Share 0 picks the smallest size, 16 cells, down from the opening 32.
        slide(0);
        until("not 16 cells", () -> Phone.find("picture 16x16") != null);
        tap("flipX");
        Phone.frames(10);
        tap("topbar_ok");
        until("no share screen", () -> Phone.find("\"Pintar\"") != null);
        assertNotNull(Phone.find("picture 16x16"));
        // The middle square of the photo, flipped: blue on the left, red on the right, the disc in the middle,
        // and white where the photo is transparent.
        Pixmap picture = Creator.cache();
        assertEquals(16, picture.getWidth());
        // The 300 by 200 photo gives a middle square of 200 by 200, so each of the 16 cells covers
        // about 12.5 pixels.
        assertEquals(Color.rgba8888(Color.WHITE), picture.getPixel(15, 0));
        assertEquals(Color.rgba8888(Color.BLUE), picture.getPixel(0, 4));
        assertEquals(Color.rgba8888(Color.RED), picture.getPixel(15, 15));
        assertEquals(Color.rgba8888(Color.YELLOW), picture.getPixel(8, 8));
    }

    @Test
    public void makesARotatedPictureOfNinetySixCellsFromTheCamera() throws Exception {
        tap("topbar_import");
        tap("\"From camera\"");
        // No permission step is taken for the camera.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Creator.photo("camera.jpg", 400, 300));
        until("no picture", () -> Phone.game.getScreen() instanceof CreateScreen && Phone.find("picture 32x32") != null);

        slide(1);
        until("not 96 cells", () -> Phone.find("picture 96x96") != null);
        tap("rotate_left");
        Phone.frames(10);
        tap("topbar_ok");
        until("no share screen", () -> Phone.find("\"Pintar\"") != null);
        // Turned left: the blue right side is on top.
        Pixmap picture = Creator.cache();
        assertEquals(96, picture.getWidth());
        // A JPEG does not keep its colours exact, so these pixels near the top and bottom of the
        // middle column are checked against thresholds rather than for equality.
        Color top = new Color(picture.getPixel(48, 2)), bottom = new Color(picture.getPixel(48, 93));
        assertTrue(top.toString(), top.b > 0.8f && top.r < 0.2f);
        assertTrue(bottom.toString(), bottom.r > 0.8f && bottom.b < 0.2f);
    }

    @Test
    public void tellsOfAPhotoThatCannotBeReadOrOfAnotherKind() throws Exception {
        // photo() writes photo.gif, which is used later, and gives the folder that the PNG named
        // file of plain text goes into.
        File broken = new File(Creator.photo("photo.gif", 30, 20).getParentFile(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        tap("topbar_import");
        tap("\"From gallery\"");
        Phone.permit(true);
        answer(Intent.ACTION_PICK, broken);
        // Unreadable data sends the player back to the main screen with the message.
        until("no message", () -> Phone.game.getScreen() instanceof MainScreen && Phone.find("\"Error loading\"") != null);

        Creator.openEditor();
        tap("topbar_import");
        tap("\"From gallery\"");
        // There is no permit call this time; a GIF shows the message but keeps the player in the
        // editor.
        answer(Intent.ACTION_PICK, new File(broken.getParentFile(), "photo.gif"));
        until("no message", () -> Phone.find("\"Error loading\"") != null);
        assertTrue(Phone.game.getScreen() instanceof EditorScreen);

        // A cancelled camera leaves the choice open.
        tap("\"From camera\"");
        answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertTrue(Phone.game.getScreen() instanceof EditorScreen);
        assertNotNull(Phone.find("\"From gallery\""));
    }
}
