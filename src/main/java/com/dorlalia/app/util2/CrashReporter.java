/*
 * Tags crash reports with the user's id, or clears the tag with null when no profile is given.
 */
package com.dorlalia.app.util2;

import com.dorlalia.app.model.User;

public class CrashReporter {

    public static void setUser(User profile) {
        com.crashlytics.android.Crashlytics.setUserIdentifier((profile == null) ? null : profile.id);
    }

}
