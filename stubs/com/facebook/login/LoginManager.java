// Stand-in for the Facebook Android SDK 4.x (com.facebook.login) LoginManager: the SDK is a sign-in
// service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.UUID;

/**
 * Facebook login without Facebook: a login always succeeds, as the one Facebook user of this
 * device. That user's id and token are made on the device at the first login and kept in its
 * preferences, so every login gives the same identity, which the app's server takes as the
 * Facebook account. The result reaches the callback registered last, on the main thread, through
 * its callback manager as a login activity result.
 */
public class LoginManager {

    private static final String PREFS = "com.facebook.login.StandInIdentity";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "access_token";
    private static final String EXTRA_TOKEN = "com.facebook.LoginManager.access_token";
    private static final String EXTRA_USER_ID = "com.facebook.LoginManager.user_id";
    private static final int LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private CallbackManagerImpl callbackManager;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** How the login is shown; the stand-in shows none, so every behaviour logs in the same way. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /** The callback gets the outcome of the logins started from now on. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        CallbackManagerImpl manager = (CallbackManagerImpl) callbackManager;
        manager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
        this.callbackManager = manager;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.getActivity());
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity);
    }

    /** Forgets the current access token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (userId == null || token == null) {
            userId = String.valueOf(100000000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            token = "EAA" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_TOKEN, token).apply();
        }
        Intent data = new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId);
        CallbackManagerImpl manager = callbackManager;
        handler.post(() -> {
            if (manager != null) {
                manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            } else {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID)));
            }
        });
    }

    /** Ends a login: a cancel, a token (made current), or an error. */
    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onError(new FacebookException("Login failed: no access token in the result"));
        }
        return true;
    }
}
