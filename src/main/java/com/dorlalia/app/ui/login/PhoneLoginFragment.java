/*
 * Takes a phone number or other login identifier and hands it to UserSession for checking.
 * Pressing the keyboard's Next action and tapping the next button both lead to submitPhoneNumber.
 * Empty input stops with a warning, and input that StringUtils.isPhoneNumber accepts is rewritten
 * by StringUtils.toInternationalFormat first. The hosting activity gets the result only if it
 * implements UserSession.EmailCheckCallback.
 */
package com.dorlalia.app.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.util2.StringUtils;

public class PhoneLoginFragment extends BaseFragment {

    private EditText phoneInput;

    /**
     * Returning true consumes only the Next action, so it is not also given its default handling;
     * every other action id returns false and keeps that handling.
     */
    private boolean onEditorAction(TextView v, int id, KeyEvent event){
        if(id == EditorInfo.IME_ACTION_NEXT){
            submitPhoneNumber();
            return true;
        }
        return false;
    }

    /**
     * An empty Bundle is set, so getArguments() is non-null for fragments made here.
     */
    public static PhoneLoginFragment newInstance(){
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void submitPhoneNumber(){
        String input = phoneInput.getText().toString();
        if(TextUtils.isEmpty(input)){
            activity.showWarning(R.string.phone_number_empty_message);
            return;
        }
        // Only text that passes isPhoneNumber is rewritten with "+84"; any other non-empty text is
        // sent as typed.
        if(StringUtils.isPhoneNumber(input)){
            input = StringUtils.toInternationalFormat(input, "+84");
        }
        // When the activity does not implement the callback, null is passed to
        // checkLoginIdentifier.
        UserSession.EmailCheckCallback callback = activity instanceof UserSession.EmailCheckCallback? (UserSession.EmailCheckCallback) activity : null;
        new UserSession(activity, "phone").checkLoginIdentifier(input, callback);
    }

    // Note: first step to login by phone
    @Override
    protected void initViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.edt_phone_number);
        phoneInput.setOnEditorActionListener((v, id, event) -> onEditorAction(v, id, event));
        // The fragment itself is the click listener, so taps on the next button reach onClick
        // below.
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_with_phone_number;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs before the next-button case is checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_next:{
                submitPhoneNumber();
                break;
            }
        }
    }

}
