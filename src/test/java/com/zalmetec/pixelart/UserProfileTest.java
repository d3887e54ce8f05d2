/*
 * Opens another user's profile from an image's info card, using community data seeded through
 * Community.give before Phone.start. The tearDown clears that data after each test. The checks
 * read counters, gallery pictures and user lists by filtering the on-screen items. The pictures
 * helper keeps only items whose actor sits inside a GalleryImageCard, and userCards counts gray
 * profile borders.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmetec.pixelart.UI.GalleryImageCard;
import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Another user's profile, gallery and lists, opened from an info card. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @After
    public void tearDown() {
        Community.clear();
    }

    @Test
    public void showsAnotherUsersProfileGalleryAndLists() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");
        openProfile(Community.image(0), "Ann");

        // Gallery 2, created 2, followers 7 and 2 anonymous, following 1; the gallery's two pictures, one a favourite.
        Community.until(() -> Phone.find("\"Bio of Ann\"") != null);
        // The counters read gallery, created, followers, following, so the 9 followers are 7 named
        // users plus 2 anonymous ones.
        assertEquals("2 2 9 1", Steps.counters());
        assertNotNull(Phone.find("\"Follow\""));
        assertEquals(2, pictures());
        Phone.tapOn("\"Favorites\"");
        Phone.frames(30);
        assertEquals("Ann likes Bob's image", 1, pictures());
        Phone.tapOn("\"Created\"");
        Phone.frames(30);
        assertEquals(Phone.screen(), 2, pictures());

        Phone.tapOn("\"Followers\"");
        Community.until(() -> Phone.find("\"Bob\"") != null && Phone.find("\"Cat\"") != null && Phone.find("\"Player\"") != null);
        // There are six cards before "more" and eight after it, so the two anonymous followers add
        // two cards.
        assertEquals(6, userCards());
        Phone.tapOn("more");
        Community.until(() -> Phone.find("\"+2 anonymous\"") != null);
        assertEquals(8, userCards());
        Community.tapLast("\"Following\"");
        // Bob is present and Cat is absent, which shows the list has switched from followers to
        // following.
        Community.until(() -> Phone.find("\"Bob\"") != null && Phone.find("\"Cat\"") == null);

        // Back returns to the main screen, which is recognised by its settings button.
        Phone.tapOn("topbar_back");
        Phone.frames(30);
        assertNotNull(Phone.find("topbar_settings"));
    }

    @Test
    public void aProfileThatCannotBeReadKeepsItsSpinner() throws Exception {
        Community.give("ghost@example.com");
        Phone.start();
        Steps.answerConsent("\"Yes\"");

        // No user document: the name stays "...", the profile keeps its spinner and its tabs wait, and back leaves it.
        openProfile("2024_ghost@example.com", "...");
        Phone.frames(30);
        Phone.tapOn("\"Created\"");
        // The first argument, Phone.screen(), is the failure message: a dump of what is showing.
        assertNotNull(Phone.screen(), Phone.find("loading"));
        assertNotNull(Phone.find("topbar_back"));
        Phone.tapOn("topbar_back");
        Phone.frames(30);
        assertNotNull(Phone.find("topbar_settings"));
        assertTrue(Phone.game.getScreen() instanceof MainScreen);
    }

    /** Opens the info card of the image, then its author's profile through the name. */
    static void openProfile(String file, String name) {
        Community.tapOnCard(file, "info_image");
        // The author's name appears only once the card has loaded it, so frames run until it is
        // found, and only then is it tapped.
        Community.until(() -> Phone.find("\"" + name + "\"") != null);
        Phone.tapOn("\"" + name + "\"");
        Phone.frames(30);
    }

    /** The pictures of the profile's cards. */
    static long pictures() {
        // Items whose text starts with "picture" but that lie outside a gallery card are not
        // counted.
        return Phone.items().stream().filter(item -> item.text.startsWith("picture") && inGalleryCard(item.actor)).count();
    }

    static long userCards() {
        return Phone.items().stream().filter(item -> item.text.equals("profile_border_gray")).count();
    }

    static boolean inGalleryCard(Actor actor) {
        // The loop climbs the parent chain. Reaching a null parent without meeting a
        // GalleryImageCard ends with false.
        for (; actor != null; actor = actor.getParent()) if (actor instanceof GalleryImageCard) return true;
        return false;
    }
}
