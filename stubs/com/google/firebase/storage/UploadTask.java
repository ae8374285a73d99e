// Stand-in for Firebase Cloud Storage's UploadTask (not served on the registries here).
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytes) {
            super(storage, bytes);
        }
    }

    UploadTask(Callable<TaskSnapshot> work) {
        super(work);
    }
}
