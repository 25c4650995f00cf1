/*
 * Hosts the sign-in screens and receives the UserSession and ApiRequests results raised by them.
 * An identifier check opens the password screen for an existing user or requests a sign-up OTP.
 * OTP results show ConfirmOtpFragment, whose verification opens UpdatePasswordFragment. Account
 * and password results open PasswordResponseFragment. Facebook and other social sign-ins load the
 * user and finish through UserSession.completeLogin. A sign-in broadcast through
 * AppBroadcastManager closes the activity.
 */
package com.dorlalia.app.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.ActionConstants;
import com.dorlalia.app.model.Login;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.AccountInfo;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.RequestOtpMessagesRequest;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.profile.ConfirmOtpFragment;
import com.dorlalia.app.ui.profile.PasswordResponseFragment;
import com.dorlalia.app.ui.profile.UpdatePasswordFragment;
import com.dorlalia.app.util2.FragmentUtil;

public class LoginMainActivity extends BaseActivity
        implements UserSession.LoginCallback,
        UserSession.EmailCheckCallback,
        UserSession.PairCallback,
        UserSession.OtpCallback,
        UserSession.AuthCallback,
        UserSession.SignInCallback,
        UserSession.SignUpCallback,
        UserSession.OtpVerifyCallback,
        LoginOptionsFragment.LoginCallback {

    /**
     * Set by onGetOTP and by the forgot-password OTP callback; onVerified and
     * handleForgotPasswordResult dereference it, so an OTP screen must have been shown first.
     */
    ConfirmOtpFragment otpFragment;
    // Closes this screen when the sign-in broadcast arrives
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from the action check or from finish() is caught and dropped.
            try {
                if (intent != null && AppBroadcastManager.signIn.equals(intent.getAction())) {
                    finish();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shared ending for Facebook and social sign-in. With no error and a user,
     * UserSession.completeLogin finishes the login. With no error and a null user, it only hides
     * the progress dialog.
     */
    private void handleSignInResult(AccountInfo accountInfo, User createdUser, String errorMessage) {
        hideProgress();

        if (errorMessage == null) {
            if (createdUser != null) {
                UserSession.completeLogin(this, createdUser, accountInfo);
            }
        } else {
            showError(errorMessage);
        }
    }

    /**
     * Ending of the sign-up path. It stores the user and account, registers the device, then shows
     * the create-password result screen addressed to the email when verifyInputType is "email" and
     * to the phone for any other value.
     */
    private void handleCreatePasswordResult(AccountInfo accountInfo, User createdUser, String verifyInputType, String errorMessage) {
        hideProgress();

        if (errorMessage == null) {
            if (createdUser != null) {
                UserSession.saveUser(createdUser);
                UserSession.setLoginInfo(accountInfo);
                // Registration uses the application instance and a null callback, so its outcome
                // is not awaited here.
                UserSession.registerDevice((Context) MyApplication.getInstance(), null);

                String input;
                if ("email".equals(verifyInputType)) {
                    input = accountInfo.email;
                } else {
                    input = accountInfo.phone;
                }

                FragmentUtil.showFragment(fragmentManager(), PasswordResponseFragment.newInstance(
                        UpdatePasswordFragment.PasswordFlowType.CREATE_PASSWORD.toString(),
                        verifyInputType,
                        input), true);
            }
        } else {
            showError(errorMessage);
        }
    }

    /**
     * Result of the Facebook token login. The account is loaded into a User in "facebook" mode,
     * then handled like any social sign-in.
     */
    private void loginWithFacebook(final AccountInfo accountInfo, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
            return;
        }
        if (accountInfo != null) {
            UserSession userSession = new UserSession(this, "facebook");
            userSession.loadUser(accountInfo, (user, error) -> handleFacebookSignInResult(accountInfo, user, error));
        } else {
            hideProgress();
        }
    }

    /**
     * Receives the user loaded in handleSignUpResult and routes it into the create-password path.
     */
    private void handleFacebookAccountResult(AccountInfo accountInfo, String verifyInputType, User user, String errorMessage) {
        handleCreatePasswordResult(accountInfo, user, verifyInputType, errorMessage);
    }

    private void handleFacebookSignInResult(AccountInfo accountInfo, User user, String errorMessage) {
        handleSignInResult(accountInfo, user, errorMessage);
    }

    private void handleSocialSignInResult(AccountInfo accountInfo, User user, String errorMessage) {
        handleSignInResult(accountInfo, user, errorMessage);
    }

    @Override
    public void handleChangePasswordResult(AccountInfo accountInfo, String errorMessage, String type) {
        hideProgress();
        if (errorMessage == null) {
            if (accountInfo != null) {
                String input;
                String verifyInputType;

                if (!TextUtils.isEmpty(accountInfo.phone)) {
                    input = accountInfo.phone;
                    verifyInputType = "phone";
                } else {
                    input = accountInfo.email;
                    verifyInputType = "email";
                }

                UserSession.logoutWithoutWelcome(this);

                FragmentUtil.showFragment(
                        fragmentManager(),
                        PasswordResponseFragment.newInstance(UpdatePasswordFragment.PasswordFlowType.CHANGE_PASSWORD.toString(),
                                verifyInputType,
                                input),
                        true);
            }
        } else {
            showError(errorMessage);
        }
    }

    @Override
    public void handleSocialLoginResult(AccountInfo accountInfo, String errorMessage, String loginInput, String type) {
        if (errorMessage == null) {
            if (accountInfo != null) {
                UserSession userSession = new UserSession(this, type);
                userSession.loadUser(accountInfo, (user, error) -> handleSocialSignInResult(accountInfo, user, error));

            } else {
                hideProgress();
            }
        } else {
            hideProgress();
            showError(errorMessage);
        }
    }

    @Override
    public void onResult(Login login, String errorMessage, String phone, String verifyInputType) {
        if (errorMessage == null) {
            if (login != null && login.user != null) {
                hideProgress();
                FragmentUtil.showFragment(fragmentManager(), PasswordLoginFragment.newInstance(
                        phone, verifyInputType), true);

            } else {
                UserSession userSession = new UserSession(this, verifyInputType);
                userSession.requestOtp(phone, RequestOtpMessagesRequest.signUpPurpose, this);
            }

        } else {
            hideProgress();
            showError(errorMessage);
        }
    }

    @Override
    public void onVerified(TokenInfo tokenInfo, String errorMessage, String address, String signInType, String otpFlowType) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
            return;
        }

        if (ConfirmOtpFragment.OtpFlowType.CREATE.equalsName(otpFlowType)) {
            if (tokenInfo == null) {
                return;
            }
            otpFragment.rootView.setVisibility(View.GONE);
            goBack();

            FragmentUtil.showFragmentWithAnimation(
                    fragmentManager(),
                    UpdatePasswordFragment.newInstance(
                            UpdatePasswordFragment.PasswordFlowType.CREATE_PASSWORD, signInType, tokenInfo, address),
                    true, true);

        } else if (ConfirmOtpFragment.OtpFlowType.FORGOT_PASSWORD.equalsName(otpFlowType)) {
            if (tokenInfo == null) {
                return;
            }
            otpFragment.rootView.setVisibility(View.GONE);
            goBack();

            FragmentUtil.showFragmentWithAnimation(
                    fragmentManager(),
                    UpdatePasswordFragment.newInstance(
                            UpdatePasswordFragment.PasswordFlowType.FORGOT_PASSWORD, signInType, tokenInfo, address),
                    true, true);
        } else if (ConfirmOtpFragment.OtpFlowType.DUPLICATED.equalsName(otpFlowType)) {
        }
    }

    @Override
    public void onResult(String address, String signInType) {
        UserSession userSession = new UserSession(this, signInType);
        userSession.requestOtp(address, RequestOtpMessagesRequest.forgetPasswordPurpose, new UserSession.OtpCallback() {
            @Override
            public void onGetOTP(TokenInfo tokenInfo, String errorMessage, String address, String signInType) {
                hideProgress();
                if (errorMessage != null) {
                    showError(errorMessage);
                    return;
                }

                // With no error but a null token, the current screen stays as it is.
                if (tokenInfo != null) {

                    otpFragment = ConfirmOtpFragment.newInstance(
                            ConfirmOtpFragment.OtpFlowType.FORGOT_PASSWORD, signInType, tokenInfo);

                    FragmentUtil.showFragment(fragmentManager(), otpFragment, true);
                }
            }
        });

    }

    @Override
    public void handleForgotPasswordResult(AccountInfo accountInfo, String errorMessage, String type) {
        hideProgress();
        if (errorMessage == null) {
            if (accountInfo != null) {
                otpFragment.rootView.setVisibility(View.GONE);
                goBack();

                String input = "email".equals(type) ? accountInfo.email : accountInfo.phone;
                FragmentUtil.showFragment(
                        fragmentManager(),
                        PasswordResponseFragment.newInstance(UpdatePasswordFragment.PasswordFlowType.FORGOT_PASSWORD.toString(),
                                type,
                                input),
                        true);
            }
        } else {
            showError(errorMessage);
        }
    }

    @Override
    public void handleSignUpResult(AccountInfo accountInfo, String errorMessage, String token, String accountType) {
        if (errorMessage == null) {
            if (accountInfo != null) {
                UserSession userSession = new UserSession(this, accountType);
                userSession.loadUser(accountInfo, (user, error) -> handleFacebookAccountResult(accountInfo, accountType, user, error));

            } else {
                hideProgress();
            }
        } else {
            hideProgress();
            showError(errorMessage);
        }
    }

    @Override
    public void onFacebookTokenReceived(String facebookToken) {
        showProgressDialog();
        ApiRequests.loginWithFacebook(this, facebookToken, (accountInfo, errorMessage) -> {
            loginWithFacebook(accountInfo, errorMessage);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    protected void setupViews() {
        // The launching intent's action picks the first screen: the change-password action opens
        // the password update, and any other action, null included, opens the login options.
        String callingAction = getIntent().getAction();
        BaseFragment firstFragment;

        if (ActionConstants.changePasswordAction.equals(callingAction)) {
            firstFragment = UpdatePasswordFragment.newInstance(UpdatePasswordFragment.PasswordFlowType.CHANGE_PASSWORD);
        } else {
            firstFragment = LoginOptionsFragment.newInstance();
        }

        FragmentUtil.showFragmentWithAnimation(fragmentManager(), firstFragment, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result code a started activity returns becomes this activity's result, without
        // data.
        setResult(resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.signIn);
        AppBroadcastManager.getInstance(this).register(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onGetOTP(TokenInfo tokenInfo, String errorMessage, String address, String signInType) {
        hideProgress();

        if (errorMessage != null) {
            showError(errorMessage);
            return;
        }

        otpFragment = ConfirmOtpFragment.newInstance(
                ConfirmOtpFragment.OtpFlowType.CREATE, signInType, tokenInfo);

        FragmentUtil.showFragment(fragmentManager(), otpFragment, true);
    }

}
