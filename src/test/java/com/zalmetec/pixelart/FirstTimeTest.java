/*
 * Checks, through Robolectric, the prompts a new player meets once: the ads consent, the
 * colouring, drawing and stickers tutorials, and the rating prompt. Each test starts the game with
 * Phone.start(), drives it with taps, Back presses and frame runs from Phone and Steps, and reads
 * the screen through Phone.find and the game state through Phone.game. Each prompt must withstand
 * Back, record its answer or a shown flag, and stay away once it has been dealt with.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.zalmetec.pixelart.screens.CustomizerScreen;
import com.zalmetec.pixelart.screens.EditorScreen;
import com.zalmetec.pixelart.screens.GameScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** What a new player is asked and shown once: the ads consent, the tutorials and the rating prompt (jobs 55, 56, 52). */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeTest {

    @Test
    public void theConsentAnswerReachesTheAdsAndIsNotAskedAgain() {
        Phone.start();
        Steps.waitFor("\"DATA USAGE\"", true);
        // Back is ignored while the consent dialog is up: after 20 frames the dialog still shows
        // and no exit prompt has opened in its place.
        Phone.back();
        Phone.frames(20);
        assertNotNull(Phone.find("\"DATA USAGE\""));
        assertNull(Phone.find("\"Do you want to exit?\""));

        Steps.answerConsent("\"Yes\"");
        // A Yes answer is stored as 1 under "consent" in the "ads" preferences; the 0 default of
        // getInt would mean nothing was stored.
        assertEquals(1, Phone.launcher.getSharedPreferences("ads", Context.MODE_PRIVATE).getInt("consent", 0));
        Steps.saved();

        // After the answer is saved, reopening the app must not ask again; the 30 frames give the
        // dialog the time it would need to appear.
        Phone.open();
        Phone.frames(30);
        assertNull(Phone.find("\"DATA USAGE\""));
    }

    /** The colouring tutorial pages forth and back and shows once; so does the rating prompt, which opens the store. */
    @Test
    public void theColouringTutorialAndTheRatingPromptShowOnce() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        // These two counters are set so that leaving the image later in this test brings up the
        // rating prompt.
        Phone.game.sessionTimerCounter = 301;
        Phone.game.userData.coloredImagesWithoutShareCounter = 1;
        Steps.tap("picture 64x64");
        Steps.waitFor("\"Pick a color from the palette.\"", true);
        // Neither Back nor tutorial_left on the first page leaves it: after 40 frames the game
        // screen and the first page still show.
        Phone.back();
        Steps.tap("tutorial_left");
        Phone.frames(40);
        assertTrue(Phone.game.getScreen() instanceof GameScreen);
        assertNotNull(Phone.find("\"Pick a color from the palette.\""));
        Steps.tap("\"Next\"");
        Steps.waitFor("\"Tap pixels with its number.\"", true);
        Steps.tap("\"Next\"");
        Steps.waitFor("\"Pinch to zoom, drag to move.\"", true);
        // Back returns one page, and Next then moves forward again, so paging works both ways
        // before Finish closes the tutorial.
        Steps.tap("\"Back\"");
        Steps.waitFor("\"Tap pixels with its number.\"", true);
        Steps.tap("\"Next\"");
        Steps.waitFor("\"Pinch to zoom, drag to move.\"", true);
        Steps.tap("\"Finish\"");
        Steps.settle();
        assertTrue(Phone.game.userData.TUTORIAL_COLORING_SHOWN);

        // Leaving the image now shows the rating prompt, and Back does not dismiss it either.
        Phone.back();
        Steps.waitFor("\"Rate now\"", true);
        Phone.back();
        Phone.frames(20);
        assertNotNull(Phone.find("\"Rate now\""));
        Steps.tap("\"Rate now\"");
        // Rate now starts an activity whose data is the store's details page for this app's id.
        assertTrue(Phone.started().contains("data=market://details?id=com.zalmetec.pixelart"));
        Steps.settle();

        // The image is opened again and then left: after 60 frames each, neither the tutorial nor
        // the rating prompt is back.
        Steps.tap("picture 64x64");
        Steps.until(() -> Phone.game.getScreen() instanceof GameScreen, "opens the image");
        Phone.frames(60);
        assertNull(Phone.find("tutorial"));
        Phone.back();
        Steps.until(() -> Phone.game.getScreen() instanceof MainScreen, "goes back");
        Phone.frames(60);
        assertNull(Phone.find("\"Rate now\""));
    }

    /** The drawing tutorial has four pages, the stickers tutorial one; each is marked shown when closed. */
    @Test
    public void theDrawingAndStickersTutorialsAreMarkedShownWhenClosed() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        // Create first leads through Google sign-in; the second tap opens the editor with its
        // tutorial.
        Steps.tap("create");
        Steps.googleSignIn();
        Steps.tap("create");
        Steps.waitFor("\"Pick a tool.\"", true);
        // The first page is already checked, so the loop goes through the other three pages, four
        // in all.
        for (String page : new String[]{"Pick a color.", "Tap to paint pixels.", "Share when you are done."}) {
            Steps.tap("\"Next\"");
            Steps.waitFor("\"" + page + "\"", true);
        }
        // Back is ignored while the drawing tutorial shows, so the editor stays open.
        Phone.back();
        Phone.frames(20);
        assertTrue(Phone.game.getScreen() instanceof EditorScreen);
        Steps.tap("\"Finish\"");
        Steps.until(() -> Phone.game.userData.TUTORIAL_CREATING_SHOWN, "marks the drawing tutorial shown");

        Steps.settle();
        // Picking the 96x96 picture, confirming, sharing and answering Ok leads to the customizer,
        // whose stickers tutorial has one page that Next closes.
        Steps.tap("picture 96x96");
        Steps.tap("topbar_ok");
        Steps.tap("\"Share\"");
        Steps.tap("\"Ok\"");
        Steps.until(() -> Phone.game.getScreen() instanceof CustomizerScreen, "opens the stickers");
        Steps.waitFor("\"Add stickers and text.\"", true);
        Steps.tap("\"Next\"");
        Steps.until(() -> Phone.game.userData.TUTORIAL_STICKERS_SHOWN, "marks the stickers tutorial shown");
    }
}
