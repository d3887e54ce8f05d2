/*
 * Drives the store screen through its billing flows and checks coins, subscription flags and the
 * purchases the store still holds as owned afterwards. Stub.testPaid decides whether a purchase
 * screen can be paid, pay answers that screen with a purchase built from its own extras, and
 * HttpsCallableReference.testResult lets the purchase check pass. Each test begins with
 * Steps.start, which leaves 50 coins, so each coin count asserted here is 50 plus what a purchase
 * granted.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.CoinSteps.coins;
import static com.zalmetec.pixelart.CoinSteps.tap;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.CoinSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.android.vending.billing.IInAppBillingService.Stub;
import com.google.firebase.functions.HttpsCallableReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Buying coins and subscribing through Play billing and the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void unpaidPurchasesEndWithoutCoinsOrSubscription() {
        Steps.start("\"Yes\"");
        CoinSteps.openTab("store");
        tap("\"---\""); // the 100 coins pack: no price, as the store priced nothing
        assertEquals(Stub.ACTION_PURCHASE, CoinSteps.started().getAction());
        // Answering with null returns from the purchase screen with no purchase, so the flow ends
        // unpaid.
        Phone.answer(null);
        tap("\"Subscriptions\"");
        tap("weekly");
        assertEquals("subs", CoinSteps.started().getStringExtra("type"));
        Phone.answer(null);
        Phone.frames(30);

        assertNull(Phone.find("THANKS"));
        assertNull(Phone.find("VIP"));
        // 50 is the first start's coin count, untouched by either unpaid attempt.
        assertEquals(50, coins());
        assertFalse(Phone.game.userData.WEEKLY_SUBSCRIPTION_ACTIVE);
    }

    @Test
    public void aPaidCoinPackArrivesOnceAndOnlyWhenTheCheckPasses() {
        Steps.start("\"Yes\"");
        Stub.testPaid = true;
        CoinSteps.openTab("store");
        tap("\"---\"", 1); // 600 coins
        pay("GPA.1");
        Phone.frames(30);
        assertNull(Phone.find("THANKS")); // purchaseValidation cannot be reached: refused
        assertEquals(50, coins());
        // The refused purchase stays owned at the store, because only a purchase that passes the
        // check is consumed.
        assertEquals(1, Stub.testPurchases.size()); // not consumed
        Stub.testPurchases.clear(); // the store refunds the refused order

        // From here the purchase check answers ok, so the next order passes it.
        HttpsCallableReference.testResult = "ok";
        tap("\"---\"", 1);
        pay("GPA.2");
        waitFor("THANKS");
        // 50 from the start plus the 600 of the pack gives 650, credited only once THANKS shows.
        assertEquals(650, coins());
        assertTrue(Stub.testPurchases.isEmpty()); // consumed
        // After a reopen the count is still 650, so the consumed order is not credited a second
        // time.
        CoinSteps.reopen();
        assertEquals(650, coins());
    }

    @Test
    public void aPaidMonthlySubscriptionGivesVipAndCoins() {
        Steps.start("\"Yes\"");
        Stub.testPaid = true;
        CoinSteps.openTab("store");
        tap("\"Subscriptions\"");
        tap("monthly");
        pay("GPA.3");
        waitFor("\"VIP\"");
        waitFor("You got 200 coins");
        // 50 from the start plus the 200 coins of the monthly subscription gives 250.
        assertEquals(250, coins());

        CoinSteps.reopen(); // the store still reports the subscription
        // Waits for the reopened game to set MONTHLY_SUB from what the store reports, before the
        // user data flag is checked.
        CoinSteps.until(() -> Phone.game.MONTHLY_SUB, "finds the subscription");
        assertTrue(Phone.game.userData.MONTHLY_SUBSCRIPTION_ACTIVE);
        CoinSteps.openTab("store");
        tap("\"Subscriptions\"");
        waitFor("\"VIP\"");
    }

    @Test
    public void aWeeklySubscriptionTheStoreNoLongerReportsEndsAtItsRenewal() {
        Steps.start("\"Yes\"");
        CoinSteps.logIn(); // renewals come with the daily sync of a logged-in player
        Stub.testPaid = true;
        CoinSteps.openTab("store");
        tap("\"Subscriptions\"");
        tap("weekly");
        pay("GPA.4");
        waitFor("\"VIP\"");
        Stub.testPurchases.clear(); // cancelled at the store

        CoinSteps.openNextDay("WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE"); // the renewal day
        assertFalse(Phone.game.userData.WEEKLY_SUBSCRIPTION_ACTIVE); // ads and the publishing limit are back
        assertEquals(250, coins()); // no renewal coins
    }

    /** Answers the store's purchase screen as paid: the purchase it returns, which the store now holds as owned. */
    static void pay(String order) {
        // Drains every activity started so far and keeps the last purchase screen among them, so
        // other started activities are skipped.
        Intent screen = null;
        for (Intent next; (next = shadowOf(Phone.launcher).getNextStartedActivity()) != null; ) {
            if (Stub.ACTION_PURCHASE.equals(next.getAction())) screen = next;
        }
        // Builds the purchase JSON from the screen's own sku and developerPayload, so the game
        // gets back the product and payload it asked for; autoRenewing is true only for a subs
        // purchase. For order GPA.2 the orderId is GPA.2 and the purchaseToken is token-GPA.2.
        String purchase = "{\"orderId\":\"" + order + "\",\"productId\":\"" + screen.getStringExtra("sku") + "\",\"purchaseToken\":\"token-"
                + order + "\",\"developerPayload\":\"" + screen.getStringExtra("developerPayload") + "\",\"autoRenewing\":"
                + "subs".equals(screen.getStringExtra("type")) + "}";
        Stub.testPurchases.add(purchase);
        // Delivers the paid result under the request code of the last IntentSender request, so it
        // reaches the game's pending purchase, then runs 5 frames for the game to handle it.
        shadowOf(Phone.launcher).callOnActivityResult(shadowOf(Phone.launcher).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
        Phone.frames(5);
    }
}
