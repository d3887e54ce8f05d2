package com.zalmetec.pixelart.colouring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.UI.ImageCard;
import com.zalmetec.pixelart.screens.MainScreen;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Colour an image from the feed cell by cell, zoom and pan, leave, and come back to it. */
@RunWith(RobolectricTestRunner.class)
public class ColourTest {
    static final String[] HOUSE = {
            "................",
            "......KKKK......",
            ".....KRRRRK.....",
            "....KRRRRRRK....",
            "...KRRRRRRRRK...",
            "..KKKKKKKKKKKK..",
            "...BBBBBBBBBB...",
            "...BGGBBBBGGB...",
            "...BGGBBBBGGB...",
            "...BBBBBBBBBB...",
            "...BBBKKKKBBB...",
            "...BBBKKKKBBB...",
            "...BBBKKKKBBB...",
            "GGGGGGGGGGGGGGGG",
            "GGGGGGGGGGGGGGGG",
            "................"};

    @Test
    public void coloursOnlyCellsOfThePickedColourAndResumesWhereItStopped() {
        Board.image("heart", HOUSE);
        Steps.start("\"Yes\"");
        List<ImageCard> cards = Board.get(Phone.game.adapter, "zalmetecCardList");
        ImageCard card = cards.stream().filter(shown -> shown.getFile().equals("heart")).findFirst().get();
        Texture unpainted = ((SpriteDrawable) card.getDrawable()).getSprite().getTexture();
        Board.open("picture 16x16");
        // The palette numbers the colours as the image's columns meet them.
        assertNotNull(Phone.screen(), Phone.find("color (43a047ff) \"1\""));
        assertNotNull(Phone.find("color (e53935ff) \"4\""));

        Phone.tapOn("color (e53935ff)");
        Board.tap(6, 3);
        assertTrue(Board.cell(6, 3).isColored());
        assertEquals(Board.rgba('R'), Board.pixel(6, 3));
        // A blue cell is only previewed in the picked red at 30 % alpha; transparent and coloured cells do nothing.
        Board.tap(4, 6);
        assertFalse(Board.cell(4, 6).isColored());
        assertEquals(Board.rgba('R') & 0xFFFFFF00 | 0x4C, Board.pixel(4, 6));
        Board.tap(0, 0);
        Board.tap(6, 3);
        Phone.frames(5);
        assertNotNull(Phone.screen(), Phone.find("\"17\""));
        assertNotNull(Phone.find("topbar_points \"1\""));
        assertEquals(1, Phone.game.userData.getPixels());

        float zoom = Phone.game.gameCamera.zoom;
        Phone.pinch(540, 800, 200, 600);
        Board.settle();
        assertTrue(Phone.game.gameCamera.zoom < zoom);
        assertTrue("the grid shows", Board.get(Phone.game.getScreen(), "drawBorders"));
        float x = Phone.game.gameCamera.position.x;
        Phone.drag(540, 800, 740, 800);
        Board.settle();
        assertNotEquals(x, Phone.game.gameCamera.position.x, 1);

        Phone.tapOn("topbar_back");
        Board.until(() -> Phone.game.getScreen() instanceof MainScreen);
        Phone.frames(70);
        // One flag a cell, at side * x + y with y counted upwards.
        int[] saved = new JsonReader().parse(Board.progress()).get("progress").get(0).get("bytes").asIntArray();
        assertEquals(Board.progress(), 1, saved[16 * 6 + 15 - 3]);
        assertEquals(1, Arrays.stream(saved).sum());
        // Leaving an unfinished image counts it in no category.
        assertArrayEquals(new int[10], Phone.game.userData.coloredByCategory);
        // The card shows the coloured picture and has freed the texture it showed before.
        assertNotSame(unpainted, ((SpriteDrawable) card.getDrawable()).getSprite().getTexture());
        assertEquals(0, unpainted.getTextureObjectHandle());

        Board.open("picture 16x16");
        assertTrue(Board.cell(6, 3).isColored());
        assertEquals(Board.rgba('R'), Board.pixel(6, 3));
        assertEquals(0, Board.pixel(4, 6));
    }
}
