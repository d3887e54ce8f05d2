// Stand-in for the Firebase Storage SDK: objects are files under the folder that the system property
// storage.dir names (a new temporary folder when it is unset).
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("storage.dir");
            try {
                instance = new FirebaseStorage(dir != null ? new File(dir) : Files.createTempDirectory("storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("No folder for storage", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
