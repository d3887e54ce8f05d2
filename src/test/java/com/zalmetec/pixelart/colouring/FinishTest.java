package com.zalmetec.pixelart.colouring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.screens.FinishedScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** The last cell coloured opens the finished screen, which pays cells / 100 coins. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    @Test
    public void finishingShowsSizeTimeAndRewardAndPaysIt() {
        // 15 x 15 under a transparent row: 209 green cells and one red.
        String[] rows = new String[15];
        rows[0] = "...............";
        for (int y = 1; y < 15; y++) rows[y] = y == 7 ? "GGGGGGGRGGGGGGG" : "GGGGGGGGGGGGGGG";
        Board.image("heart", rows);
        Steps.start("\"Yes\"");
        Board.open("picture 15x15");
        Phone.tapOn("color (e53935ff)");
        Board.tap(7, 7);
        // Red is done, so green is picked for the player; the roller (20 coins) colours the rest.
        Phone.tapOn("tool4");
        Board.tap(3, 3);
        Board.until(() -> Phone.game.getScreen() instanceof FinishedScreen);
        assertNotNull(Phone.find("topbar_points \"210\""));
        // The coins fly one by one into the top bar's count; the bar then gives way to "next".
        Board.until(() -> Phone.find("topbar_coins \"32\"") != null);
        Board.until(() -> Phone.find("topbar_next") != null);

        assertNotNull(Phone.screen(), Phone.find("\"210 pixels\""));
        assertNotNull("the studio's bundled heart shows the studio's logo", Phone.find("zalmetec"));
        assertTrue(Phone.screen(), Phone.items().stream().anyMatch(item -> item.text.matches("\"\\d\\d:\\d\\d\"")));
        assertNotNull(Phone.find("\"2\""));
        assertEquals(50 - 20 + 2, Phone.game.userData.getCoins());
        assertEquals(210, Phone.game.userData.getPixels());
        assertEquals(1, Phone.game.sessionData.images_painted);
        // The bundled heart is in category 1.
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Phone.game.userData.coloredByCategory);

        Phone.frames(70);
        JsonValue entry = new JsonReader().parse(Board.progress()).get("progress").get(0);
        assertEquals("heart", entry.getString("file"));
        assertTrue(entry.getBoolean("finished"));
        assertFalse(entry.has("bytes"));
    }
}
