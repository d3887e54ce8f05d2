/*
 * Checks editing my profile's name, bio and website, opening the website, and changing the photo
 * from Google or from the gallery, using ProfileSteps to drive the screen. shows() needs an item
 * whose text matches exactly, pick answers the gallery picker with a file once Robolectric's
 * shadow activity holds an ACTION_PICK request, and typeInto taps a field before typing. Photo
 * changes are checked against the local profile_photo.png and the copy in Firebase Storage.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.ProfileSteps.gone;
import static com.zalmetec.pixelart.ProfileSteps.logIn;
import static com.zalmetec.pixelart.ProfileSteps.settle;
import static com.zalmetec.pixelart.ProfileSteps.startOnProfile;
import static com.zalmetec.pixelart.ProfileSteps.tapOn;
import static com.zalmetec.pixelart.ProfileSteps.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.badlogic.gdx.Gdx;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import phone.Phone;

/** Editing my profile, changing its photo, and opening its website. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Needs an item whose text equals the given text exactly.
     */
    static boolean shows(String text) {
        return Phone.items().stream().anyMatch(item -> item.text.equals(text));
    }

    /** Answers the gallery picker with the file, once it has opened. */
    static void pick(File file) {
        // Answering only once an ACTION_PICK request is pending makes sure the file goes to the
        // picker and not to some other started activity.
        until(() -> {
            ShadowActivity.IntentForResult next = Shadows.shadowOf(Phone.launcher).peekNextStartedActivityForResult();
            return next != null && Intent.ACTION_PICK.equals(next.intent.getAction());
        });
        Phone.answer(file);
    }

    static void typeInto(String field, String text) {
        tapOn(field);
        Phone.type(text);
    }

    @Test
    public void editsNameBioAndWebsiteAndOpensTheWebsite() {
        startOnProfile();
        logIn();
        // This account has no photo, so there is no local profile photo to show after OK.
        tapOn("\"Edit\"");
        typeInto("[Player]", " Ann{Lee}");
        typeInto("[]", "I draw {cats}, dogs");
        typeInto("[]", "https://ann.example");
        tapOn("topbar_ok");
        gone("\"Log out\"");

        assertTrue(Phone.screen(), Phone.find("\"Player AnnLee\"") != null && Phone.find("\"I draw cats dogs\"") != null);
        until(() -> Phone.game.userPrefs.getString("user_data").contains("Player AnnLee"));
        Phone.started();
        tapOn("\"ann.example\"");
        assertEquals("started android.intent.action.VIEW package=null type=null data=http://ann.example\n", Phone.started());

        // A name left blank once its forbidden characters go keeps the name before.
        tapOn("\"Edit\"");
        // After these taps the typed text replaces the whole name, as the field holding only {,}
        // shows.
        tapOn("[Player AnnLee]");
        settle();
        Phone.tapOn("[Player AnnLee]");
        Phone.tapOn("[Player AnnLee]");
        Phone.type("{,}");
        assertTrue(Phone.screen(), Phone.find("[{,}]") != null);
        tapOn("topbar_ok");
        gone("\"Log out\"");
        // Every typed character is forbidden, so the name would be blank, and the name from before
        // is kept.
        assertTrue(Phone.screen(), Phone.find("\"Player AnnLee\"") != null);
    }

    @Test
    public void changesThePhotoFromGoogleAndFromTheGallery() throws Exception {
        File photos = Files.createTempDirectory("photos").toFile();
        // A 90x120 PNG is the Google photo. The 400x300 JPEG has one white pixel in its middle,
        // and the text file is no picture at all.
        ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "face.png"));
        BufferedImage picked = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        picked.setRGB(200, 150, 0xffffff);
        ImageIO.write(picked, "jpg", new File(photos, "picked.jpg"));
        Files.write(new File(photos, "notes.txt").toPath(), "no picture".getBytes());
        HttpServer server = Steps.servePhoto(Files.readAllBytes(new File(photos, "face.png").toPath()));
        try {
            startOnProfile();
            logIn();
            // Signing in writes the local photo; deleting it lets the From Google step be seen
            // writing it again.
            until(() -> Gdx.files.local("profile_photo.png").exists());
            Gdx.files.local("profile_photo.png").delete();

            tapOn("\"Edit\"");
            tapOn("\"Photo\"");
            tapOn("From Google");
            gone("From Google");
            until(() -> !shows("profile_photo") && Gdx.files.local("profile_photo.png").exists());
            byte[] google = Gdx.files.local("profile_photo.png").readBytes();

            tapOn("\"Photo\"");
            tapOn("From gallery");
            gone("From gallery");
            // Grants the permission that picking from the gallery asks for.
            Phone.permit(true);
            pick(new File(photos, "picked.jpg"));
            // Waits until loading has ended and the photo is no longer the Google one.
            until(() -> !shows("loading") && !Arrays.equals(google, Gdx.files.local("profile_photo.png").readBytes()));
            byte[] uploaded = FirebaseStorage.getInstance().getReference().child("profile/player@example.com.png").getBytes(1 << 20).getResult();
            // The uploaded copy in Storage must equal the local photo byte for byte.
            assertArrayEquals(Gdx.files.local("profile_photo.png").readBytes(), uploaded);

            // A picked file that is no PNG or JPEG.
            tapOn("\"Photo\"");
            tapOn("From gallery");
            gone("From gallery");
            pick(new File(photos, "notes.txt"));
            until(() -> Phone.find("\"Error loading\"") != null);
            // A failed load leaves the photo just as it was uploaded.
            assertArrayEquals(uploaded, Gdx.files.local("profile_photo.png").readBytes());
        } finally {
            // Clears the signin.photo property and stops the photo server even when the test
            // fails.
            System.clearProperty("signin.photo");
            server.stop(0);
        }
    }
}
