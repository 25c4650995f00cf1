// Stand-in for Play services tasks (com.google.android.gms.tasks) OnFailureListener: the served
// play-services-tasks 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.tasks;

/** Called when a task fails. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
