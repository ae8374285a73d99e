// Stand-in for Firebase Cloud Storage's OnProgressListener (not served on the registries here).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
