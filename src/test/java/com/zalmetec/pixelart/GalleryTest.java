/*
 * Checks the profile gallery's tabs and its reset and remove actions, with ProfileSteps doing the
 * work. seedProgress writes colouring progress before the game starts, tapOn, tapNear and until
 * drive the screen, and progress() and pictures() read back what was saved and what is shown.
 * Images are told apart only by their "picture NxN" size label. The constants are progress entries
 * in the game's Json form, to be joined inside the seeded list.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.ProfileSteps.gone;
import static com.zalmetec.pixelart.ProfileSteps.logIn;
import static com.zalmetec.pixelart.ProfileSteps.openProfile;
import static com.zalmetec.pixelart.ProfileSteps.pictures;
import static com.zalmetec.pixelart.ProfileSteps.progress;
import static com.zalmetec.pixelart.ProfileSteps.seedProgress;
import static com.zalmetec.pixelart.ProfileSteps.startOnProfile;
import static com.zalmetec.pixelart.ProfileSteps.tapNear;
import static com.zalmetec.pixelart.ProfileSteps.tapOn;
import static com.zalmetec.pixelart.ProfileSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalmetec.pixelart.screens.GameScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** My gallery under its tags, and resetting or removing an image in it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The finished square shows as picture 16x16 and is the only image under Finished.
     */
    static final String SQUARE_FINISHED = "{file:square,author:support@studio.example,pixels:16,finished:true}";
    /**
     * A liked image with no progress; the circle shows as picture 32x32 under Favorites and under
     * Pending.
     */
    static final String CIRCLE_LIKED = "{file:circle,author:support@studio.example,liked:true}";

    @Test
    public void showsWhatIColouredUnderEachTag() {
        seedProgress(SQUARE_FINISHED);
        Steps.start("\"Yes\"");
        // Colours one cell of the triangle, then likes the circle.
        tapOn("picture 48x48");
        until(() -> Phone.game.getScreen() instanceof GameScreen && Phone.find("tutorial_right") != null);
        Steps.tutorial();
        tapOn("color (");
        tapOn("picture 48x48");
        tapOn("topbar_back");
        until(() -> Phone.game.getScreen() instanceof MainScreen && Phone.find("home checked") != null);
        tapNear("picture 32x32", "like");
        openProfile();

        // There are three cards: the seeded square, the coloured triangle and the liked circle.
        assertEquals(Phone.screen(), 3, cards());
        tapOn("\"Finished\"");
        until(() -> pictures().equals(Collections.singletonList("picture 16x16")));
        tapOn("\"Pending\"");
        until(() -> pictures().equals(Arrays.asList("picture 32x32", "picture 48x48")));
        tapOn("\"Favorites\"");
        until(() -> pictures().equals(Collections.singletonList("picture 32x32")));
        // A like given in the gallery shows at once.
        tapOn("\"All\"");
        until(() -> cards() == 3);
        // Liking the triangle from its gallery card puts it under Favorites next to the circle,
        // which makes two.
        tapNear("picture 48x48", "like");
        tapOn("\"Favorites\"");
        until(() -> cards() == 2);
        assertEquals(Arrays.asList("picture 32x32", "picture 48x48"), pictures());
        until(() -> progress().contains("{file:triangle,") && progress().contains(CIRCLE_LIKED));
        // The regex requires a 1 inside the triangle's bytes array, before that array's closing
        // bracket: the painted cell was saved.
        assertTrue(progress(), progress().matches(".*\\{file:triangle,[^}]*bytes:\\[[^]]*1.*"));
    }

    /**
     * Each card has one info_image button, so counting those counts the cards.
     */
    static long cards() {
        return Phone.items().stream().filter(item -> item.text.equals("info_image")).count();
    }

    @Test
    public void resetsProgressAndAResetDoesNotRemoveAfterACancelledRemove() {
        // The circle has 32 pixels and a bytes array of 1024 values, one 1 then 1023 zeros: 32 ×
        // 32 = 1024 cells with one of them coloured.
        seedProgress(SQUARE_FINISHED + ",{file:circle,author:support@studio.example,pixels:32,bytes:[1" + ",0".repeat(1023) + "]}");
        startOnProfile();

        // A remove cancelled with the close button, then a reset confirmed: the circle stays, without its progress.
        tapNear("picture 32x32", "remove_image");
        until(() -> Phone.find("gallery_remove") != null);
        // The card's close button cancels the remove, so the circle must stay in progress through
        // the reset below.
        tapNear("picture 32x32", "close");
        gone("gallery_remove");
        tapNear("picture 32x32", "reset_image");
        until(() -> Phone.find("gallery_reset") != null);
        tapNear("picture 32x32", "gallery_reset");
        // The seeded square has no bytes, so once the circle's bytes go, no "bytes" is left in the
        // progress at all.
        until(() -> !progress().contains("bytes"));
        assertTrue(progress(), progress().contains("{file:circle,"));
        gone("gallery_reset"); // the confirmation closes
    }

    @Test
    public void removesAnImageAlsoFromMyCloudGallery() {
        seedProgress(SQUARE_FINISHED + "," + CIRCLE_LIKED);
        startOnProfile();
        // This is the player's cloud gallery entry for the circle; it is written before logging in
        // so that it exists when the remove runs.
        DocumentReference cloud = FirebaseFirestore.getInstance().collection("users").document("player@example.com")
                .collection("gallery").document("circle");
        cloud.set(new HashMap<>(Collections.singletonMap("liked", true)));
        logIn();

        tapNear("picture 32x32", "remove_image");
        until(() -> Phone.find("gallery_remove") != null);
        tapOn("gallery_remove");
        until(() -> !progress().contains("circle"));
        until(() -> pictures().equals(Collections.singletonList("picture 16x16")));
        // The remove deletes both the local progress entry and this cloud document.
        assertFalse(cloud.get().getResult().exists());
    }
}
