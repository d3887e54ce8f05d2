// The phone stand-in: plays the device's part for the game under Robolectric, which hosts AndroidLauncher.
// It runs the GL thread's frames, sends touches and keys to the game's view, answers activities started for a
// result, and shows the display as text. `stubs/phone` runs it on commands read from standard input; the
// tests drive the game through the same static methods.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.HttpsCallableReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.zalmetec.pixelart.AndroidLauncher;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.screens.MainScreen;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static final int WIDTH = 1080, HEIGHT = 1920;
    public static AndroidLauncher launcher;
    public static PixelArtGame game;
    static AndroidGraphics graphics;
    static long lastFrame;
    static ShadowActivity.IntentSenderRequest answeredSender;
    static ShadowActivity.PermissionsRequest answeredPermission;
    static final Set<String> refused = new HashSet<>();
    static int toastsShown;
    static final GL10 GL = (GL10) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glGetString")) return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "";
        Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    });

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                System.out.print(command(line));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
    }

    /** Opens the app as a player would and runs frames until the loading screen has handed over to the main screen. */
    public static void start() {
        // A new phone: the stand-ins' process-wide state starts empty, as it does in a new run of stubs/phone.
        FirebaseAuth.getInstance().signOut();
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleApiClient.class, "signedIn", false);
        ReflectionHelpers.setStaticField(Leaderboards.class, "boards", null);
        ReflectionHelpers.setStaticField(Achievements.class, "sent", null);
        IInAppBillingService.Stub.testPaid = false;
        IInAppBillingService.Stub.testPurchases.clear();
        HttpsCallableReference.testResult = null;
        answeredSender = null;
        answeredPermission = null;
        refused.clear();
        toastsShown = 0;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), IInAppBillingService.Stub.standIn(application));
        // A browser, a store and a mail app, so that the links the game opens (Gdx.net.openURI) find an activity.
        ComponentName viewer = new ComponentName("phone.viewer", "phone.viewer.View");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"http", "https", "market", "mailto"}) links.addDataScheme(scheme);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(viewer, links);
        // The files a person gives the app's own folder (Gdx.files.local), e.g. imagecache/<file>.png for the feed.
        if (System.getProperty("local.dir") != null) copy(new File(System.getProperty("local.dir")), application.getFilesDir());
        // A camera: answer FILE to its request writes FILE where the request's EXTRA_OUTPUT asks.
        ComponentName camera = new ComponentName("phone.camera", "phone.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(camera, capture);
        open();
    }

    static void copy(File from, File to) {
        to.mkdirs();
        for (File file : from.listFiles()) {
            try {
                if (file.isDirectory()) copy(file, new File(to, file.getName()));
                else Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Opens the app, keeping what the phone holds, and runs frames until the main screen shows. */
    public static void open() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
        game = (PixelArtGame) launcher.getApplicationListener();
        lastFrame = System.nanoTime();
        long end = System.currentTimeMillis() + 60000;
        while (!(game.getScreen() instanceof MainScreen) && System.currentTimeMillis() < end) frame();
        frames(30);
    }

    /** One frame of the GL thread, after the main looper has run what is due by now. */
    public static void frame() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(now - lastFrame, 1000000)));
        lastFrame = now;
        graphics.onDrawFrame(GL);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Runs at most the given number of frames until the condition holds; fails with the screen when it never does. */
    public static void until(String what, int frames, BooleanSupplier condition) {
        for (int i = 0; i < frames; i++) {
            if (condition.getAsBoolean()) return;
            frame();
        }
        throw new AssertionError(what + " on\n" + screen());
    }

    public static String command(String line) {
        String[] word = line.split("\\s+");
        switch (word[0]) {
            case "tap": tap(f(word[1]), f(word[2])); return "";
            case "drag": drag(f(word[1]), f(word[2]), f(word[3]), f(word[4])); return "";
            case "pinch": pinch(f(word[1]), f(word[2]), f(word[3]), f(word[4])); return "";
            case "hold": hold(f(word[1]), f(word[2]), f(word[3]), f(word[4])); return "";
            case "back": back(); return "";
            case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1])); return "";
            case "type": type(line.substring(line.indexOf(' ') + 1)); return "";
            case "frames": frames(Integer.parseInt(word[1])); return "";
            case "screen": return screen();
            case "answer": return answer(word.length > 1 ? new File(line.substring(line.indexOf(' ') + 1)) : null);
            case "started": return started();
            case "permit": return permit(word.length > 1 && word[1].equals("yes"));
            case "reopen": open(); return "";
            default: return "unknown command: " + word[0] + "\n";
        }
    }

    static float f(String number) {
        return Float.parseFloat(number);
    }

    static void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    public static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    public static void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(3);
    }

    /** Two fingers on a level with X, Y, moving from FROM to TO pixels apart: apart zooms in, together zooms out. */
    public static void pinch(float x, float y, float from, float to) {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int step = 0; step <= 13; step++) {
            float half = (from + (to - from) * Math.min(10, Math.max(0, step - 1)) / 10) / 2;
            at[0].x = x - half;
            at[1].x = x + half;
            at[0].y = at[1].y = y;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | second : step == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, step == 0 || step == 13 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            graphics.getView().dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
        frames(3);
    }

    /** A long press at X1, Y1, then moved to X2, Y2 before lifting. */
    public static void hold(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(30);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(3);
    }

    public static void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** A key pressed and released, e.g. key DEL. */
    public static void key(int code) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frame();
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(3);
    }

    public static void type(String text) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        frames(3);
    }

    /** The current screen, then each visible actor of both stages: its text or drawable, and its centre in screen pixels. */
    public static String screen() {
        StringBuilder out = new StringBuilder(game.getScreen() == null ? "none" : game.getScreen().getClass().getSimpleName()).append('\n');
        for (Item item : items()) out.append("  ").append(item).append('\n');
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.append("  Android toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    /** A visible actor as the player sees it. */
    public static class Item {
        public final Actor actor;
        public final String text;
        public final int x, y;

        Item(Actor actor, String text, Vector2 centre) {
            this.actor = actor;
            this.text = text;
            this.x = Math.round(centre.x);
            this.y = Math.round(centre.y);
        }

        @Override
        public String toString() {
            return actor.getClass().getSimpleName() + " " + text + " " + x + "," + y + (actor.getScaleX() != 1 ? " scale " + actor.getScaleX() : "");
        }
    }

    public static List<Item> items() {
        List<Item> items = new ArrayList<>();
        for (Stage stage : new Stage[]{game.stage, game.stage2}) {
            if (stage != null) for (Actor actor : stage.getActors()) collect(stage, actor, items);
        }
        return items;
    }

    static void collect(Stage stage, Actor actor, List<Item> items) {
        if (!actor.isVisible() || actor.getColor().a < 0.05f || actor.getScaleX() == 0) return;
        String text = describe(actor);
        if (text != null) {
            Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            if (shown(actor, centre)) items.add(new Item(actor, text, stage.stageToScreenCoordinates(centre)));
            if (actor instanceof Button) return;
        }
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(stage, child, items);
    }

    /** The centre lies inside every scroll pane around the actor, and the actor is not faded out. */
    static boolean shown(Actor actor, Vector2 centre) {
        for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getColor().a < 0.05f) return false;
            if (parent instanceof ScrollPane) {
                Vector2 corner = parent.localToStageCoordinates(new Vector2());
                if (centre.x < corner.x || centre.y < corner.y || centre.x > corner.x + parent.getWidth() || centre.y > corner.y + parent.getHeight()) return false;
            }
        }
        return true;
    }

    static String describe(Actor actor) {
        if (actor instanceof Label) return "\"" + ((Label) actor).getText() + "\"";
        if (actor instanceof TextField) return "[" + ((TextField) actor).getText() + "]";
        if (actor instanceof Image) return name(((Image) actor).getDrawable());
        if (actor instanceof ProgressBar) return name(((ProgressBar) actor).getStyle().knob) + " " + ((ProgressBar) actor).getValue();
        if (actor instanceof Button) {
            Button button = (Button) actor;
            String text = actor instanceof ImageButton && ((ImageButton) actor).getStyle().imageUp != null
                    ? name(((ImageButton) actor).getStyle().imageUp) : name(button.getStyle().up);
            if (button.isChecked()) text += " checked";
            List<Item> labels = new ArrayList<>();
            for (Actor child : button.getChildren()) collect(actor.getStage(), child, labels);
            for (Item label : labels) if (label.actor instanceof Label) text += " " + label.text;
            return text;
        }
        return null;
    }

    /** A skin drawable's name; a picture made in code shows as "picture" and its size in pixels. */
    static String name(Drawable drawable) {
        if (drawable instanceof BaseDrawable && ((BaseDrawable) drawable).getName() != null) return ((BaseDrawable) drawable).getName();
        TextureRegion region = drawable instanceof TextureRegionDrawable ? ((TextureRegionDrawable) drawable).getRegion()
                : drawable instanceof SpriteDrawable ? ((SpriteDrawable) drawable).getSprite() : null;
        if (region != null) return "picture " + region.getRegionWidth() + "x" + region.getRegionHeight();
        return String.valueOf(drawable);
    }

    /** The first visible actor whose text or drawable name contains the given words, or null. */
    public static Item find(String words) {
        for (Item item : items()) if (item.text.contains(words)) return item;
        return null;
    }

    /** Taps the centre of the first visible actor that shows the given words. */
    public static void tapOn(String words) {
        Item item = find(words);
        if (item == null) throw new AssertionError("nothing shows " + words + " on\n" + screen());
        tap(item.x, item.y);
    }

    /** RESULT_OK with the file as data to the last activity started for a result; RESULT_CANCELED with no file. */
    public static String answer(File file) {
        ShadowActivity activity = shadowOf(launcher);
        // Robolectric hands them out newest first: the newest is answered, the older ones are dropped.
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult next; (next = activity.getNextStartedActivityForResult()) != null; ) if (last == null) last = next;
        Intent data = file == null ? null : new Intent().setData(Uri.fromFile(file));
        int code = file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (last != null) {
            Uri output = last.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null && file != null) new FileHandle(file).copyTo(new FileHandle(output.getPath()));
            activity.callOnActivityResult(last.requestCode, code, data);
        } else if (activity.getLastIntentSenderRequest() != null && activity.getLastIntentSenderRequest() != answeredSender) {
            answeredSender = activity.getLastIntentSenderRequest();
            activity.callOnActivityResult(answeredSender.requestCode, code, data);
        } else {
            return "no activity waits for a result\n";
        }
        frames(5);
        return "";
    }

    /** Grants (or denies) the permissions of the last request, and answers the request as the system dialog would. */
    public static String permit(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        if (request == null || request == answeredPermission) return "no permission was asked\n";
        answeredPermission = request;
        // As on Android, an app granted WRITE_EXTERNAL_STORAGE may read too.
        if (granted && Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            shadowOf(launcher).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int[] results = new int[request.requestedPermissions.length];
        if (granted) shadowOf(launcher).grantPermissions(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // After a first refusal the app may explain and ask again; after a second the system no longer lets it.
        if (!granted) for (String name : request.requestedPermissions)
            shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(name, refused.add(name));
        // Through the system dialog's activity result, which also lets the activity ask again.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(launcher).getNextStartedActivityForResult()) != null; )
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        frames(5);
        return "";
    }

    /** The activities started since the last call: action, package, type and extras. */
    public static String started() {
        // Robolectric hands them out newest first.
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(launcher).getNextStartedActivity()) != null; ) intents.add(0, intent);
        StringBuilder out = new StringBuilder();
        for (Intent intent : intents) {
            out.append("started ").append(intent.getAction()).append(" package=").append(intent.getPackage())
                    .append(" type=").append(intent.getType()).append(" data=").append(intent.getData());
            extras(intent, out);
            out.append('\n');
        }
        return out.toString();
    }

    /** The extras, and those of an intent carried in one (a chooser's). */
    static void extras(Intent intent, StringBuilder out) {
        Bundle extras = intent.getExtras();
        if (extras != null) for (String key : extras.keySet()) {
            Object value = extras.get(key);
            out.append(' ').append(key).append('=').append(value);
            if (value instanceof Intent) {
                out.append(" {");
                extras((Intent) value, out);
                out.append(" }");
            }
        }
    }
}
