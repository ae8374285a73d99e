// Stand-in for Firebase Cloud Storage's FileDownloadTask (not served on the registries here).
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytes) {
            super(storage, bytes);
        }
    }

    FileDownloadTask(Callable<TaskSnapshot> work) {
        super(work);
    }
}
