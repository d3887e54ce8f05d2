/*
 * Checks under Robolectric that a drawing sent on from the share screen becomes a creation the
 * player can colour without publishing it, and that colouring every cell finishes it. It also
 * checks the profile's Created list, which shows cards for the draft and for each creation, with
 * their info and removal. shown() finds cards by their text, and colouring() waits for the
 * colouring screen and its palette before a test taps cells.
 */
package com.zalmetec.pixelart.creating;

import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.creating.Creator.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.colouring.Board;
import com.zalmetec.pixelart.gameUI.ColorButton;
import com.zalmetec.pixelart.screens.FinishedScreen;
import com.zalmetec.pixelart.screens.GameScreen;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Colouring my own creation, and my creations' cards with their info and removal. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /**
     * Returns every item whose text contains the words, so two cards with the same label both
     * count.
     */
    static List<Phone.Item> shown(String words) {
        return Phone.items().stream().filter(item -> item.text.contains(words)).collect(Collectors.toList());
    }

    /** Waits for the colouring screen with its palette, then steps through its first-time tutorial. */
    static void colouring(String... palette) {
        // The palette check needs each given colour present and exactly that many ColorButton
        // items, so an extra colour fails it.
        until("not colouring", () -> Phone.game.getScreen() instanceof GameScreen && Phone.find("tool1") != null);
        for (String colour : palette) assertNotNull(Phone.screen(), Phone.find(colour));
        assertEquals(palette.length, Phone.items().stream().filter(item -> item.actor instanceof ColorButton).count());
        Phone.frames(30);
        // Waits until no "Paused" item is shown before stepping through the tutorial.
        until("the ad pause stays", () -> Phone.find("\"Paused\"") == null);
        Steps.tutorial();
    }

    @Test
    public void coloursMyCreationFromTheShareScreenAndFromMyCreations() {
        Creator.signIn();
        Creator.openEditor();
        Creator.paint(0, 0);
        tap(Creator.RED);
        Creator.paint(1, 0);
        tap("topbar_ok");
        tap("\"Pintar\"");
        colouring(Creator.BLACK, Creator.RED);
        // Kept among my creations without publishing it; the draft stays.
        String file = Creator.created().getCreated().get(0).getFile();
        // With no Firestore record and a zero share date, "Pintar" has kept the creation only
        // locally.
        assertFalse(FirebaseFirestore.getInstance().collection("images").document(file).get().getResult().exists());
        assertEquals(0, Phone.game.userData.getSharedDate1());
        assertEquals(2, Creator.draft().getPixels().size());

        tap("topbar_back");
        tap("profile");
        tap("\"Created\"");
        until("not listed", () -> shown("picture 16x16").size() == 2);
        // The draft comes first, then the creation.
        Phone.Item creation = shown("picture 16x16").get(1);
        Phone.tap(creation.x, creation.y);
        colouring(Creator.BLACK, Creator.RED);
    }

    @Test
    public void finishingMyCreationWithoutAPhotoOfMineShowsTheDefaultOne() {
        Creator.signIn();
        Creator.openEditor();
        Creator.paint(0, 0);
        tap("topbar_ok");
        tap("\"Pintar\"");
        colouring(Creator.BLACK);
        tap(Creator.BLACK);
        // pixelList holds every cell of the square board, so x and y run while x*x < side: 256
        // cells give 0 to 15. Off the colouring screen side is 0, no cell is tapped, and the wait
        // below fails.
        int side = Phone.game.getScreen() instanceof GameScreen ? Board.<List<?>>get(Phone.game.getScreen(), "pixelList").size() : 0;
        for (int x = 0; x * x < side; x++)
            for (int y = 0; y * y < side; y++)
                if (!Board.cell(x, y).isTransparent()) Board.tap(x, y);
        until("not finished", () -> Phone.game.getScreen() instanceof FinishedScreen);
        // No profile_photo.png was saved for this account: the finished screen shows the default photo.
        until("no author photo", () -> Phone.find("default_profile") != null && Phone.find("\"Player\"") != null);
    }

    @Test
    public void showsTheInfoOfMyCreationsAndRemovesOne() {
        Creator.signIn();
        PublishTest.publish("\"Art\"");
        tap("topbar_home");
        PublishTest.publish("\"Food\"");
        tap("topbar_home");
        tap("profile");
        tap("\"Created\"");
        until("not listed", () -> shown("info_image").size() == 2);

        tap("info_image");
        // Size in cells and colours, with my name and the default photo, since I have none of my own.
        until("no info", () -> Phone.find("\"256\"") != null && Phone.find("\"1\"") != null);
        assertNotNull(Phone.find("profile_photo"));
        assertNotNull(Phone.find("\"Player\""));
        Phone.back();
        until("the info stays", () -> Phone.find("\"256\"") == null);
        Steps.settle();

        tap("remove_image");
        // close dismisses the removal question, so both creations stay.
        Creator.choose("close");
        assertEquals(2, Creator.created().getCreated().size());
        tap("remove_image");
        tap("gallery_remove");
        // The data changes first; the cards follow after further frames.
        until("not removed", () -> Creator.created().getCreated().size() == 1);
        Phone.frames(30);
        assertEquals(1, shown("info_image").size());
    }
}
