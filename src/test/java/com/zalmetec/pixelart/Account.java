package com.zalmetec.pixelart;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import phone.Phone;

/** Steps of the sign-in tests: waiting for what the player sees, signing in, and accounts in the Firestore stand-in. */
class Account {

    static void until(BooleanSupplier condition, String what) {
        Phone.until(what, 1500, condition);
    }

    /** The first shown actor whose text holds these whole words. */
    static Phone.Item find(String words) {
        for (Phone.Item item : Phone.items()) if ((" " + item.text + " ").contains(" " + words + " ")) return item;
        return null;
    }

    /** Waits until the words show and their fade-in is over. */
    static Phone.Item show(String words) {
        until(() -> find(words) != null, "nothing shows " + words);
        Phone.frames(40);
        return find(words);
    }

    /** Waits until the words are gone and the fade-out has removed them. */
    static void gone(String words) {
        until(() -> find(words) == null, words + " still shows");
        Phone.frames(40);
    }

    /** Opens the login prompt from the Profile tab and signs in with Google as the given account. */
    static void googleSignIn(String email, String name) {
        System.setProperty("signin.email", email);
        System.setProperty("signin.name", name);
        Steps.tap("profile");
        Steps.tap("\"Log in\"");
        Steps.googleSignIn();
    }

    static DocumentReference user(String email) {
        return FirebaseFirestore.getInstance().collection("users").document(email);
    }

    /** An account as the game stores it in Firestore. */
    static void seed(String email, String name, int coins, int pixels, String created) {
        Map<String, Object> user = new HashMap<>();
        for (String number : new String[]{"anonymous_followers", "pending_colored_images", "pending_colored_pixels", "pending_new_likes",
                "total_colored_images", "total_new_likes", "last_claimed_bonus_date", "last_session_date", "consecutive_days"}) {
            user.put(number, 0);
        }
        user.put("fullname", name);
        user.put("provider", "Google");
        user.put("followers", "[b@example.com]");
        user.put("following", "[b@example.com, c@example.com]");
        user.put("created", created);
        user.put("coins", coins);
        user.put("pixels", pixels);
        user.put("coloredByCategory", "[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]");
        user.put("approved_images", false);
        user(email).set(user);
    }

    static void achievement(String email, String id, int steps, boolean unlocked, boolean claimed) {
        Map<String, Object> achievement = new HashMap<>();
        achievement.put("id", id);
        achievement.put("steps", steps);
        achievement.put("unlocked", unlocked);
        achievement.put("claimed", claimed);
        user(email).collection("achievements").document(id).set(achievement);
    }

    static void clearProperties() {
        for (String name : new String[]{"signin.email", "signin.name", "signin.photo", "remoteconfig.values"}) System.clearProperty(name);
    }
}
