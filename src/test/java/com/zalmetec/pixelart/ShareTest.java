/*
 * Shares a finished image three ways and checks the intents each share starts and the reward of
 * the first. Every share carries the same framed output.png through the app's content provider,
 * only the first share pays 1 coin and 10 pixels, and each share counts in sharedImagesCounter,
 * while sharedImageCounter only moves once the player leaves for the main screen.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Finished.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalmetec.pixelart.screens.MainScreen;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Sharing a finished image to Instagram, Facebook or another app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void eachShareCarriesTheFramedImageAndTheFirstIsRewardedOnce() {
        Finished.decorate();
        // The provider URI is the authority followed by the local storage path and output.png.
        Uri image = Uri.parse("content://com.zalmetec.pixelart.provider" + Gdx.files.getLocalStoragePath() + "output.png");
        int coins = Phone.game.userData.getCoins(), pixels = Phone.game.userData.getPixels();
        Finished.tapWhenShown("topbar_ok");
        Finished.tapWhenShown("instagram");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent instagram = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("image/*", instagram.getType());
        assertEquals(image, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        Pixmap framed = new Pixmap(Gdx.files.local("output.png"));
        // The framed image is square.
        assertEquals(framed.getWidth(), framed.getHeight());
        assertEquals(coins + 1, Phone.game.userData.getCoins());
        assertEquals(pixels + 10, Phone.game.userData.getPixels());

        Finished.tapWhenShown("instagram");
        // A second share to the same app still starts it but pays nothing.
        assertEquals("com.instagram.android", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        Finished.tapWhenShown("facebook");
        Intent facebook = started();
        assertEquals("com.facebook.SHARE", facebook.getAction());
        ArrayList<Uri> photos = facebook.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(image, photos.get(0));
        Finished.tapWhenShown("share");
        Intent other = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The general share sets no package, so the chooser lists any app.
        assertNull(other.getPackage());
        assertEquals(image, other.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(coins + 1, Phone.game.userData.getCoins());
        assertEquals(pixels + 10, Phone.game.userData.getPixels());
        // Four shares in all: two to one app, one to the other, one general.
        assertEquals(4, Phone.game.userData.sharedImagesCounter);

        Finished.tapWhenShown("topbar_home");
        Finished.until(() -> Phone.game.getScreen() instanceof MainScreen);
        // Only after leaving for the main screen does sharedImageCounter read 1, apart from the
        // four in sharedImagesCounter.
        assertEquals(1, Phone.game.userData.sharedImageCounter);
    }
}
