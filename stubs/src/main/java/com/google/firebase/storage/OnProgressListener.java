// Stand-in for the Firebase Storage SDK: told how far a transfer has got.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
