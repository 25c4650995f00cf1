// Stand-in for Play services tasks (com.google.android.gms.tasks) Task: the served play-services-tasks
// 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small version does the
// work the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an asynchronous operation, completed through a {@link TaskCompletionSource}.
 * Completion listeners are called on the main thread, also when the task is already complete.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    /** True when the task completed with a result (not with an exception). */
    public abstract boolean isSuccessful();

    /**
     * @throws IllegalStateException     when the task is not complete
     * @throws RuntimeExecutionException when it failed, wrapping its exception
     */
    public abstract TResult getResult();

    /**
     * Same as {@link #getResult()}, except that an exception of the given type is thrown as it is.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** The exception the task failed with, or null. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** The listener is dropped when the activity is finishing or destroyed by the time it would be called. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
