/*
 * Screen where the user enters an email to continue sign-in. The keyboard's Next action and the
 * next button both call submitEmail. It warns on an empty value and otherwise asks a UserSession
 * in "email" mode to check the identifier. The result goes to the host activity when it implements
 * EmailCheckCallback.
 */
package com.dorlalia.app.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.TextButtonCustom;

public class EmailLoginFragment extends BaseFragment {
    private TextButtonCustom emailInput;

    /**
     * Returning true consumes Next so focus does not move on; other actions get default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitEmail();
            return true;
        }
        return false;
    }

    public static EmailLoginFragment newInstance() {
        EmailLoginFragment fragment = new EmailLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void submitEmail() {
        String value = emailInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            activity.showWarning(R.string.empty_email_message);
            return;
        }

        // If the host is not an EmailCheckCallback, the check still runs with a null callback.
        UserSession.EmailCheckCallback callback = null;
        if (activity instanceof UserSession.EmailCheckCallback) {
            callback = (UserSession.EmailCheckCallback) activity;
        }

        UserSession userSession = new UserSession(activity, "email");
        userSession.checkLoginIdentifier(value, callback);
    }

    @Override
    protected void initViews() {
        emailInput = (TextButtonCustom) rootView.findViewById(R.id.tbc_email);
        // Sets the Next key so that it matches the action onEditorAction handles.
        emailInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.getEditText().setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_with_email;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_next) {
            submitEmail();
        }
    }
}
