package com.zalmetec.pixelart.colouring;


import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;
import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.gameUI.Pixel;
import com.zalmetec.pixelart.screens.GameScreen;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import phone.Phone;

/** The colouring tests' shared steps: images of our own in the feed, opening one, and the board's cells on the screen. */
public class Board {
    static final String LETTERS = "RGBK";
    static final int[] ARGB = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFF212121};

    /**
     * Writes imagecache/NAME.png into the app's folder before Phone.start(), one letter a pixel (R, G, B, K; '.' is
     * transparent), rows top-down. The start keeps it, so the feed's bundled image NAME shows it.
     */
    public static void image(String name, String... rows) {
        BufferedImage image = new BufferedImage(rows.length, rows.length, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows.length; x++) {
                int letter = LETTERS.indexOf(rows[y].charAt(x));
                image.setRGB(x, y, letter < 0 ? 0 : ARGB[letter]);
            }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imagecache/" + name + ".png");
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A letter's colour as the game keeps it, RGBA8888. */
    public static int rgba(char letter) {
        int argb = ARGB[LETTERS.indexOf(letter)];
        return argb << 8 | argb >>> 24;
    }

    /** Taps a feed picture, runs frames until the board is built, and steps through the first-time tutorial. */
    public static GameScreen open(String picture) {
        Phone.tapOn(picture);
        until(() -> Phone.game.getScreen() instanceof GameScreen && (boolean) get(Phone.game.getScreen(), "drawImage"));
        Phone.frames(30);
        Steps.tutorial();
        return (GameScreen) Phone.game.getScreen();
    }

    public static void until(BooleanSupplier condition) {
        Phone.until("waited in vain", 500, condition);
    }

    /** Runs frames until the game camera stands still. */
    public static void settle() {
        Vector3 last = new Vector3(-1, -1, -1);
        for (int i = 0; i < 100; i++) {
            Phone.frames(5);
            Vector3 now = new Vector3(Phone.game.gameCamera.position.x, Phone.game.gameCamera.position.y, Phone.game.gameCamera.zoom);
            if (now.epsilonEquals(last, 0.01f)) return;
            last = now;
        }
    }

    /** The cell at column X and row Y (top-down) of the image on the board. */
    public static Pixel cell(int x, int y) {
        ArrayList<Pixel> cells = get(Phone.game.getScreen(), "pixelList");
        int side = (int) Math.round(Math.sqrt(cells.size()));
        return cells.get(x * side + side - 1 - y);
    }

    /** Taps a cell's centre, found through the game camera; first drags the board (one axis at a time, so it does not fling) until the cell shows. */
    public static void tap(int x, int y) {
        for (int i = 0; i < 6; i++) {
            settle();
            Vector3 point = Phone.game.gameCamera.project(new Vector3(cell(x, y).getX() + 21, cell(x, y).getY() + 21, 0));
            float screenX = point.x, screenY = Phone.HEIGHT - point.y;
            if (screenX > 60 && screenX < 1020 && screenY > 220 && screenY < 1380) {
                Phone.tap(screenX, screenY);
                return;
            }
            if (screenX <= 60 || screenX >= 1020) Phone.drag(540, 800, 540 + Math.max(-400, Math.min(400, 540 - screenX)), 800);
            else Phone.drag(540, 800, 540, 800 + Math.max(-400, Math.min(400, 800 - screenY)));
        }
        throw new AssertionError("cell " + x + "," + y + " does not come into view");
    }

    /** The coloured image's pixel at column X and row Y, RGBA8888. */
    public static int pixel(int x, int y) {
        Pixmap pixmap = get(get(Phone.game.getScreen(), "core"), "coloredPixmap");
        return pixmap.getPixel(x, y);
    }

    /** The saved colouring progress (Preferences com.zalmetec.pixelart_gallery "progress"). */
    public static String progress() {
        return Gdx.app.getPreferences("com.zalmetec.pixelart_gallery").getString("progress");
    }

    public static <T> T get(Object object, String field) {
        return ReflectionHelpers.getField(object, field);
    }
}
