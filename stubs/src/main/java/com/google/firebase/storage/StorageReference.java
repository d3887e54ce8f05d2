// Stand-in for the Firebase Storage SDK: the path of an object, kept as a file under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    /** A file Uri here, where the real SDK gives an https one. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        return file.isFile() ? done(Uri.fromFile(file), null) : done(null, notFound());
    }

    /** Fails when the object is missing or bigger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(root, path);
        if (!file.isFile()) {
            return done(null, notFound());
        }
        if (file.length() > maxDownloadSizeBytes) {
            return done(null, new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        try {
            return done(Files.readAllBytes(file.toPath()), null);
        } catch (IOException e) {
            return done(null, e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new File(root, path), bytes);
    }

    public Task<Void> delete() {
        return new File(root, path).delete() ? done(null, null) : done(null, notFound());
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location " + getPath());
    }

    private static <T> Task<T> done(T result, Exception e) {
        return e == null ? Tasks.forResult(result) : Tasks.<T>forException(e);
    }
}
