// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks): the result of
// an asynchronous call. Listeners added before completion run when it completes, later ones at once,
// on the main thread unless an executor is given.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike the library's abstract Task, this one is a concrete class that offers only listeners,
 * without continueWith, continueWithTask or onSuccessTask chaining.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    boolean finish(TResult value, Exception error, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) return false;
            complete = true;
            result = value;
            exception = error;
            canceled = cancel;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) r.run();
        return true;
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (canceled) throw new IllegalStateException("Task is canceled");
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    private Task<TResult> whenDone(Executor executor, Runnable action) {
        Runnable run = () -> executor.execute(action);
        synchronized (lock) {
            if (!complete) {
                pending.add(run);
                return this;
            }
        }
        run.run();
        return this;
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenDone(executor, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    /**
     * The activity is ignored, here and in the other Activity overloads; the library removes such
     * a listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenDone(executor, () -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return whenDone(executor, () -> {
            if (isCanceled()) listener.onCanceled();
        });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return addOnCanceledListener(TaskExecutors.MAIN_THREAD, listener);
    }
}
