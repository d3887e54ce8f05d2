package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.Community.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.zalmetec.pixelart.UI.ImageCard;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** The community feed by tabs, scrolled to its end, and filtered. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @After
    public void tearDown() {
        Community.clear();
        System.clearProperty("firestore.unreachable");
    }

    @Test
    public void browsesTheTabsAndScrollsTheFeedToItsEnd() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");

        // All: a curated card among the first page of rated images, each picture downloaded and cached.
        List<ImageCard> shown = cards();
        assertTrue(Phone.screen(), shown.stream().anyMatch(card -> card.getFile().startsWith("studio")));
        assertTrue(shown.stream().anyMatch(card -> card.getFile().equals(Community.image(0)) && card.getPixels() == 6400));
        assertTrue(Gdx.files.local("imagecache/" + Community.image(0) + ".png").exists());
        assertEquals(40, Phone.game.imageFeedCollection.size());

        for (int i = 0; i < 12 && Phone.game.imageFeedCollection.size() < 50; i++) Phone.drag(540, 1500, 540, 300);
        assertEquals("the second page comes with the scroll", 50, Phone.game.imageFeedCollection.size());

        Phone.tapOn("\"Animals\"");
        Phone.frames(30);
        shown = cards();
        assertFalse(Phone.screen(), shown.isEmpty());
        for (ImageCard card : shown) assertEquals(card.getFile(), 1, card.imageInfo.getCategory());
        // The studio card laid out large on All stands in the normal layout here: the info button as high over the
        // picture as on the others.
        assertTrue(shown.stream().anyMatch(card -> card.getFile().startsWith("studio")));
        for (ImageCard card : shown) assertEquals(card.getFile(), 405, card.info.getY() - card.imageStack.getY(), 0);

        // The player follows nobody yet.
        Phone.tapOn("\"Following\"");
        Phone.frames(30);
        assertNotNull(Phone.screen(), Phone.find("\"Nothing to show here yet.\""));
        assertTrue(cards().isEmpty());
    }

    @Test
    public void filtersACategoryByPopularEasyAndHard() throws Exception {
        Community.give(null);
        Phone.start();
        Steps.answerConsent("\"Yes\"");
        Phone.tapOn("\"Animals\"");
        Phone.frames(30);

        // Animals are the rated images 0, 5, ..., 45: more than 50 likes has 10, 15, 25, 30 and 45; Ann's 0, 15,
        // 30 and 45 are 80x80, more than 5000 pixels.
        assertEquals(files(10, 15, 25, 30, 45), filter("Popular"));
        assertTrue(filter("Easy").contains(Community.image(5)));
        for (ImageCard card : cards()) assertTrue(card.getFile(), card.getPixels() <= 5000 && card.getCategory() == 1);
        assertEquals(files(0, 15, 30, 45), filter("Hard"));
        assertEquals("the active tag again changes nothing", files(0, 15, 30, 45), filter("Hard"));
    }

    @Test
    public void showsTheBundledImagesWhenTheServerDoesNotAnswer() {
        System.setProperty("firestore.unreachable", "true");
        Phone.start();
        assertNotNull(Phone.find("loading"));
        Steps.answerConsent("\"Yes\"");
        Phone.tapOn("\"Animals\"");

        // After 10 s of waiting: a toast, and the bundled images of the open tab in offline mode.
        Community.until(() -> Phone.find("\"You are offline\"") != null);
        Community.until(() -> cards().size() == 2);
        for (ImageCard card : cards()) assertEquals(card.getFile(), 1, card.getCategory());
        assertTrue(Phone.game.adapter.isOfflineMode());
        Phone.tapOn("\"All\"");
        Community.until(() -> cards().size() == 6);
    }

    private static Set<String> filter(String tag) {
        Phone.tapOn("\"" + tag + "\"");
        Phone.frames(30);
        Set<String> files = new HashSet<>();
        for (ImageCard card : cards()) files.add(card.getFile());
        return files;
    }

    private static Set<String> files(int... images) {
        Set<String> files = new HashSet<>();
        for (int i : images) files.add(Community.image(i));
        return files;
    }
}
