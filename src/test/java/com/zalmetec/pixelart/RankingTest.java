/*
 * Checks the Play Games sign-in prompt shown at launch and the Ranking tab of the achievements,
 * which lists players by pixel count. ranking() reads the tab's rows as one string, built from
 * every label between y 300 and 1750, and the tests compare it with the expected order and
 * colours.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmetec.pixelart.colouring.Board;
import java.io.File;
import java.io.IOException;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Signing in to Play Games when the game asks at launch, and the Ranking tab of the achievements. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /** The labels of the ranking's rows, top-down. */
    static String ranking() {
        // Keeps only labels inside that band, which leaves out the top bar and the tabs; with no
        // rows it returns an empty string.
        return Phone.items().stream().filter(item -> item.y > 300 && item.y < 1750 && item.actor instanceof Label)
                .map(item -> item.text).collect(Collectors.joining(" "));
    }

    @Test
    public void playGamesAsksAtLaunchAndConnectsOnlyWhenThePlayerSignsIn() {
        Steps.start("\"Yes\"");
        assertTrue(Phone.started().contains("com.google.android.gms.games.SIGN_IN"));
        Phone.answer(null);
        assertFalse(Phone.game.gameServicesInterface.isConnected());
        Steps.tap("achievements");
        Steps.tap("\"Ranking\"");
        Phone.frames(40);
        assertNull("the spinner stops", Account.find("loading"));
        // Without a connection the list stays empty; the screen dump is the failure message.
        assertEquals(Phone.screen(), "", ranking());

        Phone.open(); // asked again at the next launch
        assertTrue(Phone.started().contains("com.google.android.gms.games.SIGN_IN"));
        // Answering with the account file signs in, so this launch connects.
        Phone.answer(new File("account"));
        assertTrue(Phone.game.gameServicesInterface.isConnected());
    }

    @Test
    public void theRankingListsThePlayersByPixelsWithMeMarkedAtMyRank() throws IOException {
        // The score file is named in games.scores before the start, so the game reads these three
        // players from it.
        Steps.fileSetting("games.scores", "Ann Lee=40\nBob=1\nCid=3\n");
        Board.image("heart", "RR", "RR");
        Steps.start("\"Yes\"");
        Phone.answer(new File("account"));
        Board.open("picture 2x2");
        Phone.tapOn("color (e53935ff)");
        // Two pixels coloured give the player 2, which ranks third, between Cid's 3 and Bob's 1.
        Board.tap(0, 0);
        Board.tap(1, 0);
        Steps.saved(); // the pixels reach Play Games with the save of the user data
        Phone.tapOn("topbar_back");
        Steps.tap("achievements");
        Steps.tap("\"Ranking\"");
        Account.show("\"Bob\"");
        // Clearing the property keeps these scores from reaching later tests.
        System.clearProperty("games.scores");

        assertEquals("\"1\" \"Ann Lee\" \"40 pixeles\" \"2\" \"Cid\" \"3 pixeles\" \"3\" \"Player\" \"2 pixeles\" \"4\" \"Bob\" \"1 pixeles\"", ranking());
        assertEquals(Color.valueOf("7B3FE4"), ((Label) Account.find("\"Player\"").actor).getStyle().fontColor);
        assertEquals(Color.valueOf("2B2B2B"), ((Label) Account.find("\"Cid\"").actor).getStyle().fontColor);
    }
}
