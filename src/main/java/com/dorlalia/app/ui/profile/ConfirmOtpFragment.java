/*
 * Collects a six-digit one-time code in six single-character boxes and sends it to
 * UserSession.verifyOtp along with the token's address and the flow type. restoreState reads the
 * flow type, sign-in type and TokenInfo from the arguments and starts a one-second Timer that
 * counts down to the token's expirationAt. The Timer renders the remaining time on the UI thread
 * and, at zero, shows a dialog that leads back. Typing moves focus forward and backspace on an
 * empty box steps back. Filling the last box, the keyboard action or the next button all submit
 * the code. Resending fetches a new token and restarts the countdown with it.
 */
package com.dorlalia.app.ui.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.data.model.LoginChecker;
import com.dorlalia.app.model.TokenInfo;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.RequestOtpMessagesRequest;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.util2.KeyboardUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.CustomDialog;

import org.joda.time.DateTime;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ConfirmOtpFragment extends BaseFragment {

    /**
     * Argument keys. newInstance never writes KEY_CHECK_AUTH_MODEL; it is read only in the
     * duplicated-account phone branch of updateViews.
     */
    public static String KEY_TYPE = "TYPE";
    public static String KEY_OTP_MODEL = "OTP_MODEL";
    public static String KEY_CHECK_AUTH_MODEL = "CHECK_AUTH_MODEL";

    /**
     * Supplies the address that is shown and verified and the expirationAt used by the countdown
     * and the submit check. A successful resend replaces it.
     */
    private TokenInfo otpModel;
    /**
     * Holds an OtpFlowType name as stored by newInstance. It is compared as a string, not as the
     * enum.
     */
    private String otpType;
    /**
     * Expected to be "phone" or "email". Any other value leaves titles and messages at their
     * layout defaults, and the countdown label is never written.
     */
    private String signInType;

    private EditText otpDigit1;
    private EditText otpDigit2;
    private EditText otpDigit3;
    private EditText otpDigit4;
    private EditText otpDigit5;
    private EditText otpDigit6;

    private TextView expiryTextView;

    /**
     * Each startCountdown replaces the Timer, because a cancelled Timer cannot be scheduled again.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * The flow type is stored by its toString name so that equalsName and the string comparisons
     * below can match it. The literal "SIGN_IN_TYPE" key must stay identical to the one
     * restoreState reads.
     */
    public static ConfirmOtpFragment newInstance(OtpFlowType type, String signInType, TokenInfo token) {
        ConfirmOtpFragment fragment = new ConfirmOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type.toString());
        bundle.putString("SIGN_IN_TYPE", signInType);
        bundle.putParcelable(KEY_OTP_MODEL, token);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The timer task writes to expiryTextView, which belongs to this view, so ticking stops
        // before the view is torn down.
        stopCountdown();
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        setupOtpInputs();
        updateViews();

        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        rootView.findViewById(R.id.iv_edit_receiver).setOnClickListener(this);
    }

    /**
     * Each box is linked to its next box for forward focus and to its previous box for backspace.
     * The first box has no previous, so backspace there is left to the box itself. The last box
     * has no next, so filling it submits.
     */
    private void setupOtpInputs() {
        otpDigit1 = rootView.findViewById(R.id.edt_otp_1);
        otpDigit2 = rootView.findViewById(R.id.edt_otp_2);
        otpDigit3 = rootView.findViewById(R.id.edt_otp_3);
        otpDigit4 = rootView.findViewById(R.id.edt_otp_4);
        otpDigit5 = rootView.findViewById(R.id.edt_otp_5);
        otpDigit6 = rootView.findViewById(R.id.edt_otp_6);

        otpDigit1.addTextChangedListener(createFocusNextWatcher(otpDigit2));
        otpDigit1.setOnKeyListener(createKeyListener(null));

        otpDigit2.addTextChangedListener(createFocusNextWatcher(otpDigit3));
        otpDigit2.setOnKeyListener(createKeyListener(otpDigit1));

        otpDigit3.addTextChangedListener(createFocusNextWatcher(otpDigit4));
        otpDigit3.setOnKeyListener(createKeyListener(otpDigit2));

        otpDigit4.addTextChangedListener(createFocusNextWatcher(otpDigit5));
        otpDigit4.setOnKeyListener(createKeyListener(otpDigit3));

        otpDigit5.addTextChangedListener(createFocusNextWatcher(otpDigit6));
        otpDigit5.setOnKeyListener(createKeyListener(otpDigit4));

        otpDigit6.addTextChangedListener(createFocusNextWatcher(null));
        otpDigit6.setOnKeyListener(createKeyListener(otpDigit5));
        // Only the last box reacts to the keyboard's action or Enter key.
        otpDigit6.setOnEditorActionListener((v, actionId, event) -> onOtpEditorAction(v, actionId, event));
    }

    /**
     * A null event means a soft-keyboard action, which submits directly. With a key event,
     * Shift+Enter is not consumed. Plain Enter submits on ACTION_DOWN only, yet the ACTION_UP is
     * consumed too, so one press submits once.
     */
    private boolean onOtpEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            if (!event.isShiftPressed()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitOtp();
                }
                return true;
            }
            return false;
        }

        submitOtp();
        return true;
    }

    /**
     * Runs on every text change. Non-empty text moves focus to the next box, or submits when there
     * is none. Clearing a box, as handleBackspaceKey does with setText(""), leaves it empty and
     * returns early, so focus is not pushed forward again.
     */
    private TextWatcher createFocusNextWatcher(EditText next) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s) || !(s.length() >= 1)) {
                    return;
                }

                if (next != null) {
                    next.requestFocus();
                } else {
                    submitOtp();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    /**
     * Does nothing when any argument is missing. expiryTextView is assigned further down, so an
     * early return leaves it unset.
     */
    private void updateViews() {
        if (otpType == null || otpModel == null || signInType == null) {
            return;
        }

        ConstraintLayout duplicatedLayout = (ConstraintLayout) rootView.findViewById(R.id.ctl_duplicated_account_info);
        TextView duplicatedAccountInfo = (TextView) rootView.findViewById(R.id.tv_duplicated_account_info);
        TextView sendMessage = (TextView) rootView.findViewById(R.id.tv_otp_send_message);
        TextView sendReceiver = (TextView) rootView.findViewById(R.id.tv_otp_send_receiver);
        expiryTextView = rootView.findViewById(R.id.tv_otp_expiry_time);

        sendReceiver.setText(StringUtils.toText((CharSequence) otpModel.address));

        TextView tvResentOtp = rootView.findViewById(R.id.tv_resent_otp);
        String resentStr = getResources().getString(R.string.resend_otp);
        // The clickable span starts two characters after the first "-" and runs to the end. For
        // example, in a text "No code? - Resend" the dash is at index 9, so the span covers index
        // 11 onward, "Resend". Without a dash, indexOf gives -1 and the span starts at index 1.
        tvResentOtp.setText(StringUtils.makeClickable(
                resentStr
                , resentStr.indexOf("-") + 2, resentStr.length()
                , new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        resendOtp();
                    }
                }));

        // ClickableSpan only receives taps with LinkMovementMethod set. The transparent highlight
        // hides the press color.
        tvResentOtp.setMovementMethod(LinkMovementMethod.getInstance());
        tvResentOtp.setHighlightColor(Color.TRANSPARENT);

        if (signInType.equals("phone")) {
            toolbarLayout.setTitle(R.string.confirm_phone_number);
            int resSendMessage;
            // The duplicated flow shows the extra panel, with the address inserted into an
            // HTML-formatted string, and uses a different send message.
            if (OtpFlowType.DUPLICATED.equalsName(otpType)) {
                LoginChecker loginModel = getArguments().getParcelable(KEY_CHECK_AUTH_MODEL);
                duplicatedLayout.setVisibility(View.VISIBLE);
                duplicatedAccountInfo.setText(Html.fromHtml(getString(R.string.confirm_phone_number_duplicated_info,
                        otpModel.address, "15/02/2018")));
                resSendMessage = R.string.confirm_phone_number_send_otp_duplicated;
            } else {
                duplicatedLayout.setVisibility(View.GONE);
                resSendMessage = R.string.confirm_phone_number_send_otp;
            }

            sendMessage.setText(resSendMessage);
        } else if (signInType.equals("email")) {
            toolbarLayout.setTitle(R.string.confirm_email);
            if (OtpFlowType.DUPLICATED.equalsName(otpType)) {
                duplicatedLayout.setVisibility(View.VISIBLE);
                duplicatedAccountInfo.setText(Html.fromHtml(getString(R.string.confirm_email_duplicated_info, otpModel.address,
                        "15/02/2018")));
            } else {
                duplicatedLayout.setVisibility(View.GONE);
            }
            sendMessage.setText(R.string.confirm_email_send_otp);
        }

        // Runs after the phone and email branches, so the forgot-password flow hides the duplicate
        // panel and overrides the title whatever the sign-in type. It also relabels the next
        // button.
        if (otpType.equals(OtpFlowType.FORGOT_PASSWORD.toString())) {
            duplicatedLayout.setVisibility(View.GONE);
            toolbarLayout.setTitle(R.string.forgot_password_title);
            ((TextView) rootView.findViewById(R.id.tv_next)).setText(R.string.create_password_new);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_confirm_otp;
    }

    @Override
    protected void restoreState(Bundle arguments) {
        super.restoreState(arguments);
        // startCountdown below dereferences otpModel, so these arguments must be present before it
        // runs.
        otpType = arguments.getString(KEY_TYPE);
        signInType = arguments.getString("SIGN_IN_TYPE");
        otpModel = arguments.getParcelable(KEY_OTP_MODEL);
        startCountdown();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
    }

    @Override
    public void onClick(View view) {
        // The edit icon simply goes back, so the user can change the receiver address.
        switch (view.getId()) {
            case R.id.tv_next: {
                submitOtp();
                break;
            }

            case R.id.iv_edit_receiver: {
                goBack();
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        // The timer is also stopped here. Ticks that land between detach and this call are
        // filtered out by the isAdded check in the task.
        stopCountdown();
        super.onDetach();
    }

    private View.OnKeyListener createKeyListener(EditText prev) {
        return (View v, int keycode, KeyEvent key) ->
                handleBackspaceKey(prev, v, keycode, key);
    }

    // Backspace on an empty field clears the previous field and moves focus to it.
    private static boolean handleBackspaceKey(EditText previousInput, View view, int keycode, KeyEvent key) {
        // Only key-down Delete is handled. Returning false for a non-empty box lets the box delete
        // its own character as usual.
        if ((key.getAction() != KeyEvent.ACTION_DOWN) || keycode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (view instanceof EditText) {
            if (TextUtils.isEmpty(((EditText) view).getText()) && previousInput != null) {
                previousInput.setText("");
                previousInput.requestFocus();
                return true;
            }
        }
        return false;
    }

    private void submitOtp() {
        // The keyboard is hidden before validation, so it closes even when submission stops early.
        KeyboardUtils.hideKeyboard(getActivity());

        // Validation stops at the first empty box, checked in order from first to sixth.
        if (StringUtils.isEmptyInput(activity, otpDigit1)) {
            return;
        }

        if (StringUtils.isEmptyInput(activity, otpDigit2)) {
            return;
        }

        if (StringUtils.isEmptyInput(activity, otpDigit3)) {
            return;
        }

        if (StringUtils.isEmptyInput(activity, otpDigit4)) {
            return;
        }

        if (StringUtils.isEmptyInput(activity, otpDigit5)) {
            return;
        }

        if (StringUtils.isEmptyInput(activity, otpDigit6)) {
            return;
        }

        // The leading "" makes the expression build a String. The code is the six boxes joined in
        // order.
        String otp = "" + StringUtils.toText(otpDigit1.getText());
        otp += StringUtils.toText(otpDigit2.getText());
        otp += StringUtils.toText(otpDigit3.getText());
        otp += StringUtils.toText(otpDigit4.getText());
        otp += StringUtils.toText(otpDigit5.getText());
        otp += StringUtils.toText(otpDigit6.getText());

        // Any code shorter than six characters is reported as invalid instead of being sent.
        if (otp.length() < 6) {
            activity.showMessageRes(1, R.string.error_otp_invalid);
            return;
        }

        // The current time is moved into the expiration's zone before comparing. A past expiration
        // stops submission with a warning, so nothing is sent.
        DateTime expired = new DateTime(otpModel.expirationAt);
        if (new DateTime().withZone(expired.getZone()).isAfter(expired)) {
            activity.showWarning(R.string.otp_expired);
            return;
        }

        // The callback stays null when the activity does not implement OtpVerifyCallback.
        UserSession.OtpVerifyCallback callbackImpl = null;
        if (activity instanceof UserSession.OtpVerifyCallback) {
            callbackImpl = (UserSession.OtpVerifyCallback) activity;
        }

        // A new UserSession is built on each submission with the current signInType. The callback
        // may be null.
        UserSession accountHelper = new UserSession(activity, signInType);
        accountHelper.verifyOtp(otpModel.address, otp, otpType, callbackImpl);
    }

    private void resendOtp() {
        activity.showProgressDialog();
        // The local otpType shadows the field, which is read as this.otpType. The forgot-password
        // flow resends with forgetPasswordPurpose; CREATE and DUPLICATED both use signUpPurpose.
        String otpType = RequestOtpMessagesRequest.signUpPurpose;
        if (this.otpType.equals(OtpFlowType.FORGOT_PASSWORD.toString())) {
            otpType = RequestOtpMessagesRequest.forgetPasswordPurpose;
        }

        ApiRequests.requestOtp(activity, otpModel.address, otpType, this.signInType, (TokenInfo model, String error) -> {
            handleSendOtpResult(model, error);
        });
    }

    /**
     * The progress dialog is hidden in both outcomes. On error, the old token and its countdown
     * stay in place. On success, the new token's expiry drives a restarted countdown, but only
     * while the fragment is still attached.
     */
    private void handleSendOtpResult(TokenInfo model, String error) {
        activity.hideProgress();

        if (error != null) {
            activity.showError(error);
            return;
        }

        otpModel = model;
        if (isAdded()) {
            startCountdown();
        }
    }

    /**
     * expired is captured once, when the task is created, so a later change to otpModel has no
     * effect on the countdown until startCountdown runs again. Any running timer is cancelled
     * first, so only one ticks at a time.
     */
    private void startCountdown() {
        DateTime expired = new DateTime(otpModel.expirationAt);

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }

        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The remaining milliseconds are truncated to whole seconds and clamped at
                    // zero. For example, 125 400 ms gives 125 s, shown as 2 minutes 5 seconds, and
                    // -300 ms gives 0.
                    DateTime now = (new DateTime()).withZone(expired.getZone());
                    long diff = TimeUnit.SECONDS.convert(expired.getMillis() - now.getMillis(),
                            TimeUnit.MILLISECONDS);

                    if (diff < 0) {
                        diff = 0;
                    }

                    final int minutes = (int) (diff / 60);
                    final int seconds = (int) (diff % 60);

                    // This runs on the Timer's own thread, so the check keeps late ticks from
                    // touching the activity after detach, and all view work goes through
                    // runOnUiThread.
                    if (isAdded()) {
                        // At zero the timer stops and a non-cancelable dialog, made on the UI thread,
                        // sends the user back. The label still updates once more to 0:00.
                        if (diff <= 0) {
                            stopCountdown();

                            activity.runOnUiThread(() -> {
                                CustomDialog.ConfirmDialog dialog = new CustomDialog.ConfirmDialog(activity);
                                dialog.setMessageResource(R.string.otp_expired);
                                dialog.setPositiveButton(R.string.close, (dialogSelected) -> {
                                    dialogSelected.dismiss();
                                    goBack();
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            });
                        }

                        if ("phone".equals(signInType)) {
                            activity.runOnUiThread(() -> showPhoneExpiry(minutes, seconds));
                        } else if ("email".equals(signInType)) {
                            activity.runOnUiThread(() -> showEmailExpiry(minutes, seconds));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void showEmailExpiry(int minutes, int seconds) {
                expiryTextView.setText(
                        Html.fromHtml(activity.getString(R.string.confirm_email_otp_expiry_time,
                                minutes,
                                seconds)));
            }

            private void showPhoneExpiry(int minutes, int seconds) {
                expiryTextView.setText(
                        Html.fromHtml(activity.getString(R.string.confirm_phone_number_otp_expiry_time,
                                minutes,
                                seconds)));
            }
        };

        // A zero delay draws the label at once; after that it updates every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks. The field keeps the dead Timer,
     * and calling this again is harmless because cancel can be repeated.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }

    /**
     * Each constant's name string matches its identifier. toString returns that string for storing
     * in the arguments, and equalsName compares against it, giving false for null.
     */
    public enum OtpFlowType {
        CREATE("CREATE"),
        DUPLICATED("DUPLICATED"),
        FORGOT_PASSWORD("FORGOT_PASSWORD");

        private String name;

        OtpFlowType(String name) {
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
