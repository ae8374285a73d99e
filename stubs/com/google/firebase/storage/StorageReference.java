// Stand-in for Firebase Cloud Storage's StorageReference (not served on the registries here): an
// object's path in the bucket folder; each transfer copies a file and completes through Task.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(@NonNull String pathString) {
        return new StorageReference((path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The object's path from the bucket's root, starting with '/'. */
    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(FirebaseStorage.bucket(), path);
    }

    /** Copies the local file in as this object. */
    public UploadTask putFile(@NonNull final Uri uri) {
        return new UploadTask(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws Exception {
                // Reads the URI's path as a local file, so content: URIs fail; Firebase opens them
                // through the ContentResolver.
                return new UploadTask.TaskSnapshot(StorageReference.this, copy(new File(uri.getPath()), file()));
            }
        });
    }

    /** Copies this object out to the local file. */
    public FileDownloadTask getFile(@NonNull final File destination) {
        return new FileDownloadTask(new Callable<FileDownloadTask.TaskSnapshot>() {
            @Override
            public FileDownloadTask.TaskSnapshot call() throws Exception {
                return new FileDownloadTask.TaskSnapshot(StorageReference.this, copy(file(), destination));
            }
        });
    }

    private static long copy(File from, File to) throws Exception {
        if (!from.isFile()) {
            throw new FileNotFoundException(from + " does not exist");
        }
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to.length();
    }

    public Task<Void> delete() {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Files.delete(file().toPath());
                return null;
            }
        });
    }

    /** The object's file: URL. */
    public Task<Uri> getDownloadUrl() {
        return Task.call(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                if (!file().isFile()) {
                    throw new FileNotFoundException("No object at " + getPath());
                }
                return Uri.fromFile(file().getAbsoluteFile());
            }
        });
    }
}
