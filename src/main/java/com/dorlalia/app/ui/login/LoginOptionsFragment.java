/*
 * Entry screen offering phone, email and Facebook sign-in. Phone and email taps push their own
 * fragments. The Facebook tap checks the network, shows progress and starts the Facebook SDK
 * login. Its result returns through onActivityResult into the CallbackManager set up in
 * initFacebookLogin. Success hands the token to the host's LoginCallback; cancel and error hide
 * progress and are only logged.
 */
package com.dorlalia.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.util2.FragmentUtil;

import app.AppConfig;

public class LoginOptionsFragment extends BaseFragment {
    private LoginManager facebookManager;
    private CallbackManager facebookCallbackManager;
    /**
     * Used when the network is unavailable on the Facebook tap; it shows the message as an error.
     */
    private FailureListener emailCallback = message -> notifyFailure(message);
    /**
     * Listener typed for Google Play tasks; it logs the error through handleFacebookError and
     * hides the progress dialog.
     */
    protected OnFailureListener googleCallback = error -> handleFacebookError(error);

    public interface FailureListener {
        void onFailure(String message);
    }

    public interface LoginCallback {
        void onFacebookTokenReceived(String facebookToken);
    }

    public static LoginOptionsFragment newInstance() {
        LoginOptionsFragment fragment = new LoginOptionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Called from initViews, so the callback manager exists before any login can start;
     * onActivityResult dereferences it.
     */
    private void initFacebookLogin() {
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookManager = LoginManager.getInstance();
        facebookManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the host receives the value read from the access token through
                // onFacebookTokenReceived, with the progress dialog already showing.
                notifyFacebookLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
                Log.d(tag, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                activity.hideProgress();
                handleAuthenticationException(error);
            }
        });

    }

    private void handleFacebookError(Exception e) {
        handleAuthenticationException(e);
        activity.hideProgress();
    }

    private void notifyFacebookLogin(String facebookToken) {
        // If the host is not a LoginCallback, the token is dropped and the progress dialog stays
        // up.
        if (activity instanceof LoginCallback) {
            ((LoginCallback) activity).onFacebookTokenReceived(facebookToken);
        }
    }

    private void notifyFailure(String errorMsg) {
        activity.showError(errorMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callbacks registered in initFacebookLogin only fire once the SDK receives
        // the login activity's result through this forwarding.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    /**
     * Logs the exception at error level, then rethrows it only to catch it again and log a debug
     * line. FacebookException and any other exception get the same message, so nothing reaches the
     * caller.
     */
    protected void handleAuthenticationException(Exception exception) {
        try {
            Log.e(tag, exception.getMessage(), exception);
            throw exception;
        } catch (FacebookException e) {
            Log.d(tag, "handleAuthenticationException: " + e.getMessage());
        } catch (Exception e) {
            Log.d(tag, "handleAuthenticationException: " + e.getMessage());
        }
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.tv_login_phone_number).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_email).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_facebook).setOnClickListener(this);

        initFacebookLogin();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_main;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment;

        switch (v.getId()) {
            case R.id.tv_login_email:
                fragment = EmailLoginFragment.newInstance();
                break;
            case R.id.tv_login_facebook:
                // Without a network, the error is shown and no progress dialog or login starts.
                if (!AppConfig.companion.isNetworkAvailable(activity)) {
                    emailCallback.onFailure(getResources().getString(R.string.error_network));
                    return;
                }
                activity.showProgressDialog();
                // Passing the fragment makes the SDK deliver the result to this fragment's
                // onActivityResult.
                facebookManager.logInWithReadPermissions(this, com.dorlalia.app.config.AppConfig.loginPermissions);
                return;
            case R.id.tv_login_phone_number:
                fragment = PhoneLoginFragment.newInstance();
                break;
            default:
                return;
        }

        // Only the email and phone cases get here; the Facebook and unknown ids return earlier.
        FragmentUtil.showFragment(fragmentManager, fragment, true);
    }
}
