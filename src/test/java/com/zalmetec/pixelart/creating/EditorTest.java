/*
 * Drives the pixel editor under Robolectric with simulated taps, drags, long-press strokes and the
 * back key, then checks the outcome through Creator's helpers: cells() for the cells now painted,
 * draft() for the kept EditorProgress, and created() and cache() for what was saved. The @Before
 * method signs in and opens the editor, and the tests expect this to give an empty canvas that
 * draws in black. Screen changes finish over later frames, so the tests wait for them with until.
 */
package com.zalmetec.pixelart.creating;

import static com.zalmetec.pixelart.creating.Creator.CELL;
import static com.zalmetec.pixelart.creating.Creator.X;
import static com.zalmetec.pixelart.creating.Creator.Y;
import static com.zalmetec.pixelart.creating.Creator.cells;
import static com.zalmetec.pixelart.creating.Creator.draft;
import static com.zalmetec.pixelart.creating.Creator.paint;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.creating.Creator.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.graphics.Pixmap;
import com.zalmetec.pixelart.data.EditorProgress;
import com.zalmetec.pixelart.screens.EditorScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Drawing in the editor, erasing, undo and redo, clearing, leaving it and coming back to the draft. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * RGBA8888 values as Pixmap.getPixel gives them, with ff as full opacity; unpainted cells
     * export as white.
     */
    static final int BLACK = 0x000000ff, RED = 0xed6a5aff, WHITE = 0xffffffff;

    @Before
    public void openEditor() {
        Creator.signIn();
        Creator.openEditor();
    }

    @Test
    public void drawsInTwoColoursPansAndPaintsAStroke() {
        paint(0, 0);
        tap(Creator.RED);
        paint(1, 0);
        paint(2, 1);
        assertEquals(3, cells());

        // Each drag pans the view nine cells left, so after two drags the 96x96 picture's x is 540
        // less 18 cells.
        Phone.drag(900, 1300, 900 - 9 * CELL, 1300);
        Phone.drag(900, 1300, 900 - 9 * CELL, 1300);
        assertEquals(540 - 18 * CELL, Phone.find("picture 96x96").x);
        // A long press, then a stroke over nine cells of the third row, from four left of the middle now on screen.
        Phone.hold(X - 40 - 4 * CELL, Y + 2 * CELL, X - 40 + 4 * CELL, Y + 2 * CELL);
        // The stroke's nine cells in row 2 miss the three earlier cells, so 3 + 9 = 12.
        assertEquals(12, cells());

        tap("topbar_ok");
        // Cropped to the drawing's 23 by 3 cells and centred on the smallest size that holds it.
        until("no share screen", () -> Phone.find("picture 24x24") != null);
        // Tracing the crop: 23 columns in a width of 24 start at x 0 and leave x 23 white, and 3
        // rows start at (24 - 3) / 2 = 10. So cell (0,0) is pixel (0,10) and the stroke's row 2 is
        // y 12.
        Pixmap picture = Creator.cache();
        assertEquals(BLACK, picture.getPixel(0, 10));
        assertEquals(RED, picture.getPixel(1, 10));
        assertEquals(RED, picture.getPixel(2, 11));
        for (int x = 14; x <= 22; x++) assertEquals(RED, picture.getPixel(x, 12));
        assertEquals(WHITE, picture.getPixel(13, 12));
        assertEquals(WHITE, picture.getPixel(23, 12));
    }

    @Test
    public void erasesUndoesAndRedoesTapsAndStrokes() {
        tap("undo");
        tap("redo");
        assertEquals(0, cells());
        paint(0, 0);
        paint(1, 0);
        paint(2, 0);
        // The stroke covers five cells of row 1, from X - 40 to four cells right of it: 3 + 5 = 8.
        Phone.hold(X - 40, Y + CELL, X - 40 + 4 * CELL, Y + CELL);
        assertEquals(8, cells());
        tap("erase");
        paint(1, 0);
        assertEquals(7, cells());
        Phone.hold(X - 40, Y + CELL, X - 40 + 2 * CELL, Y + CELL);
        assertEquals(4, cells());

        // Each undo reverts one whole action, and a stroke counts as one: 4 goes back to 7, then
        // 8, then 3 when the drawn stroke goes.
        tap("undo");
        assertEquals(7, cells());
        tap("undo");
        assertEquals(8, cells());
        tap("undo");
        assertEquals(3, cells());
        tap("redo");
        assertEquals(8, cells());
        // A new cell drops what could be redone.
        tap("undo");
        tap("pencil");
        paint(5, 5);
        tap("redo");
        // 3 after the undo plus the new cell; nothing was left to redo.
        assertEquals(4, cells());
    }

    @Test
    public void anUndoneEraseOrRecolourKeepsTheCellsFormerColourInTheDraft() {
        paint(0, 0);
        paint(1, 0);
        tap(Creator.RED);
        paint(1, 0);
        // Undo gives (1,0) back its black instead of clearing it, just as the undone erase below
        // restores (0,0).
        tap("undo");
        tap("erase");
        paint(0, 0);
        tap("undo");
        Phone.back();
        Creator.choose("\"OK\"");
        until("still in the editor", () -> Phone.game.getScreen() instanceof MainScreen);
        // The loop alone would pass on an empty list, so the size check below is what proves both
        // cells were kept.
        for (EditorProgress.EditorPixel pixel : draft().getPixels()) assertEquals(BLACK, pixel.color);
        assertEquals(2, draft().getPixels().size());
    }

    @Test
    public void clearsTheCanvasOnlyWhenConfirmedAndLeavesAnEmptyOneAtOnce() {
        paint(0, 0);
        paint(1, 0);
        tap("reset");
        Creator.choose("\"Cancel\"");
        paint(2, 0);
        assertEquals(3, cells());

        tap("reset");
        Creator.choose("\"OK\"");
        // After the wait the draft is gone altogether, not merely empty as it is after Leave.
        until("not cleared", () -> Phone.find("tutorial_") == null && cells() == 0);
        assertNull(draft());

        // An empty canvas has nothing to share or keep.
        tap("topbar_ok");
        until("still in the editor", () -> Phone.game.getScreen() instanceof MainScreen);
        assertNull(Creator.created());
        Creator.openEditor();
        // With nothing drawn, back leaves at once and asks no question.
        Phone.back();
        until("still in the editor", () -> Phone.game.getScreen() instanceof MainScreen);
    }

    @Test
    public void leavesKeepingOrDiscardingTheDrawing() {
        paint(0, 0);
        paint(1, 0);
        Phone.back();
        // close_down dismisses the question and keeps the player drawing in the editor.
        Creator.choose("close_down");
        paint(2, 0);
        assertEquals(3, cells());

        Phone.back();
        Creator.choose("\"OK\"");
        until("still in the editor", () -> Phone.game.getScreen() instanceof MainScreen);
        assertEquals(3, draft().getPixels().size());
        // A single row of three cells fits the smallest picture, 16 wide.
        assertEquals(16, Creator.cache().getWidth());

        Creator.openEditor();
        assertEquals(3, cells());
        Phone.back();
        Creator.choose("\"Leave\"");
        until("still in the editor", () -> Phone.game.getScreen() instanceof MainScreen);
        assertEquals(0, draft().getPixels().size());
    }

    @Test
    public void resumesOrDeletesTheDraftFromMyCreations() {
        paint(0, 0);
        paint(1, 0);
        Phone.back();
        Creator.choose("\"OK\"");
        tap("profile");
        tap("\"Created\"");
        tap("picture 16x16");
        until("no editor", () -> Phone.game.getScreen() instanceof EditorScreen);
        Phone.frames(10);
        assertEquals(2, cells());

        Phone.back();
        Creator.choose("\"OK\"");
        tap("profile");
        tap("\"Created\"");
        // Removing the draft's card deletes the draft itself.
        tap("remove_image");
        tap("gallery_remove");
        until("the draft stays", () -> draft() == null);
        Phone.frames(30);
        assertNull(Phone.find("picture 16x16"));
    }
}
