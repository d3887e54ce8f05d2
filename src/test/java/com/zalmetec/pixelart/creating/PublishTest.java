/*
 * Checks under Robolectric what sharing a creation does: the PNG goes to Firebase Storage under
 * images/, a record goes to Firestore's images collection, the user's record lists it, and the
 * draft is cleared. publish() is the shared step, also used by MyCreationsTest. The other tests
 * cover the daily limit on a fourth share and a failing upload.
 */
package com.zalmetec.pixelart.creating;

import static com.zalmetec.pixelart.Steps.document;
import static com.zalmetec.pixelart.creating.Creator.EMAIL;
import static com.zalmetec.pixelart.creating.Creator.cells;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.creating.Creator.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.screens.EditorScreen;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Publishing a creation through Storage and Firestore, three a day without a subscription. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** Draws, shares in the category and waits for the pane that thanks for it. */
    static ImageInfo publish(String category) {
        // The wait needs the share screen gone and the thanks pane's Ok shown; the newest creation
        // is the last entry of created().
        Creator.openEditor();
        Creator.drawAndConfirm();
        tap(category);
        tap("share_button");
        until("not published", () -> Phone.find("\"Pintar\"") == null && Phone.find("button_medium_purple \"Ok\"") != null);
        return Creator.created().getCreated().get(Creator.created().getCreated().size() - 1);
    }

    @Test
    public void publishesToStorageAndFirestoreAndListsItAmongMyCreations() {
        Creator.signIn();
        ImageInfo image = publish("\"Places\"");

        String file = image.getFile();
        // The name is 14 digits, an underscore and the account's email; the user's created field
        // must contain the digits.
        assertTrue(file, file.matches("\\d{14}_" + EMAIL));
        byte[] picture = Gdx.files.local("imagecache/" + file + ".png").readBytes();
        // The cached PNG must match the uploaded bytes exactly; 1 << 20 caps the download at 1
        // MiB.
        assertArrayEquals(picture, FirebaseStorage.getInstance().getReference().child("images/" + file + ".png").getBytes(1 << 20).getResult());
        DocumentSnapshot record = document("images", file);
        assertEquals(EMAIL, record.getString("author"));
        assertEquals(file, record.getString("file"));
        // Places is stored as category 6, and a new picture starts with no rating and no likes.
        assertEquals(6.0, record.getDouble("category"), 0);
        assertEquals(0.0, record.getDouble("rating"), 0);
        assertEquals(0.0, record.getDouble("likes"), 0);
        assertTrue(document("users", EMAIL).getString("created"), document("users", EMAIL).getString("created").contains(file.split("_")[0]));
        // Publishing clears the draft and sets the share date, which a creation kept unpublished
        // leaves at 0.
        assertNull(Creator.draft());
        assertNotEquals(0, Phone.game.userData.getSharedDate1());

        tap("topbar_home");
        tap("profile");
        tap("\"Created\"");
        until("not listed", () -> Phone.find("picture 16x16") != null && Phone.find("info_image") != null);
    }

    @Test
    public void refusesAFourthCreationOnTheSameDay() {
        Creator.signIn();
        for (int i = 0; i < 3; i++) {
            publish("\"Art\"");
            tap("topbar_home");
            until("not home", () -> Phone.find("create") != null);
        }
        Creator.openEditor();
        Creator.paint(0, 0);
        tap("topbar_ok");
        until("no limit", () -> Phone.find("\"Limit reached\"") != null);
        // After the refusal the player stays in the editor with the draft and can keep drawing,
        // but no fourth creation is added.
        Creator.choose("\"OK\"");
        assertTrue(Phone.game.getScreen() instanceof EditorScreen);
        assertNotNull(Creator.draft());
        Creator.paint(1, 0);
        assertEquals(2, cells());
        assertEquals(3, Creator.created().getCreated().size());
    }

    @Test
    public void keepsTheCreationLocallyWhenTheUploadFails() throws Exception {
        // storage.dir points at a plain file rather than a folder, so the upload is expected to
        // fail; finally clears the property so it cannot reach later tests in this JVM.
        File notAFolder = File.createTempFile("storage", ".txt");
        System.setProperty("storage.dir", notAFolder.getPath());
        try {
            Creator.signIn();
            String file = publish("\"Art\"").getFile();
            Phone.frames(10);
            // No record is written, yet the PNG stays in imagecache and the day's share still
            // counts.
            assertFalse(document("images", file).exists());
            assertTrue(Gdx.files.local("imagecache/" + file + ".png").exists());
            assertNotEquals(0, Phone.game.userData.getSharedDate1());
        } finally {
            System.clearProperty("storage.dir");
        }
    }
}
