/*
 * Screen that adds an email or phone identity to the account through a one-time-code check. The
 * SIGN_IN_TYPE extra chooses the email or phone login fragment; when that fragment reports an
 * address through onResult, a code is requested for the additional-identity purpose and
 * ConfirmOtpFragment is shown. onVerified stores the verified address and token, then either asks
 * the user to confirm a duplicate through ConfirmDuplicateFragment or links straight away with
 * ApiRequests.addUserIdentity. A successful link finishes the activity with result code -111,
 * carrying the sign-in type and address as extras.
 */
package com.dorlalia.app.ui.profile;

import android.content.Intent;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Identity;
import com.dorlalia.app.model.Login;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.RequestOtpMessagesRequest;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.login.EmailLoginFragment;
import com.dorlalia.app.ui.login.PhoneLoginFragment;
import com.dorlalia.app.util2.FragmentUtil;

public class LinkProviderAccountActivity extends BaseActivity implements UserSession.EmailCheckCallback, UserSession.OtpVerifyCallback, ConfirmDuplicateFragment.ConfirmDuplicateListener {

    private String signInType;
    /**
     * Filled in by onVerified and sent both to the link request and back to the caller.
     */
    private String address;
    /**
     * Set in onVerified; linkAccount reads its token, so linking has to come after a verification
     * that succeeded.
     */
    private TokenInfo provider;

    private void startProviderLogin(Login provider, String address, String sessionTag) {
        // A new UserSession is created for each request, using the tag passed in by the login
        // fragment.
        UserSession userSession = new UserSession(this, sessionTag);
        // The cast picks the OtpCallback overload of requestOtp, and the result goes to
        // onCreateAccountResult.
        userSession.requestOtp(address, RequestOtpMessagesRequest.additionIdentityPurpose, (UserSession.OtpCallback) (response, verifyError, verifySendIdentifier, verifyProvider) -> onCreateAccountResult(response, verifyError, verifySendIdentifier, verifyProvider));
    }

    /**
     * An error takes priority over the identity. A null identity with no error hides progress and
     * leaves the screen open.
     */
    private void handleLinkResult(Identity identity, String error) {
        hideProgress();
        if (error != null) {
            showError(error);
            return;
        }

        if (identity != null) {
            returnResult();
        }
    }

    private void onCreateAccountResult(TokenInfo response, String verifyError, String verifySendIdentifier, String verifyProvider) {
        hideProgress();
        if (verifyError != null) {
            showError(verifyError);
            return;
        }
        // The token from the code request is handed to ConfirmOtpFragment in the CREATE flow, and
        // its verification comes back through onVerified.
        FragmentUtil.showFragment(getSupportFragmentManager(), ConfirmOtpFragment.newInstance(ConfirmOtpFragment.OtpFlowType.CREATE, signInType, response), true);
    }

    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SIGN_IN_TYPE", signInType);
        resultIntent.putExtra("ADDRESS", address);
        // The caller has to check for this exact code, which differs from Activity.RESULT_OK (-1).
        setResult(-111, resultIntent);
        finish();
    }

    private void linkAccount() {
        ApiRequests.addUserIdentity(this, signInType, address, provider.token, (identity, connectError) -> handleLinkResult(identity, connectError));
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onConfirm() {
        linkAccount();
    }

    @Override
    public void onResult(Login provider, String identifier, String address, String sessionTag) {
        startProviderLogin(provider, address, sessionTag);
    }

    @Override
    public void onVerified(TokenInfo tokenInfo, String verifyError, String verifySendIdentifier, String verifyProvider, String userStatus) {
        if (verifyError != null) {
            hideProgress();
            showError(verifyError);
            return;
        }
        // Both values are stored before branching so that onConfirm can link later, after the
        // duplicate prompt.
        this.address = verifySendIdentifier;
        this.provider = tokenInfo;

        // Progress is hidden only on the duplicate branch; on the direct link branch it stays up
        // until handleLinkResult.
        if (ConfirmOtpFragment.OtpFlowType.DUPLICATED.equalsName(userStatus)) {
            hideProgress();
            FragmentUtil.showFragment(getSupportFragmentManager(), ConfirmDuplicateFragment.newInstance(signInType, address), false);
        } else {
            linkAccount();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        signInType = intent.getStringExtra("SIGN_IN_TYPE");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    protected void setupViews() {
        BaseFragment fragment = null;
        // A sign-in type other than "email" or "phone" leaves the screen with no login fragment.
        if ("email".equals(signInType)) {
            fragment = EmailLoginFragment.newInstance();
            FragmentUtil.showFragmentWithAnimation(getSupportFragmentManager(), fragment, false, false);
        } else if ("phone".equals(signInType)) {
            fragment = PhoneLoginFragment.newInstance();
            FragmentUtil.showFragmentWithAnimation(getSupportFragmentManager(), fragment, false, false);
        }
    }
}
