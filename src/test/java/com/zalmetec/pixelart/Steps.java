package com.zalmetec.pixelart;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import phone.Phone;

/** Steps that the tests share: opening the app, tapping what stands still, signing in, tutorials, and what the stand-ins hold. */
public final class Steps {

    /** Runs frames until the condition holds; fails after about 300 frames. */
    public static void until(BooleanSupplier condition, String what) {
        Phone.until("never " + what, 300, condition);
    }

    /** Runs frames until something shows the words, or with shown false until nothing does. */
    public static void waitFor(String words, boolean shown) {
        until(() -> (Phone.find(words) != null) == shown, (shown ? "shows " : "hides ") + words);
    }

    /** What shows the words, once it shows at the same place in two frames running. */
    public static Phone.Item steady(String words) {
        Phone.Item[] item = new Phone.Item[1];
        Phone.until("never shows " + words + " standing still", 1500, () -> {
            Phone.Item before = Phone.find(words);
            if (before == null) return false;
            Phone.frame();
            item[0] = Phone.find(words);
            return item[0] != null && item[0].x == before.x && item[0].y == before.y;
        });
        return item[0];
    }

    /** Taps what shows the words, once it shows and stands still. */
    public static void tap(String words) {
        Phone.Item item = steady(words);
        Phone.tap(item.x, item.y);
    }

    /** Opens the app and answers the ads consent popup of a first start. */
    public static void start(String answer) {
        Phone.start();
        answerConsent(answer);
    }

    /** Answers the ads consent popup of a first start and closes it. */
    public static void answerConsent(String answer) {
        tap(answer);
        tap("\"OK\"");
        waitFor("DATA USAGE", false);
        settle();
    }

    /** Runs frames until no window on the stage is modal (consent, rating, tutorial) or still fading in or out. */
    public static void settle() {
        until(() -> {
            for (Actor actor : Phone.game.stage.getActors()) {
                if (actor instanceof Window && (((Window) actor).isModal() || actor.hasActions())) return false;
            }
            return true;
        }, "settles");
    }

    /** Runs frames until the game has written what it flagged for saving. */
    public static void saved() {
        until(() -> !Phone.game.REQUEST_SAVE_USERDATA, "saved");
    }

    /** Signs in with Google from the open sign-in prompt as the signin.* account, and waits for the login to end. */
    public static void googleSignIn() {
        tap("google_button");
        Phone.answer(new File("account"));
        Phone.until("never signs in", 1500, () -> Phone.game.userData.activeSession
                && Phone.find("google_button") == null && Phone.find("loading_icon") == null);
        settle();
    }

    /** The page of the tutorial that shows, or null. */
    static String page() {
        for (Phone.Item item : Phone.items()) if (item.text.matches("tutorial_\\d+")) return item.text;
        return null;
    }

    /** Steps through the tutorial popup that shows, if one does, a page at a time as each page shows. */
    public static void tutorial() {
        while (Phone.find("tutorial_right") != null) {
            String left = page();
            tap("tutorial_right");
            until(() -> Phone.find("tutorial_right") == null || page() != null && !page().equals(left), "turns the page");
        }
        settle();
    }

    /** A document as the Firestore stand-in holds it now. */
    public static DocumentSnapshot document(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    /** The Gallery, Created, Followers and Following counts of the profile's tabs. */
    static String counters() {
        return counter("Gallery") + " " + counter("Created") + " " + counter("Followers") + " " + counter("Following");
    }

    /** The number shown above the last tab of that name. */
    static String counter(String tab) {
        Phone.Item name = null;
        for (Phone.Item item : Phone.items()) if (item.text.equals("\"" + tab + "\"")) name = item;
        for (Phone.Item item : Phone.items()) {
            if (Math.abs(item.x - name.x) <= 3 && item.y < name.y && item.y > name.y - 100) return item.text.replace("\"", "");
        }
        return null;
    }

    /** Writes the text to a new temporary file and names that file in the system property, for the next start. */
    public static void fileSetting(String property, String text) throws IOException {
        File file = File.createTempFile(property, ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        System.setProperty(property, file.getPath());
    }

    /** Serves the bytes on this machine as the photo of the signin.* account (signin.photo); stop the server when done. */
    static HttpServer servePhoto(byte[] photo) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, photo.length);
            exchange.getResponseBody().write(photo);
            exchange.close();
        });
        server.start();
        System.setProperty("signin.photo", "http://localhost:" + server.getAddress().getPort() + "/photo.png");
        return server;
    }
}
