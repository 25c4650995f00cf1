/*
 * Password step of sign-in, opened for an address the identifier check found. It reads the address
 * and sign-in type from its arguments and shows a hint naming that address. On Next, from the
 * keyboard or the button, it signs in through UserSession with the host's SignInCallback. The
 * forgot-password link hands the address to the host's PairCallback. The hotline link asks for
 * confirmation before dialing a fixed number.
 */
package com.dorlalia.app.ui.login;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.util2.StringUtils;

import app.AppConfig;

public class PasswordLoginFragment extends BaseFragment {
    /**
     * Holds the sign-in address, email or phone according to signInType; phone-like values are
     * normalized in restoreState.
     */
    private String phone;
    private String signInType;
    private TextButtonCustom passwordInput;

    /**
     * The bundle keys match those read in restoreState.
     */
    public static PasswordLoginFragment newInstance(String phone, String signInType) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ADDRESS", phone);
        bundle.putString("SIGN_IN_TYPE", signInType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog argument is not used; the number dialed is the one shown as the dialog's title.
     */
    private void callHotline(CustomDialog dialog) {
        AppConfig.companion.dial(activity, "+840123456789");
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitPassword();
            return true;
        }
        return false;
    }

    private void bindInfoText() {
        int resourceId;
        String argument;

        TextView infoText = (TextView) rootView.findViewById(R.id.tv_sign_in_password_info);
        // Both known types put the same address into a type-specific string; any other type leaves
        // the text as laid out.
        switch (signInType) {
            case "email":
                resourceId = R.string.sign_in_email_info;
                argument = phone;

                break;
            case "phone":
                resourceId = R.string.sign_in_phone_info;
                argument = phone;
                break;
            default:
                return;
        }

        // fromHtml lets the string resource carry markup around the inserted address.
        infoText.setText(Html.fromHtml(getString(resourceId, argument)));
    }

    private void submitPassword() {
        // The empty check goes through StringUtils.isEmptyInput; an empty password gets a warning
        // and no request is made.
        if (StringUtils.isEmptyInput(activity, passwordInput)) {
            activity.showWarning(R.string.empty_your_password_message);
            return;
        }

        // A host that is not a SignInCallback still gets the sign-in, with a null callback.
        UserSession.SignInCallback callback = null;
        if (activity instanceof UserSession.SignInCallback) {
            callback = (UserSession.SignInCallback) activity;
        }

        activity.hideProgress();
        UserSession userSession = new UserSession(activity, signInType);
        userSession.signIn(phone, passwordInput.getText().toString(), callback);
    }

    private void forgotPassword() {
        if (activity instanceof UserSession.PairCallback) {
            ((UserSession.PairCallback) activity).onResult(phone, signInType);
        }
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        rootView.findViewById(R.id.tv_call_hotline).setOnClickListener(this);
        passwordInput = (TextButtonCustom) rootView.findViewById(R.id.tbc_your_password);
        passwordInput.setInputTypes(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_TEXT);
        passwordInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.getEditText().setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        bindInfoText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_password;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        phone = savedInstanceState.getString("ADDRESS");
        // Phone-like addresses are normalized with the "+84" prefix argument, so signIn and the
        // forgot-password callback get the same form; other addresses pass through unchanged.
        if (StringUtils.isPhoneNumber(phone)) {
            phone = StringUtils.normalizePhone(phone, "+84");
        }
        // The type selects the hint in bindInfoText and the UserSession mode used by
        // submitPassword.
        signInType = savedInstanceState.getString("SIGN_IN_TYPE");
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_call_hotline:

                // Cancel dismisses the dialog, Call dials through callHotline, and the title shows
                // the number to be dialed.
                new CustomDialog.ConfirmDialog(activity).setNegativeButton(R.string.cancel, dialog -> dialog.dismiss())
                        .setPositiveButton(R.string.call, dialog -> callHotline(dialog))
                        .setTitleText("+840123456789")
                        .show();
                break;
            case R.id.tv_forgot_password:
                forgotPassword();
                break;
            case R.id.tv_next:
                submitPassword();
                break;
        }
    }
}
