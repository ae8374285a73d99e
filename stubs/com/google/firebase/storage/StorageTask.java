// Stand-in for Firebase Cloud Storage's StorageTask (not served on the registries here): a Task
// whose listeners chain on to the progress listener, and which reports its progress (bytes
// transferred and total) before it succeeds.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StorageTask<TResult extends StorageTask.SnapshotBase> extends Task<TResult> {

    /** The state of a transfer that went through. */
    public static class SnapshotBase {
        private final StorageReference storage;
        private final long bytes;

        SnapshotBase(StorageReference storage, long bytes) {
            this.storage = storage;
            this.bytes = bytes;
        }

        /** A snapshot is only made of a transfer without an error. */
        public Exception getError() {
            return null;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }

    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<OnProgressListener<? super TResult>>();

    StorageTask(Callable<TResult> work) {
        super(work);
    }

    @Override
    protected void finish(TResult result, Exception exception) {
        // Progress is reported once, after success only; Firebase reports it as bytes move.
        if (exception == null) {
            for (OnProgressListener<? super TResult> listener : progressListeners) {
                listener.onProgress(result);
            }
        }
        super.finish(result, exception);
    }

    public StorageTask<TResult> addOnProgressListener(@NonNull OnProgressListener<? super TResult> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }
}
