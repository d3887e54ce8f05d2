/*
 * Saves a finished image behind the storage permission and checks, after a grant, the file and the
 * media scan broadcast, and after refusals, how the game's answer changes. Finished.decorate
 * reaches the finished image, Phone.permit answers the permission request, and scans() reads every
 * broadcast the application sent, whose last entry names the saved file.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Finished.started;
import static com.zalmetec.pixelart.Finished.tapWhenShown;
import static com.zalmetec.pixelart.Finished.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import phone.Phone;

/** Saving a finished image to the device, behind the storage permission (request 623). */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    static List<Intent> scans() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void grantedOnceItSavesAndTellsTheMediaScannerEachTime() {
        Finished.decorate();
        tapWhenShown("topbar_ok");
        tapWhenShown("save");
        Phone.permit(true);
        until(() -> Phone.find("\"Image saved\"") != null);
        FileHandle[] saved = Gdx.files.external("PixelBook").list();
        assertEquals(1, saved.length);
        // Only the saved file's name length is fixed: 12 characters without the extension.
        assertEquals(12, saved[0].nameWithoutExtension().length());
        assertEquals(Uri.fromFile(saved[0].file()), scans().get(scans().size() - 1).getData());

        // What was granted covers what isPermissionGranted checks, so the next save asks nothing (§7.19).
        int before = scans().size();
        tapWhenShown("save");
        until(() -> scans().size() > before);
        assertEquals("no permission was asked\n", Phone.permit(true));
    }

    @Test
    public void refusedItExplainsAndAsksAgainThenPointsToTheSettings() {
        Finished.decorate();
        tapWhenShown("topbar_ok");
        tapWhenShown("save");
        Phone.permit(false);
        until(() -> Phone.find("\"Permission denied\"") != null);
        // The first refusal shows Permission denied and counts once.
        assertEquals(1, Phone.game.userData.deniedPermissionCounter);

        tapWhenShown("save");
        // After one refusal, a save first shows the reason instead of asking at once.
        until(() -> Phone.find("\"We need access to save images.\"") != null);
        Phone.back();
        until(() -> Phone.find("\"We need access to save images.\"") == null);
        // Back closes the reason popup and clears the back action it had set.
        assertNull(Phone.game.backButtonAction);
        tapWhenShown("save");
        tapWhenShown("\"OK\"");
        Phone.permit(false);
        until(() -> Phone.game.userData.deniedPermissionCounter == 2);

        tapWhenShown("save");
        // After two refusals, a save points to the settings instead of asking again.
        until(() -> Phone.find("\"Allow storage access in Settings.\"") != null);
        tapWhenShown("\"OK\"");
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.zalmetec.pixelart"), settings.getData());
        // No refused attempt wrote a file.
        assertEquals(0, Gdx.files.external("PixelBook").list().length);
    }
}
