/*
 * Keeps the signed-in user, a guest account and the login credentials in static fields backed by
 * AppPreferences, and drives the sign-in, sign-up, OTP and password flows through ApiRequests.
 * Getters load a cache from preferences on first use, and setters write both the cache and
 * preferences, so the two stay in step only while writes go through saveUser, saveAccount and
 * setLoginInfo. Instance methods are bound to one activity and login type: each shows a progress
 * dialog, sends a request, and forwards the reply through a notify helper that adds the login
 * type. completeLogin stores the session, registers the push token, then either broadcasts sign-in
 * or opens profile setup; logout clears all of it and broadcasts sign-out.
 */
package com.dorlalia.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.Login;
import com.dorlalia.app.model.Plans;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.UserDevice;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.WelcomeActivity;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.profile.UserNameGenderActivity;
import com.dorlalia.app.ui.profile.UserProfileActivity;
import com.dorlalia.app.util2.CrashReporter;

import app.http.ResponseCallback;

import org.joda.time.DateTime;

public class UserSession {
    /**
     * Tag for the push-token log lines; the device-info dump in registerDevice uses its own tag.
     */
    public static final String logTag = "n";


    /**
     * Supplies the progress dialog and serves as the Context for every request sent by the
     * instance methods.
     */
    private BaseActivity activity;
    /**
     * Compared against "email" and "phone" in checkLoginIdentifier, sent to the server by signIn,
     * requestOtp and registerAccount, and echoed back to every callback.
     */
    private String loginType;

    /**
     * A null cache means "not loaded yet", so while the stored value is also null each getter call
     * reads preferences again.
     */
    private static AccountInfo cachedLoginInfo;
    private static User cachedUser;
    private static User cachedAccount;


