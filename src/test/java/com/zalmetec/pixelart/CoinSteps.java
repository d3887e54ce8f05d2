package com.zalmetec.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import phone.Phone;

/** Steps that the coin, store and reward tests share. */
final class CoinSteps {

    /** Runs frames until the condition holds; fails after about 600 frames. */
    static void until(BooleanSupplier condition, String what) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            Phone.frame();
        }
        throw new AssertionError("never " + what + " on\n" + Phone.screen());
    }

    /** Runs frames until something shows the words. */
    static void waitFor(String words) {
        until(() -> Phone.find(words) != null, "shows " + words);
    }

    /** Taps what shows the words, once it shows and has stopped moving. */
    static void tap(String words) {
        atRest(words);
        Phone.tapOn(words);
    }

    /** Runs frames until something shows the words at the same place in two frames running. */
    static void atRest(String words) {
        until(() -> {
            Phone.Item item = Phone.find(words);
            Phone.frame();
            Phone.Item next = Phone.find(words);
            return item != null && next != null && item.x == next.x && item.y == next.y;
        }, "shows " + words + " at rest");
    }

    /** Taps the n-th (from 0) of the visible actors that show the words: popups come after what lies beneath. */
    static void tap(String words, int n) {
        atRest(words);
        List<Phone.Item> items = Phone.items().stream().filter(item -> item.text.contains(words)).collect(Collectors.toList());
        Phone.Item item = items.get(n < 0 ? items.size() + n : n);
        Phone.tap(item.x, item.y);
    }

    /** Taps the close button of the popup that shows the words, and lets the popup leave the stage. */
    static void close(String button, String words) {
        tap(button);
        until(() -> Phone.find(words) == null, "closes " + words);
        Phone.frames(10);
    }

    /** Opens the app and answers the ads consent popup. */
    static void start() {
        Phone.start();
        tap("\"Yes\"");
        close("\"OK\"", "DATA USAGE");
    }

    /** Taps a button of the navigation bar and lets the view slide in. */
    static void openTab(String name) {
        tap(name);
        Phone.frames(30);
    }

    /** Lets the game write what it flagged for saving (at most once a second), then opens the app again. */
    static void reopen() {
        until(() -> !Phone.game.REQUEST_SAVE_USERDATA && !Phone.game.REQUEST_SAVE_ACHIEVEMENTS, "saves");
        Phone.open();
    }

    static int coins() {
        return Phone.game.userData.getCoins();
    }

    /** Runs frames until the player's coins, and then the top bar, come to the amount. */
    static void hasCoins(int coins) {
        until(() -> coins() == coins, "has " + coins + " coins (has " + coins() + ")");
        waitFor("topbar_coins \"" + coins + "\"");
    }

    /** The last activity started since the last call, or null. */
    static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(Phone.launcher).getNextStartedActivity()) != null; ) last = next;
        return last;
    }
}
