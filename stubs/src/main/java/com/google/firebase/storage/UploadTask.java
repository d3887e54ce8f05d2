// Stand-in for the Firebase Storage SDK: an upload, written to its file at once.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    UploadTask(File file, byte[] bytes) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            complete(null, e);
            return;
        }
        complete(new TaskSnapshot(bytes.length), null);
    }

    /** The upload is already written, so the listener hears once that all of it was sent. */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        addOnSuccessListener(snapshot -> listener.onProgress(snapshot));
        return this;
    }
}
