package com.zalmetec.pixelart;

import static org.junit.Assert.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.robolectric.RuntimeEnvironment;
import phone.Phone;

/** Steps shared by the profile and gallery tests. */
class ProfileSteps {

    /** Puts colouring progress where the game keeps it, as its Json writes it; before Phone.start(). */
    static void seedProgress(String entries) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zalmetec.pixelart_gallery", 0).edit()
                .putString("progress", "{progress:[" + entries + "],editorProgress:{}}").commit();
    }

    /** Starts the phone, answers the ads consent and opens the profile tab. */
    static void startOnProfile() {
        Steps.start("\"Yes\"");
        openProfile();
    }

    /** Waits until what shows the words has faded out and, a few frames later, its fade has ended. */
    static void gone(String words) {
        until(() -> Phone.find(words) == null);
        Phone.frames(10);
    }

    static void openProfile() {
        tapOn("profile");
        until(() -> Phone.find("\"Gallery\"") != null);
        settle();
    }

    /** Logs in with Google from the profile's button. */
    static void logIn() {
        tapOn("\"Log in\"");
        Steps.googleSignIn();
        until(() -> Phone.find("\"Edit\"") != null);
        settle();
    }

    static String progress() {
        return Phone.game.progressPrefs.getString("progress");
    }

    /** The pictures shown, by size, e.g. "picture 16x16". */
    static List<String> pictures() {
        return Phone.items().stream().map(item -> item.text).filter(text -> text.startsWith("picture")).sorted().collect(Collectors.toList());
    }

    /** Taps the control named so that lies nearest the given picture: a card's own button. */
    static void tapNear(String picture, String control) {
        settle();
        Phone.Item card = Phone.find(picture);
        assertTrue(Phone.screen(), card != null);
        Phone.Item item = Phone.items().stream().filter(i -> i.text.startsWith(control))
                .min(Comparator.comparingInt(i -> Math.abs(i.x - card.x) + Math.abs(i.y - card.y))).orElse(null);
        assertTrue(Phone.screen(), item != null);
        Phone.tap(item.x, item.y);
    }

    /** Taps what shows the words once it shows and stands still. */
    static void tapOn(String words) {
        until(() -> Phone.find(words) != null);
        settle();
        Phone.tapOn(words);
    }

    /** Runs frames until nothing on the screen moves, so that a tap lands where it is aimed. */
    static void settle() {
        String before = "";
        for (int i = 0; i < 600 && !before.equals(Phone.screen()); i++) {
            before = Phone.screen();
            Phone.frame();
        }
    }

    /** Runs frames until the condition holds, at most about ten seconds of them. */
    static void until(BooleanSupplier condition) {
        Phone.until("waited in vain", 600, condition);
    }
}
