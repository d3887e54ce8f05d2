package com.zalmetec.pixelart.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmetec.pixelart.Steps;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** The bucket, bomb, paintbrush, roller and spray, bought with coins at remote config's default prices. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /** 32 x 32: a transparent top row, red bands left (x < 12) and right (x >= 20), green between, a blue square in the left band. */
    static void open() {
        String[] rows = new String[32];
        for (int y = 0; y < 32; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < 32; x++)
                row.append(y == 0 ? '.' : blue(x, y) ? 'B' : x < 12 || x >= 20 ? 'R' : 'G');
            rows[y] = row.toString();
        }
        Board.image("circle", rows);
        Steps.start("\"Yes\"");
        Board.open("picture 32x32");
    }

    static boolean blue(int x, int y) {
        return x >= 4 && x <= 7 && y >= 4 && y <= 7;
    }

    /** The cells around X, Y: '#' coloured, '.' not, a row a line. */
    static String around(int x, int y, int radius) {
        StringBuilder out = new StringBuilder();
        for (int j = y - radius; j <= y + radius; j++) {
            for (int i = x - radius; i <= x + radius; i++) out.append(Board.cell(i, j).isColored() ? '#' : '.');
            out.append('\n');
        }
        return out.toString();
    }

    /** The player's coins, in the user data and, once its count has run, in the top bar. */
    static void coins(int coins) {
        assertEquals(coins, Phone.game.userData.getCoins());
        Board.until(() -> Phone.find("topbar_coins \"" + coins + "\"") != null);
    }

    @After
    public void tearDown() {
        System.clearProperty("remoteconfig.values");
    }

    @Test
    public void eachToolColoursWhatItsCodeSays() throws Exception {
        // A video pays what Remote Config says.
        Steps.fileSetting("remoteconfig.values", "video_reward=25\n");
        open();
        for (int i = 0; i < 2; i++) Phone.tapOn("rewarded_video");
        coins(100);

        // The bucket (5) fills the tapped red band, not the other one.
        Phone.tapOn("tool1");
        Board.tap(2, 10);
        coins(95);
        for (int y = 1; y < 32; y++)
            for (int x = 0; x < 32; x++)
                assertEquals(x + "," + y, x < 12 && !blue(x, y), Board.cell(x, y).isColored());

        // The bomb (12): every cell within sqrt(992 * 0.1 / 3.14) = 6 cells (x² + y² <= 36 + 2), each in its colour.
        Phone.tapOn("tool2");
        Board.tap(16, 20);
        coins(83);
        for (int y = 1; y < 32; y++)
            for (int x = 12; x < 32; x++)
                assertEquals(x + "," + y, (x - 16) * (x - 16) + (y - 20) * (y - 20) <= 38, Board.cell(x, y).isColored());
        assertEquals(Board.rgba('G'), Board.pixel(16, 20));
        assertEquals(Board.rgba('R'), Board.pixel(21, 20));

        // The paintbrush (15): the 3 x 3 block of the picked green, with 5 lives; a red cell costs one.
        Phone.tapOn("color (43a047ff)");
        Phone.tapOn("tool3");
        Board.tap(15, 5);
        coins(68);
        assertEquals(".....\n.###.\n.###.\n.###.\n.....\n", around(15, 5, 2));
        assertNotNull(Phone.find("\"5 lives\""));
        Board.tap(25, 5);
        assertFalse(Board.cell(25, 5).isColored());
        assertNotNull(Phone.find("\"4 lives\""));

        // The roller (20): every blue cell.
        Phone.tapOn("tool4");
        Phone.tapOn("color (1e88e5ff)");
        coins(48);
        for (int y = 4; y <= 7; y++)
            for (int x = 4; x <= 7; x++) assertTrue(Board.cell(x, y).isColored());

        // The spray (35): the first tap buys 20 % of the cells, each later tap colours a disc of radius 2.
        Phone.tapOn("tool5");
        assertNotNull("992 cells give a 20 % spray", Phone.find("Spray: 20"));
        Board.tap(25, 10);
        coins(13);
        assertFalse(Board.cell(25, 10).isColored());
        Board.tap(25, 10);
        assertEquals(".###.\n#####\n#####\n#####\n.###.\n", around(25, 10, 2));
        float total = Board.get(Phone.game.getScreen(), "SPRAY_TOTAL_AREA");
        assertEquals(992 * 0.2f - 21, (float) Board.get(Phone.game.getScreen(), "SPRAY_REMAINING"), 0.01f);
        assertEquals(992 * 0.2f, total, 0.01f);
    }

    @Test
    public void toolsChargeOnlyForCellsTheyColourAndNeverBelowZero() {
        open();
        coins(50);
        // A transparent cell takes no bomb.
        Phone.tapOn("tool2");
        Board.tap(5, 0);
        coins(50);

        // The bucket on the green band, with red picked: green is done, and only the next colour is highlighted.
        Phone.tapOn("tool1");
        Board.tap(15, 10);
        coins(45);
        Board.until(() -> Phone.find("color (1e88e5ff) checked") != null);
        assertNull(Phone.find("color (e53935ff) checked"));

        // The roller on a red cell colours all red and then leaves no tool armed: the next tap, on a cell of the
        // picked blue, colours that cell alone and buys nothing.
        Phone.tapOn("tool4");
        Board.tap(2, 10);
        coins(25);
        assertTrue(Board.cell(25, 25).isColored());
        assertNull(Phone.find("tool4 checked"));
        Board.tap(5, 5);
        coins(25);
        assertTrue(Board.cell(5, 5).isColored());
        assertFalse(Board.cell(4, 4).isColored());

        // The bucket on a coloured cell takes no coins.
        Phone.tapOn("tool1");
        Board.tap(2, 10);
        coins(25);

        // With 25 coins the spray (35) is refused: the store's coins popup shows and nothing is coloured.
        Phone.tapOn("tool5");
        Board.tap(4, 4);
        Phone.frames(30);
        assertNotNull(Phone.screen(), Phone.find("\"Get more coins\""));
        coins(25);
        assertFalse(Board.cell(4, 4).isColored());
    }
}
