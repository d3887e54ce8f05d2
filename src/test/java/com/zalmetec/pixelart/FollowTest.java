/*
 * Checks following and unfollowing against the Community fixture of seeded users and images, with
 * Steps.document reading the Firestore documents that change. Each test seeds with
 * Community.give(null) before Phone.start(), and tearDown clears the fixture after every test.
 * Logged out, a follow changes the author's anonymous_followers count; logged in, it adds
 * Community.PLAYER to the author's followers field. Unfollows are checked the same way, along with
 * the local isFollowingTo state and the confirmation dialog that some unfollows need. tapFollowOf
 * finds a user card by its name label and taps that card's own follow button.
 */
package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Steps.document;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmetec.pixelart.UI.ImageCard;
import com.zalmetec.pixelart.UI.UserCard;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Following and unfollowing from an info card, a profile and my lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @After
    public void tearDown() {
        // Clears what Community set up, so that the next test starts from the same seed.
        Community.clear();
    }

    @Test
    public void followsAndUnfollowsFromAnInfoCardLoggedOut() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");

        // Community.image(2) is by Community.CAT, whose name then appears on the info card.
        Community.tapOnCard(Community.image(2), "info_image");
        Community.until(() -> Phone.find("\"Cat\"") != null);
        Phone.tapOn("follow_big");
        assertNotNull(Phone.find("\"Now following Cat\""));
        assertTrue(Phone.game.userData.isFollowingTo(Community.CAT));
        // Logged out, the follow counts among Cat's anonymous followers.
        assertEquals(3, document("users", Community.CAT).getDouble("anonymous_followers"), 0);
        Community.closeCard();

        Phone.tapOn("\"Following\"");
        Phone.frames(30);
        List<ImageCard> shown = Community.cards();
        // The list must not be empty, or the loop below would pass without checking anything.
        assertFalse(Phone.screen(), shown.isEmpty());
        for (ImageCard card : shown) assertEquals(Community.CAT, card.imageInfo.getAuthor());

        Community.tapOnCard(shown.get(0).getFile(), "info_image");
        Community.until(() -> Phone.find("\"Cat\"") != null);
        // "follow_big checked" is the same button in its followed state, and tapping it unfollows.
        Phone.tapOn("follow_big checked");
        assertNotNull(Phone.find("\"Stopped following Cat\""));
        assertFalse(Phone.game.userData.isFollowingTo(Community.CAT));
        assertEquals("the unfollow takes the follow back", 2, document("users", Community.CAT).getDouble("anonymous_followers"), 0);
    }

    @Test
    public void followsFromAProfileAndFromMyListsLoggedIn() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");
        Community.tapLast("profile");
        Steps.tap("\"Log in\"");
        Steps.googleSignIn();
        Community.until(() -> Phone.find("\"Edit\"") != null);
        // The 60 frames let the profile finish its entrance before the tabs are tapped.
        Phone.frames(60);

        // My followers Bob and Cat: following Cat back.
        Phone.tapOn("\"Followers\"");
        Community.until(() -> Phone.find("\"Bob\"") != null && Phone.find("\"Cat\"") != null);
        // Following a follower back adds the player's id to that user's followers field.
        tapFollowOf("Cat");
        assertNotNull(Phone.find("\"Now following"));
        assertTrue(document("users", Community.CAT).getString("followers").contains(Community.PLAYER));
        assertTrue(Phone.game.userData.isFollowingTo(Community.CAT));

        // Whom I follow, Ann, the studio and Cat: unfollowing Ann, after a confirmation.
        Community.tapLast("\"Following\"");
        Community.until(() -> Phone.find("\"Ann\"") != null && Phone.find("\"Cat\"") != null && Phone.find("\"PixelStudio\"") != null);
        // An unfollow from my list asks first; OK then takes the player out of Ann's followers,
        // and after that Ann's card leaves the list.
        tapFollowOf("Ann");
        Phone.frames(30);
        assertNotNull(Phone.find("\"Stop following Ann?\""));
        Phone.tapOn("\"OK\"");
        Phone.frames(80);
        assertFalse(document("users", Community.ANN).getString("followers").contains(Community.PLAYER));
        assertFalse(Phone.game.userData.isFollowingTo(Community.ANN));
        Community.until(() -> Phone.find("\"Ann\"") == null);

        // Bob's profile: follow, then unfollow, cancelled once.
        Community.tapLast("home");
        Community.until(() -> !Community.cards().isEmpty());
        Phone.frames(60);
        // The profile is opened from image(1), whose author is Bob.
        UserProfileTest.openProfile(Community.image(1), "Bob");
        Community.until(() -> Phone.find("\"Bio of Bob\"") != null);
        Phone.tapOn("\"Follow\"");
        assertTrue(document("users", Community.BOB).getString("followers").contains(Community.PLAYER));
        Phone.frames(30);
        Phone.tapOn("\"Unfollow\"");
        Phone.frames(30);
        // Cancel keeps the follow, as the check after the 80 frames shows; only the second try,
        // answered with OK, removes it.
        Phone.tapOn("\"Cancel\"");
        Phone.frames(80);
        assertTrue(Phone.game.userData.isFollowingTo(Community.BOB));
        Phone.tapOn("\"Unfollow\"");
        Phone.frames(30);
        Phone.tapOn("\"OK\"");
        Phone.frames(80);
        assertFalse(document("users", Community.BOB).getString("followers").contains(Community.PLAYER));
        assertNotNull(Phone.find("\"Follow\""));
    }

    // A dialog's answer fades it out in 0.3 s, then its background in 0.3 s more: 80 frames of at least 10 ms.

    /** Taps the follow button on the card of the user of that name. */
    static void tapFollowOf(String name) {
        // The first loop finds the card whose name label matches. Labels are matched with their
        // quotes, so a name of Cat is looked for as "Cat" in quotes, and if two cards match, the
        // last one wins.
        UserCard card = null;
        for (Phone.Item item : Phone.items()) {
            if (item.text.equals("\"" + name + "\"") && item.actor.getParent() instanceof UserCard) card = (UserCard) item.actor.getParent();
        }
        for (Phone.Item item : Phone.items()) {
            // Matching on the card's own followButton picks that card's button even when every
            // card has one; with no card found, nothing matches.
            if (card != null && item.actor == card.followButton) {
                Phone.tap(item.x, item.y);
                return;
            }
        }
        // The message carries the screen dump, so a failing test shows what was on screen.
        throw new AssertionError("no follow button for " + name + " on\n" + Phone.screen());
    }
}