    public UserSession(BaseActivity activity, String loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    /**
     * WelcomeActivity is started before this activity is finished, so the back stack is never left
     * empty. Credentials are cleared before the signOut broadcast, so receivers already see a
     * logged-out state.
     */
    public static void logout(Activity from) {
        from.startActivity(new Intent(from, WelcomeActivity.class));

        saveUser(null);
        saveAccount(null);
        setLoginInfo(null);
        LoginManager.getInstance().logOut();
        from.finish();

        broadcastSessionReset(from);
    }

    /**
     * Completion handler for the asynchronous Firebase token request made in registerDevice. A
     * failed task is logged and dropped, so no token is sent for that attempt.
     */
    private static void onInstanceIdResult(Context context, Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w(logTag, "getInstanceId failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String token = task.getResult().getToken();

        updateFcmToken(context, token);
    }

    /**
     * An empty or null token makes Firebase fetch one asynchronously and route it back through
     * onInstanceIdResult. A non-empty token goes straight to the server. Either way the upload
     * happens only if updateFcmToken finds a stored user and login identifier.
     */
    public static void registerDevice(Context context, String token) {
        {
            Log.i("TAG", "SERIAL: " + Build.SERIAL);
            Log.i("TAG", "MODEL: " + Build.MODEL);
            Log.i("TAG", "ID: " + Build.ID);
            Log.i("TAG", "Manufacture: " + Build.MANUFACTURER);
            Log.i("TAG", "brand: " + Build.BRAND);
            Log.i("TAG", "type: " + Build.TYPE);
            Log.i("TAG", "user: " + Build.USER);
            Log.i("TAG", "BASE: " + Build.VERSION_CODES.BASE);
            Log.i("TAG", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
            Log.i("TAG", "SDK  " + Build.VERSION.SDK);
            Log.i("TAG", "BOARD: " + Build.BOARD);
            Log.i("TAG", "BRAND " + Build.BRAND);
            Log.i("TAG", "HOST " + Build.HOST);
            Log.i("TAG", "FINGERPRINT: " + Build.FINGERPRINT);
            Log.i("TAG", "Version Code: " + Build.VERSION.RELEASE);
        }

        if (TextUtils.isEmpty(token)) {

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onInstanceIdResult(context, task));

        } else {
            updateFcmToken(context, token);
        }
    }

    /**
     * Returns without ever calling the callback when there is no cached user or the login
     * identifier is empty, so callers must not wait on it for the logged-out case.
     */
    public static void loadUserProfile(Context context, ResponseCallback<User> callback) {
        User user = getCurrentUser();
        String token = getLoginIdentifier();
        if (user == null || TextUtils.isEmpty(token)) {
            return;
        }
        ApiRequests.fetchUserByToken(context, token, user.id, callback);
    }

    /**
     * Passing null clears both the cache and the stored value, which is how logout drops the
     * credentials.
     */
    public static void setLoginInfo(AccountInfo info) {
        UserSession.cachedLoginInfo = info;
        AppPreferences.getInstance(MyApplication.getInstance()).saveIdentityAuth(info);
    }

    /**
     * Logs the token when present, otherwise the device object. With both null nothing is logged.
     */
    private static void logFcmToken(UserDevice device, String token) {
        if (token != null) {
            Log.w(logTag, "registrationFCMToken: " + token);
        } else if (device != null) {
            Log.d(logTag, "registrationFCMToken: " + device);
        }
    }

    /**
     * Uses the identifier and user id from the given info rather than the cached session, so it
     * works before completeLogin has stored anything.
     */
    public void loadUser(AccountInfo info, ResponseCallback<User> callback) {
        activity.showProgressDialog();
        ApiRequests.fetchUserByToken(activity, info.loginIdentifier, info.userId, callback);
    }

    /**
     * For a login type other than email or phone no request is made: the dialog is hidden here and
     * the callback gets a null result and message.
     */
    public void checkLoginIdentifier(String loginInput, EmailCheckCallback callback) {
        activity.showProgressDialog();
        if ("email".equals(loginType)) {
            ApiRequests.checkEmail(activity, loginInput, (user, message) -> notifyEmailCheck(callback, loginInput, user, message));


        } else if ("phone".equals(loginType)) {
            ApiRequests.checkPhone(activity, loginInput, (phone, message) -> notifyPhoneCheck(callback, loginInput, phone, message));

        } else {
            activity.hideProgress();
            if (callback != null) {
                // Every callback gets the caller's input string in its third slot.
                callback.onResult(null, null, loginInput, loginType);
            }
        }
    }

    private void notifyPhoneCheck(EmailCheckCallback callback,
                                  String loginInput,
                                  Login phone, String message) {
        if (callback != null) {
            callback.onResult(phone, message, loginInput, loginType);
        }
    }

    private void notifyEmailCheck(EmailCheckCallback callback, String loginInput, Login user, String message) {
        if (callback != null) {
            callback.onResult(user, message, loginInput, loginType);
        }
    }

    /**
     * The purpose string and the login type are both sent with the address. The callback gets the
     * address back in its third slot.
     */
    public void requestOtp(String address, String purpose, OtpCallback callback) {
        activity.showProgressDialog();
        ApiRequests.requestOtp(activity, address, purpose, loginType, (otp, message) -> notifyOtpSent(callback, address, otp, message));
    }

    private void notifyOtpSent(OtpCallback callback, String s, TokenInfo otp, String message) {
        if (callback != null) {
            callback.onGetOTP(otp, message, s, loginType);
        }
    }

    /**
     * The address is both sent for authentication and echoed to the callback, so the caller can
     * tell which account the reply belongs to.
     */
    public void signIn(String address, String password, SignInCallback callback) {
        activity.showProgressDialog();
        ApiRequests.signIn(activity, loginType, address, password, (user, message) -> notifySignInResult(callback, address, user, message));
    }

    private void notifySignInResult(SignInCallback callback, String s, AccountInfo user, String message) {
        if (callback != null) {
            callback.handleSocialLoginResult(user, message, s, loginType);
        }
    }

    /**
     * Unlike the other flows, the reply carries no address, and the callback gets only the result,
     * the message and the login type.
     */
    public void changePassword(String currentPassword, String password, String passwordConfirmation, LoginCallback callback) {
        activity.showProgressDialog();
        ApiRequests.changePassword(activity, currentPassword, password, passwordConfirmation, (identity, message) -> notifyLogin(callback, identity, message));
    }

    private void notifyLogin(LoginCallback callback, AccountInfo identity, String message) {
        if (callback != null) {
            callback.handleChangePasswordResult(identity, message, loginType);
        }
    }

    /**
     * The reset token authorises the change. As with changePassword, the callback gets no address.
     */
    public void resetPassword(String resetToken, String password, String passwordConfirmation, AuthCallback callback) {
        activity.showProgressDialog();
        ApiRequests.resetPassword(activity, resetToken, password, passwordConfirmation, (info, message) -> notifyAuthResult(callback, info, message));
    }

    private void notifyAuthResult(AuthCallback callback, AccountInfo info, String message) {
        if (callback != null) {
            callback.handleForgotPasswordResult(info, message, loginType);
        }
    }

    /**
     * The flow type is never sent. It only comes back in the callback's last slot, with the
     * address in the third.
     */
    public void verifyOtp(String address, String otp, String otpFlowType, OtpVerifyCallback callback) {
        activity.showProgressDialog();
        // ApiRequests.verifyOtp takes the code before the address, the reverse of this method's
        // own parameter order.
        ApiRequests.verifyOtp(activity, otp, address, (tokenInfo, message) ->
                notifyOtpVerified(callback, address, otpFlowType, tokenInfo, message));
    }

    private void notifyOtpVerified(OtpVerifyCallback callback,
                                   String address,
                                   String otpFlowType,
                                   TokenInfo tokenInfo,
                                   String message) {
        if (callback != null) {
            callback.onVerified(tokenInfo, message, address, loginType, otpFlowType);
        }
    }

    /**
     * verifyToken is the token a caller obtained from an earlier OTP verification. The address
     * comes back in the callback's third slot.
     */
    public void registerAccount(String verifyToken,
                                String address,
                                String password,
                                String passwordConfirmation,
                                String username,
                                SignUpCallback callback) {
        activity.showProgressDialog();
        ApiRequests.registerUser(activity, loginType, verifyToken, address, password, passwordConfirmation, username,
                (info, message) -> notifySignUpResult(callback, address, info, message));
    }

    private void notifySignUpResult(SignUpCallback callback, String address, AccountInfo info, String message) {
        if (callback != null) {
            callback.handleSignUpResult(info, message, address, loginType);
        }
    }

    /**
     * Does nothing without a cached user. The action set on the intent is the same userChangedInfo
     * constant used as a broadcast action.
     */
    public static void openProfileSetup(BaseActivity from) {
        if (getCurrentUser() == null) {
            return;
        }
        Intent intent = new Intent(from, UserNameGenderActivity.class);
        intent.setAction(AppBroadcastManager.userChangedInfo);
        from.startActivity(intent);
    }

    /**
     * The user and login info must be saved before registerDevice, because updateFcmToken reads
     * both from AppPreferences and sends nothing if either is missing. A user lacking a name,
     * gender or avatar URL is sent to profile setup instead of the signIn broadcast.
     */
    public static void completeLogin(BaseActivity from, User user, AccountInfo info) {
        saveUser(user);

        setLoginInfo(info);

        registerDevice(MyApplication.getInstance(), null);

        if (isProfileComplete(user)) {
            broadcastRefresh(from);

        } else {
            openProfileSetup(from);
        }
    }

    /**
     * Needs both a cached user and a non-empty login identifier. A user stored without credentials
     * counts as logged out.
     */
    public static boolean isLoggedIn() {
        return getCurrentUser() != null
                && !TextUtils.isEmpty(getLoginIdentifier());
    }

    /**
     * All three fields are required. For example, a user with name and gender but an avatar whose
     * URL is empty returns false.
     */
    public static boolean isProfileComplete(User user) {
        if (user == null) return false;
        return !TextUtils.isEmpty(user.name)
                && !TextUtils.isEmpty(user.gender)
                && user.avatar != null
                && !TextUtils.isEmpty(user.avatar.url);
    }

    public static User getCurrentUser() {
        if (cachedUser == null) {
            cachedUser = AppPreferences.getInstance(MyApplication.getInstance()).getUser();
        }
        return cachedUser;
    }
    /**
     * Clears the same state as logout and broadcasts sign-out, but neither opens WelcomeActivity
     * nor finishes the activity, so the caller decides where to go next.
     */
    public static void logoutWithoutWelcome(Activity from) {
        saveUser(null);
        saveAccount(null);
        setLoginInfo(null);
        LoginManager.getInstance().logOut();

        broadcastSessionReset(from);
    }

    /**
     * Reads preferences directly rather than the static caches. The stored login identifier is
     * sent as deviceType alongside user.id and the token, and the request is skipped when there is
     * no user or no identifier.
     */
    private static void updateFcmToken(Context context, String token) {
        User user = AppPreferences.getInstance(context).getUser();
        AccountInfo info = AppPreferences.getInstance(context).getIdentityAuth();
        String deviceType = "";
        if(info != null)
            deviceType = info.loginIdentifier;
        if (user == null || TextUtils.isEmpty(deviceType)) {
            return;
        }
        ApiRequests.sendFcmToken(context, user.id, deviceType, token, (device, error) -> {
            logFcmToken(device, error);
        });
    }

    /**
     * Without a user, message type 4 shows the log-in prompt instead. Otherwise the cached user
     * travels as the MODEL extra, and the reply comes back through onActivityResult with request
     * code 111.
     */
    public static void openUserProfile(BaseActivity from) {
        if (getCurrentUser() == null) {
            from.showMessageRes(4, R.string.you_need_log_in);
            return;
        }
        Intent intent = new Intent(from, UserProfileActivity.class);
        intent.putExtra("MODEL", getCurrentUser());
        from.startActivityForResult(intent, 111);
    }

    /**
     * True if either the fitness or the beauty plan exists with a status other than "init". For
     * example, fitness null and beauty "active" gives true, and both "init" gives false. Any
     * exception while reading the plans also yields false.
     */
    public static boolean hasCompletedProfile(User user) {
        try {
            if (user == null) {
                return false;
            }
            if (user.serviceDetail == null) {
                return false;
            }
            Plans plans = user.serviceDetail;
            if (plans.fitness != null && !"init".equals(plans.fitness.status)) {
                return true;
            }
            if (plans.beauty != null && !"init".equals(plans.beauty.status)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Same lazy loading as getCurrentUser, but from the preferences' separate guest-user slot.
     */
    public static User getAccount() {
        long currentTimeMillis = System.currentTimeMillis();
        if (cachedAccount == null) {
            cachedAccount = AppPreferences.getInstance(MyApplication.getInstance()).getGuestUser();
        }
        return cachedAccount;
    }

    public static void broadcastRefresh(Activity from) {
        Intent intent = new Intent();
        intent.setAction(AppBroadcastManager.signIn);
        AppBroadcastManager.getInstance(from).sendBroadcast(intent);
    }

    /**
     * Updates the crash reporter's user before the cache and preferences, so null also clears it
     * there.
     */
    public static void saveUser(User user) {
        CrashReporter.setUser(user);

        UserSession.cachedUser = user;
        AppPreferences.getInstance(MyApplication.getInstance()).saveUser(user);
    }

    /**
     * Never returns null: a missing login info or identifier both give "".
     */
    public static String getLoginIdentifier() {
        AccountInfo info = getLoginInfo();
        if (info == null) {
            return "";
        }
        String u = info.loginIdentifier;
        if (u == null) {
            u = "";
        }
        return u;
    }

    public static void broadcastSessionReset(Activity from) {
        Intent intent = new Intent();
        intent.setAction(AppBroadcastManager.signOut);
        AppBroadcastManager.getInstance(from).sendBroadcast(intent);
    }
    /**
     * Always clears the signed-in user first, so storing a guest account ends any user session,
     * while the login info is left untouched.
     */
    public static void saveAccount(User user) {
        saveUser(null);
        UserSession.cachedAccount = user;
        AppPreferences.getInstance(MyApplication.getInstance()).saveGuestUser(user);
    }
    public static AccountInfo getLoginInfo() {
        if (cachedLoginInfo == null) {
            cachedLoginInfo = AppPreferences.getInstance(MyApplication.getInstance()).getIdentityAuth();
        }
        return cachedLoginInfo;
    }
    /**
     * Requires the fitness plan's status to be exactly "active". A beauty plan alone never counts
     * here.
     */
    public static boolean isLoginVerified(User user) {
        return user != null
                && user.serviceDetail != null
                && user.serviceDetail.fitness != null
                && "active".equals(user.serviceDetail.fitness.status);
    }

    /**
     * Returns -1 when there is no active fitness plan, otherwise that plan's expiry time in
     * milliseconds.
     */
    public static long getSessionExpiry(User cachedUser) {
        if (isLoginVerified(cachedUser)) {
            // The expiresAt value is converted through Joda's DateTime to epoch milliseconds in
            // the default time zone.
            return new DateTime(cachedUser.serviceDetail.fitness.expiresAt).getMillis();
        }
        return -1;
    }

    /**
     * Like getLoginIdentifier, this yields "" rather than null when there is no login info or no
     * token.
     */
    public static String getLoginToken() {
        AccountInfo info = getLoginInfo();
        if (info == null) {
            return "";
        }
        String token = info.loginToken;
        if (token == null) {
            token = "";
        }
        return token;
    }
    /**
     * True only for a non-null user whose hasFacebookIdentity returns true.
     */
    public static boolean isAccountActive(User user) {
        return user != null
                && user.hasFacebookIdentity();

    }
    public interface EmailCheckCallback {
        void onResult(Login user, String message, String deviceType, String loginType);
    }

    public interface OtpCallback {
        void onGetOTP(TokenInfo token, String message, String deviceType, String loginType);
    }

    public interface PairCallback {
        void onResult(String deviceType, String loginType);
    }

    public interface SignUpCallback {
        void handleSignUpResult(AccountInfo identity, String message, String address, String loginType);
    }

    public interface LoginCallback {
        void handleChangePasswordResult(AccountInfo identity, String message, String loginType);
    }

    /**
     * The fifth slot receives the OTP flow type passed to verifyOtp.
     */
    public interface OtpVerifyCallback {
        void onVerified(TokenInfo identity,
                        String message,
                        String deviceType,
                        String loginType,
                        String email);
    }

    public interface SignInCallback {
        void handleSocialLoginResult(AccountInfo info,
                      String message,
                      String deviceType,
                      String loginType);
    }

    /**
     * Called by resetPassword with the result, the message and the login type only.
     */
    public interface AuthCallback {
        void handleForgotPasswordResult(AccountInfo info,
                      String message,
                      String loginType);
    }


}
