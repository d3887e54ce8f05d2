package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Jobs 57 and 48: Play Games is asked at launch but never connects; the ranking then lists nobody. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void withoutPlayGamesTheGameGoesOnAndTheRankingIsEmpty() {
        Account.start();
        assertFalse(Phone.game.gameServicesInterface.isConnected());

        Account.tap("achievements");
        Account.tap("\"Ranking\"");
        Phone.frames(40);
        assertNull("the spinner stops", Account.find("loading"));
        long rows = Phone.items().stream().filter(item -> item.y > 300 && item.y < 1750).count();
        assertEquals(Phone.screen(), 0, rows);
    }
}
