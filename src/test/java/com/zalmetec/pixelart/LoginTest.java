/*
 * Checks sign-in with Google and Facebook, the dismissed prompt, and logging out, using Account
 * and Steps against Firebase Auth, Firestore and Storage. A new account gets a user document with
 * its provider, the local coins, one achievement document per entry of achievementManager.list,
 * and the provider photo served by a local HttpServer. An existing account brings back its coins,
 * points, gallery, created list and achievements, and its removed_images entries are applied and
 * cleared. A cancelled sign-in leaves the user anonymous, and logging out clears the account.
 * Account.clearProperties runs after each test, since some tests set system properties.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Signing in with Google or Facebook, dismissing the prompt, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void clearProperties() {
        Account.clearProperties();
    }

    @Test
    public void googleSignInCreatesANewAccountWithTheProviderPhoto() throws Exception {
        // servePhoto serves the given bytes over a local HttpServer as the provider photo; the
        // finally block stops it even when an assertion fails.
        HttpServer server = Steps.servePhoto(Files.readAllBytes(Paths.get("src/main/assets/share_en.png")));
        try {
            Steps.start("\"Yes\"");
            Account.googleSignIn("new@example.com", "Newbie");

            Account.show("\"Newbie\"");
            assertNotNull(Account.find("\"Edit\""));
            assertNotNull(Account.find("topbar_coins \"50\""));
            DocumentReference user = Account.user("new@example.com");
            assertEquals("Newbie", user.get().getResult().getString("fullname"));
            assertEquals("Google", user.get().getResult().getString("provider"));
            assertEquals("the local coins go with the new account", 50, user.get().getResult().getDouble("coins"), 0);
            // The achievements subcollection has one document per entry of the game's achievement
            // list.
            assertEquals(Phone.game.achievementManager.list.size(), user.collection("achievements").get().getResult().size());
            StorageReference stored = FirebaseStorage.getInstance().getReference().child("profile/new@example.com.png");
            // Waits until the photo has been uploaded; 1 << 20 caps the read at 1,048,576 bytes.
            Account.until(() -> stored.getBytes(1 << 20).isSuccessful(), "no photo uploaded");
            Account.show("picture 300x300");
            Account.until(() -> Phone.game.userPrefs.getString("user_data").contains("new@example.com"), "the account is not saved");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void googleSignInRestoresAnExistingAccountAndItsAchievements() throws Exception {
        Steps.start("\"Yes\"");
        String email = "old@example.com";
        // This seeds an account with 420 coins and 6000 points, as checked below, and a created
        // list of c1 and c2.
        Account.seed(email, "Old Timer", 420, 6000, "[c1, c2]");
        gallery(email, "a1_b@example.com", true);
        gallery(email, "a2_b@example.com", false);
        Map<String, Object> removed = new HashMap<>();
        // This removed_images entry names c2, so c2 must be left out of the created list after
        // sign-in, and the entry itself cleared.
        removed.put("id", "c2_" + email);
        Account.user(email).collection("removed_images").document("r1").set(removed);
        Account.achievement(email, "level_1", 6000, true, true);
        Account.achievement(email, "level_2", 6000, true, false);
        Account.achievement(email, "level_3", 6000, false, false);
        FirebaseStorage.getInstance().getReference().child("profile/" + email + ".png")
                .putBytes(Files.readAllBytes(Paths.get("src/main/assets/img/circle.png")));
        Account.googleSignIn(email, "Old");

        Account.show("\"Old Timer\"");
        Account.gone("\"Loading...\"");
        assertNotNull(Account.find("\"Welcome Old Timer\""));
        assertNotNull(Account.find("picture 32x32"));
        assertNotNull(Account.find("topbar_coins \"420\""));
        assertNotNull(Account.find("topbar_points \"6000\""));
        assertEquals("2 1 1 2", Steps.counters());
        String created = Phone.game.userPrefs.getString("created");
        assertTrue(created, created.contains("c1_" + email) && !created.contains("c2_"));
        assertTrue(Account.user(email).collection("removed_images").get().getResult().isEmpty());

        Steps.tap("achievements");
        Phone.Item level1 = Account.show("\"Level 1\"");
        Phone.Item level2 = Account.find("\"Level 2\"");
        // Comparing x positions places each mark in the same column as the achievement it belongs
        // to.
        assertEquals(level1.x, Account.find("claimed").x);
        assertEquals(level2.x, Account.find("button_claim \"Claim\"").x);
        assertEquals(level1.x, Account.find("\"60%\"").x);
    }

    @Test
    public void cancelledSignInShowsAnErrorAndThePromptIsDismissed() {
        Steps.start("\"Yes\"");
        Steps.tap("create");
        // With the default remote config, no Facebook button is offered.
        assertNull("facebook_login is 0 by default", Account.find("facebook_button"));
        Steps.tap("\"Skip\"");
        Account.gone("google_button");

        Steps.tap("create");
        Steps.tap("google_button");
        // Answering the sign-in with no result makes it fail with a login error.
        Phone.answer(null);
        Account.show("\"Login error\"");
        Phone.back();
        Phone.frames(40);
        // Back is ignored while the error shows; only popup_right closes it, and Back then
        // dismisses the prompt.
        assertNotNull("Back waits while the error shows", Account.find("\"Login error\""));
        Steps.tap("popup_right");
        Account.gone("\"Login error\"");
        Phone.back();
        Account.gone("google_button");
        assertFalse(Phone.game.userData.activeSession);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void facebookSignInIsOfferedWhenRemoteConfigTurnsItOn() throws Exception {
        // Turns on facebook_login through remote config, and the system properties give the
        // account that the sign-in returns.
        Steps.fileSetting("remoteconfig.values", "facebook_login=1\n");
        System.setProperty("signin.email", "fay@example.com");
        System.setProperty("signin.name", "Fay");
        Steps.start("\"Yes\"");
        Steps.tap("create");
        Steps.tap("facebook_button");
        assertTrue(Phone.started().contains("com.facebook.LOGIN"));
        Phone.answer(new File("account"));

        Account.gone("facebook_button");
        assertTrue(Phone.game.userData.activeSession);
        assertEquals("Facebook", Account.user("fay@example.com").get().getResult().getString("provider"));
    }

    @Test
    public void signInWithoutStoredPhotoOrAchievementsEndsAndLogOutClearsTheAccount() {
        Steps.start("\"Yes\"");
        String email = "old@example.com";
        // This account has no stored photo and no achievements, yet sign-in must still finish
        // loading and create the full set of achievement documents.
        Account.seed(email, "Old Timer", 420, 1234, "[c1]");
        gallery(email, "a1_b@example.com", true);
        Account.googleSignIn(email, "Old");
        Account.show("\"Old Timer\"");
        Account.gone("\"Loading...\"");
        assertEquals(Phone.game.achievementManager.list.size(), Account.user(email).collection("achievements").get().getResult().size());

        Steps.tap("\"Edit\"");
        // Logging out resets the shown name, coins, points and counters, and clears the local
        // created and progress entries and the Firebase user.
        Steps.tap("\"Log out\"");
        Steps.tap("popup_right");
        Account.show("\"Log in\"");
        assertNotNull(Account.find("\"GUEST\""));
        assertNotNull(Account.find("topbar_coins \"0\""));
        assertNotNull(Account.find("topbar_points \"0\""));
        assertEquals("0 0 0 0", Steps.counters());
        assertFalse(Phone.game.userData.activeSession);
        assertFalse(Phone.game.userPrefs.contains("created"));
        assertFalse(Phone.game.progressPrefs.contains("progress"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Writes one cloud gallery entry, marking it both completed and liked when completed is true.
     */
    static void gallery(String email, String file, boolean completed) {
        Map<String, Object> image = new HashMap<>();
        image.put("author", "b@example.com");
        image.put("completed", completed);
        image.put("liked", completed);
        Account.user(email).collection("gallery").document(file).set(image);
    }
}
