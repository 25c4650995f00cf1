// Stand-in for Play services tasks (com.google.android.gms.tasks) TaskCompletionSource: the served
// play-services-tasks 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a {@link Task} and completes it once, with a result or an exception.
 */
public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    /** @throws IllegalStateException when the task is already complete */
    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /** @throws IllegalStateException when the task is already complete */
    public void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> waiting = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            for (Runnable call : waiting) {
                mainHandler.post(call);
            }
            waiting.clear();
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (complete && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(null, listener);
        }

        @Override
        public synchronized Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            // Unlike the real library, which removes an activity-scoped listener in
            // Activity.onStop(), this stub checks the activity only when the call runs and drops
            // it just if the activity is finishing or destroyed, so a stopped but still living
            // activity is still called back.
            Runnable call = () -> {
                if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) {
                    listener.onComplete(this);
                }
            };
            if (complete) {
                mainHandler.post(call);
            } else {
                waiting.add(call);
            }
            return this;
        }
    }
}
