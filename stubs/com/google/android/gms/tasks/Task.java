// Stand-in for Google Play services' Task (not served on the registries here): the work of a call
// runs on the main thread, posted to the main Looper, so every listener chained onto the call is
// attached before any of them runs; a listener added after completion is posted to run too.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<OnCompleteListener<TResult>>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    protected Task(final Callable<TResult> work) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TResult result = null;
                Exception exception = null;
                try {
                    result = work.call();
                } catch (Exception e) {
                    exception = e;
                }
                finish(result, exception);
            }
        });
    }

    /** A task whose result is what the work returns, or whose failure is what it throws. */
    public static <T> Task<T> call(Callable<T> work) {
        return new Task<T>(work);
    }

    protected void finish(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
        for (OnCompleteListener<TResult> listener : new ArrayList<OnCompleteListener<TResult>>(listeners)) {
            listener.onComplete(this);
        }
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Null while pending or after a failure in this stub; Play services' getResult throws then.
     */
    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
        listeners.add(listener);
        if (complete) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        return this;
    }

    /**
     * The activity is ignored here; Play services drops the listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(@NonNull final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(@NonNull Task<TResult> task) {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(@NonNull final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(@NonNull Task<TResult> task) {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }
}
