/*
 * Collects an activation code, looks it up, and on a found Subscription opens
 * ActivationCodeActivity and closes itself. The code is sent through submitCode, either from the
 * next button or from the keyboard's next action. ApiRequests.fetchStudioById answers in
 * onActivationResult. After each edit, the next button is enabled or disabled according to whether
 * the input is empty.
 */
package com.dorlalia.app.ui.main.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.model.Subscription;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.util2.StringUtils;

public class EnterActivationCodeActivity extends BaseActivity {
    /**
     * Extra key for the code as typed. ActivationCodeActivity reads it back to send the activation
     * request.
     */
    public static String EXTRA_CODE = "CODE";

    private TextView nextButton;
    private EditText codeInput;

    /**
     * An error shows a message and keeps this screen. A non-null model is passed on with the typed
     * code and a service type id, 2 for "beauty" and 1 otherwise, which picks
     * ActivationCodeActivity's background.
     */
    private void onActivationResult(Subscription model, String error) {
        hideProgress();

        if (error != null) {
            showError(error);
            return;
        }

        if (model != null) {
            Intent i = new Intent(this, ActivationCodeActivity.class);
            i.putExtra("MODEL", model);

            int serviceTypeId = 1;

            switch (model.packageType) {
                case "beauty": {
                    serviceTypeId = 2;
                    break;
                }
            }

            i.putExtra("SERVICE_TYPE_ID", serviceTypeId);
            i.putExtra(EXTRA_CODE, codeInput.getText().toString());

            startActivity(i);
            finish();
        }
    }

    /**
     * Returning true for IME_ACTION_NEXT consumes the action after submitting. Any other action
     * returns false and is left to the default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitCode();
            return true;
        }

        return false;
    }

    private void submitCode() {
        showProgressDialog();
        ApiRequests.fetchStudioById(this, codeInput.getText().toString(), this::onActivationResult);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_activation_code;
    }

    @Override
    protected void setupViews() {
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.edt_code);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!TextUtils.isEmpty(codeInput.getText()));
            }
        });

        StringUtils.configureEditText(codeInput);
        codeInput.setOnEditorActionListener(this::onEditorAction);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_next: {
                submitCode();
                break;
            }
        }
    }
}
