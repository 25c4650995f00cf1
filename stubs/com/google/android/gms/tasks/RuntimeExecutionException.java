// Stand-in for Play services tasks (com.google.android.gms.tasks) RuntimeExecutionException: the served
// play-services-tasks 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.tasks;

/** Thrown by {@link Task#getResult()} for a task that failed; its cause is the task's exception. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
