// Stand-in for the Facebook Android SDK 4.x (com.facebook.login) LoginBehavior: the SDK is a sign-in
// service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook.login;

/** How a login is shown to the user. */
public enum LoginBehavior {
    /** The Facebook app when installed, else a web dialog. */
    NATIVE_WITH_FALLBACK,
    /** A web view dialog only. */
    WEB_VIEW_ONLY
}
