// Stand-in for Firebase Cloud Storage (not served on the registries here), a small working
// replacement: objects are files under the folder named by the system property storage.dir, or
// under a folder in the system's temp folder when it is unset.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File bucket() {
        String dir = System.getProperty("storage.dir");
        return dir != null && !dir.isEmpty() ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }
}
