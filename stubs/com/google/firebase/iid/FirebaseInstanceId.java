// Stand-in for Firebase Instance ID (a push-message service, not served on the registries here):
// the token is made once per install, and an install lasts as long as the process here.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.call(new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() {
                return new InstanceIdResult(token);
            }
        });
    }
}
