// Stand-in for the Facebook Android SDK 4.x (com.facebook) AccessToken: the SDK is a sign-in service, not
// rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook;

/**
 * The access token of a Facebook login. The stand-in's tokens are made on the device (see
 * {@link com.facebook.login.LoginManager}); the app's server takes one as the Facebook identity.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String accessToken, String userId) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Argument 'accessToken' cannot be null or empty");
        }
        this.token = accessToken;
        this.userId = userId;
    }

    /** The token of the last login, or null after a logout or before any login. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** The token string sent to servers. */
    public String getToken() {
        return token;
    }

    /** The id of the Facebook user the token belongs to. */
    public String getUserId() {
        return userId;
    }
}
