/*
 * Checks an image's info card and the like button against the Community fixture, reading Firestore
 * documents through Steps.document and the local gallery progress. Each test seeds with give(null)
 * before start, and tearDown clears the fixture afterwards. A like changes the image's likes and
 * the author's pending_new_likes, checks the button and saves liked:true locally; an unlike
 * reverses all of these.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Steps.document;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.zalmetec.pixelart.UI.ImageCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** An image's info card, and liking an image of the feed. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndLikeTest {
    /**
     * Image 0 is by Ann and image 2 is by Cat; these fixture indexes are used for both cards and
     * documents.
     */
    static final String ANNS = Community.image(0), CATS = Community.image(2);

    @After
    public void tearDown() {
        Community.clear();
    }

    @Test
    public void showsSizeColoursLikesAndAuthor() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");

        Community.tapOnCard(ANNS, "info_image");
        Community.until(() -> Phone.find("\"Ann\"") != null);
        // Each value and label the card must show is checked with the screen dump as the message.
        for (String shown : new String[]{"\"6400\"", "\"SIZE\"", "\"2\"", "\"COLORS\"", "\"0\"", "\"AUTHOR\"", "follow_big"}) {
            assertNotNull(shown + " on\n" + Phone.screen(), Phone.find(shown));
        }
        Community.closeCard();

        // The studio's curated images carry its name and logo, without asking the server.
        ImageCard studio = Community.cards().stream().filter(card -> card.getFile().startsWith("studio")).findFirst().get();
        Community.tapOnCard(studio.getFile(), "info_image");
        Phone.frames(30);
        assertNotNull(Phone.screen(), Phone.find("\"Studio\""));
        assertNotNull(Phone.find("zalmetec"));
    }

    @Test
    public void likesAndUnlikesAnImage() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");
        ImageCard card = Community.cards().stream().filter(c -> c.getFile().equals(CATS)).findFirst().get();

        Community.tapOnCard(CATS, "like");
        // Likes go from 14 to 15 and pending_new_likes from 0 to 1, the values that the unlike
        // below returns to.
        assertEquals(15, document("images", CATS).getDouble("likes"), 0);
        assertEquals(1, document("users", Community.CAT).getDouble("pending_new_likes"), 0);
        assertTrue(card.like.isChecked());
        Community.until(() -> Gdx.app.getPreferences("com.zalmetec.pixelart_gallery").getString("progress").contains(CATS + ",author:cat@example.com,liked:true"));
        Community.tapOnCard(CATS, "info_image");
        Community.until(() -> Phone.find("\"Cat\"") != null);
        assertNotNull("the card counts the like", Phone.find("\"15\""));
        Community.closeCard();

        // The like button stays locked for a while after a tap, so each further tap waits until
        // the lock is off.
        Community.until(() -> !card.likeButtonLocked);
        Community.tapOnCard(CATS, "like");
        assertEquals(14, document("images", CATS).getDouble("likes"), 0);
        assertEquals(0, document("users", Community.CAT).getDouble("pending_new_likes"), 0);
        assertFalse(card.like.isChecked());
        assertFalse(Phone.game.userProgressManager.getProgress().stream().filter(i -> i.getFile().equals(CATS)).findFirst().get().isLiked());

        // A second tap within half a second is undone.
        Community.until(() -> !card.likeButtonLocked);
        Community.tapOnCard(CATS, "like");
        Community.tapOnCard(CATS, "like");
        // After two quick taps, the like from the first stands: the button is checked and likes is
        // back at 15.
        assertTrue(card.like.isChecked());
        assertEquals(15, document("images", CATS).getDouble("likes"), 0);
    }
}
