package com.zalmetec.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zalmetec.pixelart.data.UserData;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import phone.Phone;

/** Steps that the coin, store and reward tests share. */
final class CoinSteps {
    static final String EMAIL = "player@example.com";

    /** Runs frames until the condition holds; fails after about 600 frames. */
    static void until(BooleanSupplier condition, String what) {
        Phone.until("never " + what, 600, condition);
    }

    /** Runs frames until something shows the words. */
    static void waitFor(String words) {
        until(() -> Phone.find(words) != null, "shows " + words);
    }

    /** Taps the n-th (from 0) of the visible actors that show the words: popups come after what lies beneath. */
    static void tap(String words, int n) {
        Steps.steady(words);
        List<Phone.Item> items = Phone.items().stream().filter(item -> item.text.contains(words)).collect(Collectors.toList());
        Phone.Item item = items.get(n < 0 ? items.size() + n : n);
        Phone.tap(item.x, item.y);
    }

    /** Taps the close button of the popup that shows the words, and lets the popup leave the stage. */
    static void close(String button, String words) {
        Steps.tap(button);
        until(() -> Phone.find(words) == null, "closes " + words);
        Phone.frames(10);
    }

    /** Taps a button of the navigation bar and lets the view slide in. */
    static void openTab(String name) {
        Steps.tap(name);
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

    /** Logs in with Google to a profile made on another phone, with these fields and a photo. */
    static void logIn(Object... fields) {
        UserData cloud = new UserData();
        cloud.setEmail(EMAIL);
        cloud.setFullName("Player");
        cloud.setLinkProvider("Google");
        Phone.game.firestoreInterface.createNewUser(cloud);
        if (fields.length > 0) FirebaseFirestore.getInstance().collection("users").document(EMAIL).update((String) fields[0], fields[1],
                Arrays.copyOfRange(fields, 2, fields.length));
        FirebaseStorage.getInstance().getReference().child("profile/" + EMAIL + ".png").putBytes(Gdx.files.internal("share_en.png").readBytes());
        openTab("profile");
        Steps.tap("\"Log in\"");
        Steps.googleSignIn();
        waitFor("\"Player\"");
    }

    /** Opens the app on a later day: the saved last session, and any saved dates named, lie a day back. */
    static void openNextDay(String... dates) {
        until(() -> !Phone.game.REQUEST_SAVE_USERDATA, "saves");
        Preferences prefs = Phone.game.userPrefs;
        String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 3600000L);
        String data = prefs.getString("user_data").replaceAll("lastSessionDate:\\d+", "lastSessionDate:" + yesterday);
        for (String date : dates) data = data.replaceAll(date + ":\\d+", date + ":" + yesterday);
        prefs.putString("user_data", data);
        prefs.flush();
        Phone.open();
    }

    /** The last activity started since the last call, past the Play Games sign-in of the launch, or null. */
    static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(Phone.launcher).getNextStartedActivity()) != null; )
            if (!"com.google.android.gms.games.SIGN_IN".equals(next.getAction())) last = next;
        return last;
    }
}
