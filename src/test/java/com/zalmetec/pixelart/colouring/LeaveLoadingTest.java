package com.zalmetec.pixelart.colouring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.screens.GameScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Leaving an image while its cell numbers are still being prepared: by Back, or by the loading view's close button. */
@RunWith(RobolectricTestRunner.class)
public class LeaveLoadingTest {
    @Test
    public void leavingDuringLoadingReturnsToTheFeedAndSavesNothing() {
        // 65536 cells take seconds to prepare.
        String[] rows = new String[256];
        for (int y = 0; y < 256; y++) rows[y] = new String(new char[256]).replace('\0', y % 2 == 0 ? 'R' : 'G');
        Board.image("star", rows);
        Steps.start("\"Yes\"");

        Phone.tapOn("picture 256x256");
        assertTrue(((GameScreen) Phone.game.getScreen()).LOADING);
        Phone.back();
        Board.until(() -> Phone.game.getScreen() instanceof MainScreen);
        Phone.frames(60);

        // After 500 ms a loading view shows, with a close button.
        Phone.tapOn("picture 256x256");
        Board.until(() -> Phone.find("white_close") != null);
        Phone.tapOn("white_close");
        Board.until(() -> Phone.game.getScreen() instanceof MainScreen);
        Phone.frames(70);
        assertFalse(Board.progress(), Board.progress().contains("star"));
        assertArrayEquals(new int[10], Phone.game.userData.coloredByCategory);

        // Touch works again: another image opens.
        Board.open("picture 32x32");
    }
}
