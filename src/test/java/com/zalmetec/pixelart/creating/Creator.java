package com.zalmetec.pixelart.creating;

import static com.zalmetec.pixelart.Steps.tap;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Json;
import com.zalmetec.pixelart.Steps;
import com.zalmetec.pixelart.data.CreatedList;
import com.zalmetec.pixelart.data.EditorProgress;
import com.zalmetec.pixelart.screens.EditorScreen;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowActivity;
import phone.Phone;

/** The steps the creating tests share: a signed-in player in the editor, its canvas, and what the game saved. */
final class Creator {
    static final String EMAIL = "player@example.com";
    static final String BLACK = "color (000000ff)", RED = "color (ed6a5aff)";
    /** A canvas cell is 84 screen pixels at the editor's first zoom; (582, 872) is the centre of one near the middle. */
    static final int CELL = 84, X = 582, Y = 872;

    /** Runs frames until the condition holds, at most 600. */
    static void until(String what, BooleanSupplier condition) {
        Phone.until(what, 600, condition);
    }

    /** Taps a popup's button and waits for the popup and its dimmed background to go. */
    static void choose(String button) {
        tap(button);
        until("the popup stays", () -> Phone.find(button) == null && Phone.items().stream().noneMatch(item -> item.text.equals("background")));
        Phone.frames(5);
    }

    /** A new phone: the ads consent answered, then signed in with Google from the create button. */
    static void signIn() {
        Steps.start("\"Yes\"");
        tap("create");
        Steps.googleSignIn();
    }

    /** Opens the editor from the create button, stepping through its first-time tutorial. */
    static void openEditor() {
        tap("create");
        until("no editor", () -> Phone.game.getScreen() instanceof EditorScreen);
        Phone.frames(20);
        Steps.tutorial();
    }

    /** Taps the canvas cell that lies column cells right and row cells below the middle one, as first shown. */
    static void paint(int column, int row) {
        Phone.tap(X + column * CELL, Y + row * CELL);
    }

    /** The editor's counter of coloured cells. */
    static int cells() {
        for (Phone.Item item : Phone.items()) {
            if (item.actor instanceof Label && item.actor.getParent() instanceof Table
                    && ((Table) item.actor.getParent()).getBackground() instanceof BaseDrawable
                    && "counter".equals(((BaseDrawable) ((Table) item.actor.getParent()).getBackground()).getName())) {
                return Integer.parseInt(((Label) item.actor).getText().toString());
            }
        }
        throw new AssertionError("no counter on\n" + Phone.screen());
    }

    /** The draft the editor saved, or null. */
    static EditorProgress draft() {
        return new Json().fromJson(EditorProgress.class, Phone.game.progressPrefs.getString("editor_progress"));
    }

    static CreatedList created() {
        return new Json().fromJson(CreatedList.class, Phone.game.userPrefs.getString("created"));
    }

    /** The picture a share screen shows: imagecache/cache.png. */
    static Pixmap cache() {
        return new Pixmap(Gdx.files.local("imagecache/cache.png"));
    }

    /** Draws in the editor and goes on to the share screen. */
    static void drawAndConfirm() {
        paint(0, 0);
        paint(1, 0);
        tap("topbar_ok");
        until("no share screen", () -> Phone.find("\"Pintar\"") != null);
    }

    /** Answers the activity the game starts with the action (the picker, the camera) once it has started it. */
    static void answer(String action, File file) {
        until("no " + action, () -> {
            ShadowActivity.IntentForResult next = shadowOf(Phone.launcher).peekNextStartedActivityForResult();
            return next != null && action.equals(next.intent.getAction());
        });
        Phone.answer(file);
    }

    /** A photo: red on the left, blue on the right, a yellow disc in the middle; a PNG's top eighth is transparent. */
    static File photo(String name, int width, int height) throws IOException {
        boolean png = name.endsWith(".png");
        BufferedImage image = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - width / 2.0, dy = y - height / 2.0;
                image.setRGB(x, y, png && y < height / 8 ? 0 : dx * dx + dy * dy < height * height / 16.0 ? Color.YELLOW.getRGB()
                        : x < width / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
            }
        }
        File file = new File(Files.createTempDirectory("photos").toFile(), name);
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }
}
