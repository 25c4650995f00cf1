// Stand-in for the Facebook Android SDK 4.x (com.facebook.login) LoginResult: the SDK is a sign-in
// service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook.login;

import com.facebook.AccessToken;

/** The outcome of a successful login. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
