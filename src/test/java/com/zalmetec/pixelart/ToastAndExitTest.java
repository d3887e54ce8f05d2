/*
 * Checks two touch behaviours on a phone driven by Robolectric. A tap dismisses a toast and an
 * achievement banner before their time runs out. On the main screen, Back raises an exit question
 * that a second Back or Cancel closes, and OK ends the launcher activity.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Toasts and achievement banners go on a tap; Back on the main screen asks before the app ends (jobs 58, 59). */
@RunWith(RobolectricTestRunner.class)
public class ToastAndExitTest {

    @Test
    public void aTapDismissesAToastAndAnAchievementBannerBeforeTheirTime() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        Steps.tap("info_image");
        Steps.tap("follow_big");
        Steps.waitFor("\"Now following Studio\"", true);
        Steps.waitFor("\"Achievement unlocked\"", true);
        // Timing starts once both are visible. The 1.5 s bound is below the toast's untouched 1.8
        // s, so only a dismissal by tap can pass.
        long shown = System.nanoTime();
        Phone.tapOn("\"Now following Studio\"");
        Phone.tapOn("\"Achievement unlocked\"");
        Steps.waitFor("\"Now following Studio\"", false);
        Steps.waitFor("\"Achievement unlocked\"", false);
        assertTrue("a toast stays 1.8 s untouched", System.nanoTime() - shown < 1500000000L);

        // Back then leaves the info card, and its AUTHOR heading must go.
        Phone.back();
        Steps.waitFor("\"AUTHOR\"", false);
    }

    @Test
    public void backOnTheMainScreenAsksAndCancelOrOkAnswers() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        Phone.back();
        Steps.waitFor("\"Do you want to exit?\"", true);
        // A second Back while the question is showing only closes it, and the activity must not be
        // finishing afterwards.
        Phone.back();
        Steps.waitFor("\"Do you want to exit?\"", false);
        Steps.settle();
        assertFalse(Phone.launcher.isFinishing());

        // Cancel closes the question, and the next Back asks again.
        Phone.back();
        Steps.tap("popup_left");
        Steps.waitFor("\"Do you want to exit?\"", false);
        Steps.settle();
        Phone.back();
        Steps.tap("popup_right \"OK\"");
        // Finishing is polled rather than asserted at once, because it may come some frames after
        // the tap.
        Steps.until(() -> Phone.launcher.isFinishing(), "ends the app");
    }
}
