/*
 * A full-screen entry that returns a typed promotion code to the caller. The field is prefilled
 * from STRING_DATA with the cursor at the end, and OK is enabled only while the text is not empty.
 * OK or the keyboard's Done action returns the code under STRING_DATA with result code -111.
 * Cancel, or hiding the keyboard after the field has been focused, closes without a result. Fade
 * transitions run both when the screen opens and when it closes.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.util2.KeyboardUtils;
import com.dorlalia.app.util2.StringUtils;

public class EnterCodePromotionActivity extends ThemedActivity {

    private View codeBar;
    private EditText codeInput;
    private TextView cancelButton;
    private TextView okButton;
    private boolean inputFocused;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_promotion_code;
    }

    @Override
    protected void setupViews() {
        // Any exception during setup is caught, so the screen can be left only partly wired.
        try {
            codeBar = findViewById(R.id.icl_enter_code_bottom);
            codeInput = codeBar.findViewById(R.id.edt_enter_code);
            cancelButton = codeBar.findViewById(R.id.tv_cancel);
            okButton = codeBar.findViewById(R.id.tv_ok);
            StringUtils.applyInputFilters(codeInput);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            // The watcher is added before the prefill, so setText below also sets the OK button
            // state.
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    okButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
                }
            });
            codeInput.setHint(R.string.enter_promotion_code);

            if (getIntent() != null) {
                String code = getIntent().getStringExtra("STRING_DATA");
                if (!TextUtils.isEmpty(code)) {
                    codeInput.setText(code);
                    codeInput.setSelection(code.length());
                }
            }

            // Runs later on the UI thread, after setup returns, to focus the field and show the
            // keyboard.
            codeInput.post(this::focusCodeInput);
            codeInput.setOnEditorActionListener(this::onEditorAction);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInsetsListener();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        // Every close path goes through here, so each one fades out.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        super.onKeyboardVisibilityChanged(keyboardVisible);
        // Hiding the keyboard closes the screen only once the posted focus step has run.
        if (!keyboardVisible && inputFocused) {
            finish();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits even an empty code, which BuyMembershipActivity's applyPromotionCode then
        // ignores. Other actions return false and get the default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            submitCode();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            KeyboardUtils.hideKeyboard(this);
            finish();
        } else if (id == R.id.tv_ok) {
            submitCode();
        }
    }

    private void submitCode() {
        KeyboardUtils.hideKeyboard(this);
        Intent intent = new Intent();
        // The code is sent exactly as typed; any filtering comes from the input filters set in
        // setupViews.
        intent.putExtra("STRING_DATA", codeInput.getText().toString());
        setResult(-111, intent);
        finish();
    }

    private void focusCodeInput() {
        codeInput.requestFocus();
        KeyboardUtils.showKeyboard(this, codeInput);
        // Set only after focus is requested, which arms the keyboard-hidden close in
        // onKeyboardVisibilityChanged.
        inputFocused = true;
    }
}
