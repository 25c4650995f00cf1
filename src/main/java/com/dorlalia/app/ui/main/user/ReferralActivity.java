/*
 * Shows the signed-in user's referral data: how many friends they invited, with a link to the list
 * of them, their own code with a copy button, and who referred them. setupViews wires the views
 * and the bottom code-entry panel, hides that panel and then loads data. A signed-in user's data
 * comes from ApiRequests.fetchUserReferral through onLoadResult into showReferralInfo, while a
 * signed-out user gets placeholder text from showSignedOutState. Entering a code in the panel and
 * confirming, by the OK button or the keyboard's done action, hides the panel, posts the code and
 * redraws the screen from the Referral the server returns.
 */
package com.dorlalia.app.ui.main.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Referral;
import com.dorlalia.app.model.UserBrief;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.ClipboardUtil;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.KeyboardUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends BaseActivity {
    private TextView messageView;
    private ImageView copyButton;
    private TextView codeView;
    private TextView tipView;
    private TextView enterCodeButton;
    private TextView referralByView;

    private View enterCodeLayout;
    private EditText codeInput;
    private TextView cancelButton;
    private TextView okButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_referral;
    }

    @Override
    protected void setupViews() {
        messageView = findViewById(R.id.tv_referral_message);
        copyButton = findViewById(R.id.iv_copy);
        codeView = findViewById(R.id.tv_referral_code);
        tipView = findViewById(R.id.tv_referral_tip);
        enterCodeButton = findViewById(R.id.tv_enter_referral_code);
        referralByView = findViewById(R.id.tv_referral_by);

        enterCodeButton.setOnClickListener(this);
        // If the bottom panel or any of its views cannot be set up, the exception is swallowed and
        // the screen still loads; showCodeInput and hideCodeInput check for null for this reason.
        try {
            enterCodeLayout = findViewById(R.id.icl_enter_code_bottom);
            codeInput = enterCodeLayout.findViewById(R.id.edt_enter_code);
            cancelButton = enterCodeLayout.findViewById(R.id.tv_cancel);
            okButton = enterCodeLayout.findViewById(R.id.tv_ok);
            StringUtils.applyInputFilter(codeInput);

            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            copyButton.setImageDrawable(ImageUtils.createStateDrawable(getResources().getDrawable(R.drawable.ic_copy)));
            // The panel starts hidden until the user asks to enter a code.
            hideCodeInput();

            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // OK is enabled only while the input holds text.
                    okButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
                }
            });
            codeInput.setHint(R.string.enter_referral_code);
            codeInput.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        } catch (Exception ignore) {

        }

        loadReferralData();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the code panel is open, Back closes it instead of leaving the screen.
        if (enterCodeLayout != null && enterCodeLayout.getVisibility() == View.VISIBLE) {
            hideCodeInput();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                hideCodeInput();
                break;

            case R.id.tv_ok:
                submitCode();
                break;

            case R.id.tv_enter_referral_code:
                showCodeInput();
                break;

            case R.id.iv_copy:
                // Only reachable when showReferralCode has shown a code and given the copy button
                // this listener.
                ClipboardUtil.copyToClipboard(this, codeView.getText());
                break;
        }
    }

    private void loadReferralData() {
        if (UserSession.getCurrentUser() != null) {
            // The dialog is closed again in onLoadResult, whether the request succeeds or fails.
            showProgressDialog();
            ApiRequests.fetchUserReferral(this, (source, errorMessage) ->
                    onLoadResult(source, errorMessage));
        } else {
            showSignedOutState();
        }
    }

    private void onLoadResult(Referral source, String errorMessage) {
        hideProgress();
        // An error takes priority; a null result without an error changes nothing on screen.
        if (errorMessage != null) {
            showError(errorMessage);
        } else if (source != null) {
            showReferralInfo(source);
        }
    }

    /**
     * Passing null to each view method puts it into its empty state.
     */
    private void showSignedOutState() {
        showFriends(null);
        showReferralCode(null);
        showTipText(getResources().getString(R.string.referral_not_sign_in_message));
        showReferralBy(null);
    }

    private void showTipText(String content) {
        tipView.setText(content);
    }

    private void showReferralInfo(Referral referral) {
        showFriends(referral.friends);
        showReferralCode(referral.code);
        // The tip depends on whether the current user's profile is complete, not on the referral
        // data.
        showTipText(UserSession.hasCompletedProfile(UserSession.getCurrentUser()) ?
                getString(R.string.referral_signed_in_message) :
                getResources().getString(R.string.referral_not_sign_in_message));
        showReferralBy(referral.referredBy);
    }

    private void showReferralCode(String code) {
        // An empty or null code shows the hint and removes the copy button and its listener, so
        // nothing placeholder-like can be copied.
        if (TextUtils.isEmpty(code)) {
            codeView.setText(R.string.referral_code_hint);
            copyButton.setVisibility(View.GONE);
            copyButton.setOnClickListener(null);
        } else {
            // Codes are always shown in upper case, and that upper-case text is what the copy
            // button copies.
            codeView.setText(code.toUpperCase());
            copyButton.setVisibility(View.VISIBLE);
            copyButton.setOnClickListener(this);
        }
    }

    private void showFriends(List<Referral.ReferralEntry> friends) {
        if (ListUtils.isEmpty(friends)) {
            messageView.setText(R.string.referral_friend_empty);
        } else {
            StyledTextBuilder builder = new StyledTextBuilder();
            // The resource text surrounds the friend count with "@@@"
            String[] tokens = getString(R.string.referral_friend_data).split("@@@");
            String firstPart = tokens[0];
            String lastPart = tokens[1];

            builder
                    .append(firstPart)
                    .append(
                            String.valueOf(friends.size()),
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)),
                            new StyleSpan(Typeface.BOLD))
                    .append(lastPart + "\n")
                    .append(
                            getString(R.string.see_detail),
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(ReferralActivity.this, HistoryReferralActivity.class);
                                    // Passes the friend list to the history screen, which needs it
                                    // to be an ArrayList for the parcelable extra.
                                    intent.putParcelableArrayListExtra("MODEL_ARRAY_LIST", (ArrayList<Referral.ReferralEntry>)friends);
                                    startActivity(intent);
                                }
                            },
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDorlaLia)));

            messageView.setText(builder.build());
            // The link movement method is required for the ClickableSpan to receive taps; the
            // transparent highlight hides the tap flash.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    private void showReferralBy(UserBrief referredBy) {
        // With no referrer, a user whose profile is not complete sees the empty message and the
        // enter-code button; a user whose profile is complete sees neither.
        if (referredBy == null) {
            if (!UserSession.hasCompletedProfile(UserSession.getCurrentUser())) {
                referralByView.setVisibility(View.VISIBLE);
                referralByView.setText(R.string.referral_by_empty);
                enterCodeButton.setVisibility(View.VISIBLE);
                // Returns early so the enter-code button stays visible; every other path hides it
                // below.
                return;
            } else {
                referralByView.setVisibility(View.GONE);
            }
        } else {
            // The referrer's name is put into an HTML resource string and rendered with its
            // markup.
            referralByView.setText(Html.fromHtml(getString(R.string.referral_by_user, referredBy.name)));
        }
        enterCodeButton.setVisibility(View.GONE);
    }

    private void showCodeInput() {
        // Both views must exist, since setup may have failed to find them.
        if (enterCodeLayout != null && codeInput != null) {
            enterCodeLayout.setVisibility(View.VISIBLE);
            codeInput.requestFocus();
            KeyboardUtils.showKeyboard(this, codeInput);
        }
    }

    private void hideCodeInput() {
        if (enterCodeLayout != null) {
            enterCodeLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    private void submitCode() {
        // Guards the keyboard's done action, which bypasses the OK button's enabled state.
        if (TextUtils.isEmpty(codeInput.getText())) {
            return;
        }
        // The panel and keyboard are hidden before the request so that the progress dialog is not
        // covered.
        hideCodeInput();
        showProgressDialog();
        ApiRequests.submitReferralCode(this, codeInput.getText().toString(), (source, errorMessage) ->
                onSubmitResult(source, errorMessage));
    }

    private void onSubmitResult(Referral referral, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
        } else {
            // A null referral with no error leaves the screen as it was.
            if (referral != null) {
                showReferralInfo(referral);
            }
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the done action submits; returning false leaves other actions to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCode();
            return true;
        }
        return false;
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        super.onKeyboardVisibilityChanged(keyboardVisible);
        // The code panel follows the keyboard, opening when it appears and closing when it is
        // dismissed.
        if (keyboardVisible) {
            showCodeInput();
        } else {
            hideCodeInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowInsets();
    }
}
