/*
 * Drives the store screens on an emulated phone under Robolectric. Each test starts the game with
 * the consent answered "Yes", moves through the UI by tapping labelled items and waiting for
 * texts, then checks the coin balance, the daily-pass flag or the intent the app launched. The
 * coin numbers build on a start of 50.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.CoinSteps.coins;
import static com.zalmetec.pixelart.CoinSteps.tap;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.CoinSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** In the store: a video for coins, the daily pass and cancelling a subscription. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void aVideoInTheStoreGivesCoins() {
        // One video takes the balance from 50 to 60, so a video pays 10 coins here.
        Steps.start("\"Yes\"");
        CoinSteps.openTab("store");
        tap("Watch video");
        waitFor("THANKS");
        waitFor("purchased_10");
        assertEquals(60, coins());
        CoinSteps.close("white_close", "THANKS");
        CoinSteps.hasCoins(60);
    }

    @Test
    public void theDailyPassWantsEnoughCoinsTakesItsPriceOnceAndLasts() {
        Steps.start("\"Yes\"");
        CoinSteps.openTab("store");
        tap("\"Subscriptions\"");
        // The drag scrolls the subscriptions list up by 1200 screen pixels so that the Daily pass
        // entry can be reached before it is tapped.
        Phone.drag(540, 1600, 540, 400);
        tap("Daily pass");
        tap("\"OK\"");
        waitFor("Get more coins"); // 50 coins are too few: the coins popup opens
        tap("Watch video", -1);
        waitFor("THANKS");
        assertEquals(60, coins());
        CoinSteps.close("white_close", "THANKS");
        CoinSteps.close("share_close", "Get more coins");

        // The balance goes from 60 + 540 = 600 to 350 when the pass is bought, so the pass costs
        // 250.
        Phone.game.userData.increaseCoins(540); // coins earned meanwhile: 600
        tap("Daily pass");
        tap("\"OK\"");
        waitFor("PASS ACTIVE");
        waitFor("Ends in 23:59:");
        assertEquals(350, coins());
        assertTrue(Phone.game.DAILY_PASS_ACTIVE);

        // After the reopen, both the balance and the flag must be unchanged, so the price is not
        // taken a second time and the pass stays active.
        CoinSteps.reopen();
        assertEquals(350, coins());
        assertTrue(Phone.game.DAILY_PASS_ACTIVE); // no ads until it ends
        CoinSteps.openTab("store");
        tap("\"Subscriptions\"");
        waitFor("PASS ACTIVE");
    }

    @Test
    public void cancellingASubscriptionOpensTheStoresSubscriptionsPage() {
        Steps.start("\"Yes\"");
        tap("topbar_settings");
        tap("settings_cancel");
        waitFor("Manage it in the store app.");
        tap("\"OK\"");
        // These frames let the OK handler start the activity before the test reads the intent it
        // started.
        Phone.frames(5);
        Intent page = CoinSteps.started();
        // The page has to be a view intent that opens the store's subscriptions page with this
        // app's package as its query.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.zalmetec.pixelart", page.getDataString());
    }
}
