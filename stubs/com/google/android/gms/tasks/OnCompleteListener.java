// Stand-in for Play services tasks (com.google.android.gms.tasks) OnCompleteListener: the served
// play-services-tasks 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.tasks;

/** Called when a task completes, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
