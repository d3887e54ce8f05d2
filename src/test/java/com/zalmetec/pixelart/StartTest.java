/*
 * Starts the app from its launcher with no answers given and checks the main screen it lands on:
 * the top bar's 50 coins, the All filter and the six pictures of the bundled feed.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** The start job: from AndroidLauncher to the main screen, as the player sees it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensTheMainScreenWithCoinsAndTheBundledFeed() {
        Phone.start();

        assertTrue(Phone.game.getScreen() instanceof MainScreen);
        assertNotNull(Phone.screen(), Phone.find("topbar_coins \"50\""));
        // Counts every shown item whose text starts with picture, one per feed card.
        long pictures = Phone.items().stream().filter(item -> item.text.startsWith("picture")).count();
        assertEquals(Phone.screen(), 6, pictures);
        assertNotNull(Phone.find("\"All\""));
    }
}
