/*
 * Serves three password screens, picked by a PasswordFlowType name in the arguments: setting a
 * password after a sign-up code, setting a new one after a forgot-password code, and changing it
 * with the current password. restoreState reads the type, sign-in type, token and address.
 * initViews binds the three inputs, then updateViews sets the title, back action and visible rows.
 * For the two token flows it also starts a countdown to the token's expiry. submitPassword checks
 * the inputs and calls UserSession's registerAccount, resetPassword or changePassword, passing the
 * activity as the callback when it implements the matching interface.
 */
package com.dorlalia.app.ui.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.CustomDialog;

import org.joda.time.DateTime;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class UpdatePasswordFragment extends BaseFragment {

    /**
     * Key for the TokenInfo argument. The address and sign-in type use the literal keys "ADDRESS"
     * and "SIGN_IN_TYPE", shared with restoreState.
     */
    public static String KEY_MODEL_OTP = "MODEL_OTP";
    private String signInType;
    /**
     * Used only by registerAccount in the create-password flow.
     */
    private String address;

    private TokenInfo otpModel;
    private String passwordType;

    private TextButtonCustom currentPasswordInput;

    private TextButtonCustom newPasswordInput;

    private TextButtonCustom reenterPasswordInput;

    private TextView expiryTextView;

    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Stores only the type, so the token, sign-in type and address read back as null. That fits
     * the change-password flow; the two token flows return early from updateViews when the token
     * is null.
     */
    public static UpdatePasswordFragment newInstance(PasswordFlowType passwordType) {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PasswordFlowType.TYPE, passwordType.toString());
        fragment.setArguments(bundle);

        return fragment;
    }

    public static UpdatePasswordFragment newInstance(PasswordFlowType passwordType, String signInType, TokenInfo tokenInfo, String address) {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PasswordFlowType.TYPE, passwordType.toString());
        bundle.putString("ADDRESS", address);
        bundle.putString("SIGN_IN_TYPE", signInType);
        bundle.putParcelable(KEY_MODEL_OTP, tokenInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        stopCountdown();
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        bindViews();
        updateViews();
    }

    /**
     * Only IME_ACTION_NEXT submits, and bindViews gives that action to the re-entry field, so
     * "next" there submits the form.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitPassword();
            return true;
        }

        return false;
    }

    private void bindViews() {
        currentPasswordInput = (TextButtonCustom) rootView.findViewById(R.id.tbc_current_password);
        newPasswordInput = (TextButtonCustom) rootView.findViewById(R.id.tbc_your_password);
        reenterPasswordInput = (TextButtonCustom) rootView.findViewById(R.id.tbc_reenter_password);
        reenterPasswordInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        reenterPasswordInput.getEditText().setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));

        currentPasswordInput.setInputTypes(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_TEXT);
        newPasswordInput.setInputTypes(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_TEXT);
    }

    private void updateViews() {
        // startCountdown writes the remaining time into this message view, so it is assigned
        // before either branch starts the countdown.
        expiryTextView = (TextView) rootView.findViewById(R.id.tv_update_password_message);
        View currentPasswordLayout = rootView.findViewById(R.id.ln_current_password);
        TextView tvPolicyWeWOW = rootView.findViewById(R.id.tv_policy_wewow);
        // The create flow hides the current-password row, starts the countdown and builds the
        // policy notice. The notice is plain text followed by a colored, clickable part that opens
        // the terms.
        if (PasswordFlowType.CREATE_PASSWORD.equalsName(passwordType)) {
            if (otpModel == null) {
                return;
            }

            toolbarLayout.setTitle(R.string.create_password);
            toolbarLayout.setLeftActionClickListener(createBackListener());
            currentPasswordLayout.setVisibility(View.GONE);
            startCountdown();

            StyledTextBuilder builder = new StyledTextBuilder();
            builder.append(getResources().getString(R.string.next_is_aggree));
            builder.append(getResources().getString(R.string.policy_of_wewow), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    TermsLauncher.openTermsTou(activity);
                }
            }, new ForegroundColorSpan(getResources().getColor(R.color.colorHighlightDorlaLia)));

            // Without LinkMovementMethod the ClickableSpan would ignore taps. The transparent
            // highlight hides the press color.
            tvPolicyWeWOW.setMovementMethod(LinkMovementMethod.getInstance());
            tvPolicyWeWOW.setHighlightColor(Color.TRANSPARENT);
            tvPolicyWeWOW.setText(builder.build());
        } else if (PasswordFlowType.FORGOT_PASSWORD.equalsName(passwordType)) {

            if (otpModel == null) {
                return;
            }

            toolbarLayout.setTitle(R.string.create_password_new);
            toolbarLayout.setLeftActionClickListener(createBackListener());

            currentPasswordLayout.setVisibility(View.GONE);
            startCountdown();
        } else if (PasswordFlowType.CHANGE_PASSWORD.equalsName(passwordType)) {
            toolbarLayout.setTitle(R.string.change_password);
            toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
            newPasswordInput.setHint(R.string.new_password);
        }

        // The token branches return before this point when the token is null, so in that case the
        // next button gets no listener.
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_password;
    }

    @Override
    protected void restoreState(Bundle arguments) {
        super.restoreState(arguments);
        // A type string matching none of the three names selects no branch in updateViews or
        // submitPassword.
        passwordType = arguments.getString(PasswordFlowType.TYPE);

        signInType = arguments.getString("SIGN_IN_TYPE");
        otpModel = arguments.getParcelable(KEY_MODEL_OTP);
        address = arguments.getString("ADDRESS");
    }

    @Override
    public void onDetach() {
        stopCountdown();
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tv_next: {
                submitPassword();
            }
            break;
        }
    }

    private void submitPassword() {
        // The token flows check the new and re-entered fields in that order, then the expiry; they
        // never read the current-password field.
        if (PasswordFlowType.CREATE_PASSWORD.equalsName(passwordType) ||
                PasswordFlowType.FORGOT_PASSWORD.equalsName(passwordType)) {
            if (StringUtils.isEmptyInput(activity, newPasswordInput)) {
                activity.showWarning(R.string.empty_your_password_message);
                return;
            }

            if (StringUtils.isEmptyInput(activity, reenterPasswordInput)) {
                activity.showWarning(R.string.empty_password_confirm_message);
                return;
            }

            // The current time is taken in the expiration's zone. Once expired, nothing is sent.
            DateTime expired = new DateTime(otpModel.expirationAt);
            if (new DateTime().withZone(expired.getZone()).isAfter(expired)) {
                activity.showWarning(R.string.otp_expired);
                return;
            }

            UserSession.AuthCallback authCallback = null;
            if (PasswordFlowType.CREATE_PASSWORD.equalsName(passwordType)) {
                UserSession.SignUpCallback signUpCallback = null;
                if (activity instanceof UserSession.SignUpCallback) {
                    signUpCallback = (UserSession.SignUpCallback) activity;
                }

                UserSession accountHelper = new UserSession(activity, signInType);
                // Arguments in order: the token, the address from the arguments, the new password,
                // the re-entered password, an empty string, and a callback that may be null.
                accountHelper.registerAccount(otpModel.token, address,
                        newPasswordInput.getText().toString(),
                        reenterPasswordInput.getText().toString(),
                        "",
                        signUpCallback);
            } else if (PasswordFlowType.FORGOT_PASSWORD.equalsName(passwordType)) {
                if (activity instanceof UserSession.AuthCallback) {
                    authCallback = (UserSession.AuthCallback) activity;
                }

                // Reset relies on the verified token and does not use the address.
                UserSession session = new UserSession(activity, signInType);
                session.resetPassword(otpModel.token, newPasswordInput.getText().toString(),
                        reenterPasswordInput.getText().toString(), authCallback);
            }
        } else if (PasswordFlowType.CHANGE_PASSWORD.equalsName(passwordType)) {
            // Change-password checks all three fields, current first, each with its own warning.
            if (StringUtils.isEmptyInput(activity, currentPasswordInput)) {
                activity.showWarning(R.string.empty_your_password_message);
                return;
            }

            if (StringUtils.isEmptyInput(activity, newPasswordInput)) {
                activity.showWarning(R.string.empty_new_password_message);
                return;
            }

            if (StringUtils.isEmptyInput(activity, reenterPasswordInput)) {
                activity.showWarning(R.string.empty_password_confirm_message);
                return;
            }

            UserSession.LoginCallback loginCallback = null;
            if (activity instanceof UserSession.LoginCallback) {
                loginCallback = (UserSession.LoginCallback) activity;
            }

            // Change-password builds its UserSession with a null sign-in type.
            UserSession session = new UserSession(activity, null);
            session.changePassword(currentPasswordInput.getText().toString(),
                    newPasswordInput.getText().toString(),
                    reenterPasswordInput.getText().toString(),
                    loginCallback);
        }
    }

    /**
     * The label is drawn once on the calling thread before the timer starts, so a value shows at
     * once; the timer repeats it every 1000 ms. expired is fixed for this timer's lifetime, and
     * any earlier timer is cancelled first.
     */
    private void startCountdown() {
        DateTime expired = new DateTime(otpModel.expirationAt);

        long diff = getRemainingSeconds(expired);
        final int minutes = (int) (diff / 60);
        final int seconds = (int) (diff % 60);

        expiryTextView.setText(
                Html.fromHtml(getString(R.string.create_password_expiry_time, minutes, seconds)));

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }

        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    long diff = getRemainingSeconds(expired);

                    final int minutes = (int) (diff / 60);
                    final int seconds = (int) (diff % 60);

                    // Ticks arrive on the Timer thread. The isAdded check skips them after detach,
                    // and the view update moves to the UI thread.
                    if (isAdded()) {
                        activity.runOnUiThread(() -> updateCountdown(diff, minutes, seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on the UI thread. At zero it stops the timer and shows a non-cancelable dialog
            // whose button goes back. The label is still written once more, showing zero.
            private void updateCountdown(long diff, int minutes, int seconds) {
                if (diff <= 0) {
                    stopCountdown();

                    CustomDialog.ConfirmDialog dialog = new CustomDialog.ConfirmDialog(activity);
                    dialog.setMessageResource(R.string.otp_expired);
                    dialog.setPositiveButton(R.string.close, (dialogSelected) -> {
                        dialogSelected.dismiss();
                        goBack();
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }

                expiryTextView.setText(
                        Html.fromHtml(getString(R.string.create_password_expiry_time, minutes, seconds)));
            }
        };

        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * The Timer is cancelled and purged but stays in the field. Repeat calls are harmless, and
     * startCountdown always creates a fresh one.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }

    /**
     * Returns whole seconds left, truncated and never negative. For example, 61 999 ms gives 61,
     * shown as 1 minute 1 second. An exception returns 0, which the tick handles as expiry.
     */
    private long getRemainingSeconds(DateTime expired) {
        long diff = 0;
        try {
            DateTime now = (new DateTime()).withZone(expired.getZone());
            diff = TimeUnit.SECONDS.convert(expired.getMillis() - now.getMillis(),
                    TimeUnit.MILLISECONDS);

            if (diff < 0) {
                diff = 0;
            }
        } catch (Exception e) {

        }

        return diff;
    }

    private void onBackClick(View v) {
        activity.finish();
    }

    /**
     * TYPE is the argument key for the flow. Each constant's name string equals its identifier,
     * and toString and equalsName both use it, with equalsName(null) giving false.
     */
    public enum PasswordFlowType {
        CREATE_PASSWORD("CREATE_PASSWORD"),
        FORGOT_PASSWORD("FORGOT_PASSWORD"),
        CHANGE_PASSWORD("CHANGE_PASSWORD");

        public static String TYPE = "TYPE";

        private final String name;

        PasswordFlowType(String name) {
            this.name = name;
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
