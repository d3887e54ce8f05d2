package com.zalmetec.pixelart;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmetec.pixelart.UI.ImageCard;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import phone.Phone;

/**
 * The community the feed tests start with, given to the Firestore and Storage stand-ins through firestore.data
 * and storage.dir: the studio's 4 curated images, 50 rated images of Ann, Bob and Cat (Ann's are 80x80, the
 * others 24x24), the four users' profiles with photos, Ann's gallery and 4 more followers without profiles, and
 * the player's account.
 */
class Community {
    static final String ANN = "ann@example.com", BOB = "bob@example.com", CAT = "cat@example.com", PLAYER = "player@example.com";
    static final String[] AUTHORS = {ANN, BOB, CAT};
    static final int[] CATEGORIES = {1, 2, 3, 5, 6};

    /** Rated image i: author AUTHORS[i % 3], category CATEGORIES[i % 5], rating 100 - i, likes i * 7 % 120. */
    static String image(int i) {
        return String.format("2024%04d_%s", i, AUTHORS[i % 3]);
    }

    /** Writes the community to a new folder for the next Phone.start(); a ghost named has the first rated image and no profile. */
    static void give(String ghost) throws IOException {
        File dir = Files.createTempDirectory("community").toFile();
        StringBuilder images = new StringBuilder();
        if (ghost != null) {
            images.append(String.format("\"2024_%s\": {\"author\": \"%1$s\", \"file\": \"2024_%1$s\", \"category\": 1, \"rating\": 200},", ghost));
            png(new File(dir, "images/2024_" + ghost + ".png"), 24, 0);
        }
        for (int i = 0; i < 4; i++) {
            String file = "studio" + i + "_support@studio.example";
            images.append(String.format("\"%s\": {\"author\": \"support@studio.example\", \"file\": \"%1$s\", \"category\": %d, \"rating\": 0, \"likes\": %d},",
                    file, 1 + i % 2, 10 * i));
            png(new File(dir, "images/" + file + ".png"), 16, i);
        }
        for (int i = 0; i < 50; i++) {
            images.append(String.format("\"%s\": {\"author\": \"%s\", \"file\": \"%1$s\", \"category\": %d, \"rating\": %d, \"likes\": %d, \"colored\": 0, \"date\": %d},",
                    image(i), AUTHORS[i % 3], CATEGORIES[i % 5], 100 - i, i * 7 % 120, System.currentTimeMillis() - i % 8 * 86400000L));
            png(new File(dir, "images/" + image(i) + ".png"), i % 3 == 0 ? 80 : 24, i);
        }
        for (String user : new String[]{ANN, BOB, CAT, PLAYER}) png(new File(dir, "profile/" + user + ".png"), 64, user.length());
        String json = "{\"images\": {" + images.substring(0, images.length() - 1) + "}, \"users\": {"
                + user(ANN, "Ann", "[bob@example.com, cat@example.com, player@example.com, fan1@x.y, fan2@x.y, fan3@x.y, fan4@x.y]", "[bob@example.com]", "[20240000, 20240003]") + ","
                + user(BOB, "Bob", "[ann@example.com]", "[ann@example.com, cat@example.com]", "[20240001]") + ","
                + user(CAT, "Cat", "[bob@example.com]", "[ann@example.com]", "[20240002]") + ","
                + user(PLAYER, "Player", "[bob@example.com, cat@example.com]", "[ann@example.com, support@studio.example]", "") + "},"
                + "\"users/ann@example.com/gallery\": {\"20240003_ann@example.com\": {\"completed\": true, \"liked\": false, \"author\": \"ann@example.com\"},"
                + " \"20240001_bob@example.com\": {\"completed\": false, \"liked\": true, \"author\": \"bob@example.com\"}},"
                + "\"users/player@example.com/achievements\": {\"level_1\": {\"id\": \"level_1\", \"steps\": 0, \"unlocked\": false, \"claimed\": false}}}";
        File data = new File(dir, "firestore.json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firestore.data", data.getPath());
        System.setProperty("storage.dir", dir.getPath());
    }

    static void clear() {
        System.clearProperty("firestore.data");
        System.clearProperty("storage.dir");
    }

    private static String user(String email, String name, String followers, String following, String created) {
        return String.format("\"%s\": {\"fullname\": \"%s\", \"biography\": \"Bio of %2$s\", \"website\": \"\", \"provider\": \"google.com\","
                + " \"followers\": \"%s\", \"following\": \"%s\", \"created\": \"%s\", \"anonymous_followers\": 2, \"coins\": 0, \"pixels\": 0,"
                + " \"pending_colored_pixels\": 0, \"pending_colored_images\": 0, \"pending_new_likes\": 0, \"total_colored_images\": 0,"
                + " \"total_new_likes\": 0, \"coloredByCategory\": \"[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]\", \"consecutive_days\": 0,"
                + " \"last_session_date\": 0, \"last_claimed_bonus_date\": 0, \"approved_images\": false}", email, name, followers, following, created);
    }

    /** A square of one colour with a red corner: two colours. */
    private static void png(File file, int size, int seed) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Color color = Color.getHSBColor(seed * 0.13f, 0.8f, 0.7f);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) image.setRGB(x, y, x < size / 4 && y < size / 4 ? 0xFFFF0000 : color.getRGB());
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /** Closes the info card; its fade takes 0.3 s, and each frame at least 10 ms. */
    static void closeCard() {
        Phone.tapOn("close");
        Phone.frames(60);
    }

    /** Runs frames until the condition holds, for at most 30 s. */
    static void until(BooleanSupplier condition) {
        Phone.until("waited in vain", 3000, condition);
    }

    /** The image cards the player sees. */
    static List<ImageCard> cards() {
        List<ImageCard> cards = new ArrayList<>();
        for (Phone.Item item : Phone.items()) {
            ImageCard card = card(item.actor);
            if (card != null && item.text.startsWith("picture") && !cards.contains(card)) cards.add(card);
        }
        return cards;
    }

    static ImageCard card(Actor actor) {
        while (actor != null && !(actor instanceof ImageCard)) actor = actor.getParent();
        return (ImageCard) actor;
    }

    /** Taps what shows the words on the card of the image. */
    static void tapOnCard(String file, String words) {
        for (Phone.Item item : Phone.items()) {
            ImageCard card = card(item.actor);
            if (card != null && card.getFile().equals(file) && item.text.contains(words)) {
                Phone.tap(item.x, item.y);
                return;
            }
        }
        throw new AssertionError("no " + words + " on the card of " + file + " on\n" + Phone.screen());
    }

    /** Taps the last actor that shows the words: the one on top, where a view covers others. */
    static void tapLast(String words) {
        Phone.Item last = null;
        for (Phone.Item item : Phone.items()) if (item.text.contains(words)) last = item;
        if (last == null) throw new AssertionError("nothing shows " + words + " on\n" + Phone.screen());
        Phone.tap(last.x, last.y);
    }
}
