/*
 * Builds a family of AlertDialog subclasses that each inflate their own layout into the shared
 * contentView field and expose chainable setters. Each setter finds a child view by id, shows it
 * and fills it. The base class sets a transparent, animated window and offers icon, title and
 * message setters. The nested classes add confirm buttons, booking confirmation text, a check-in
 * code display and a QR dialog. The QR dialog builds a payload from the current user id, a member
 * id and a PIN derived from a code. Once it is shown, a one-second Timer counts down to the next
 * whole minute and then regenerates the QR code; button callbacks go through ButtonListeners and
 * receive the dialog itself.
 */
package com.dorlalia.app.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dorlalia.app.R;
import com.dorlalia.app.model.User;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.util.TotpGenerator;
import com.dorlalia.app.util2.ImageUtils;

import org.apache.commons.codec.binary.Base32;
import org.joda.time.DateTime;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CustomDialog extends AlertDialog {

    /**
     * Used as the Log tag by the QR dialog; getSimpleName gives the runtime subclass name, for
     * example "CheckInQrDialog".
     */
    String tag = getClass().getSimpleName();

    /**
     * Root of the inflated layout, and every setter below looks up its children from it. It is
     * null in this base class until a subclass constructor inflates a layout and passes it to
     * setView.
     */
    View contentView;

    /**
     * Protected, so dialogs are created through the nested subclasses that supply a layout. The
     * transparent background lets the layout draw its own shape instead of the default dialog
     * frame. A null window makes getWindow() throw here; that case is swallowed so construction
     * still completes.
     */
    protected CustomDialog(Context context) {
        super(context);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().windowAnimations = R.style.DialogScaleStyle;
        } catch (NullPointerException npe) {
            // Do nothing, just ignore
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Forces iv_icon VISIBLE and loads the resource into it through ImageUtils. If contentView is
     * still null, the exception is only printed and nothing changes. If the layout lacks the id,
     * the null check skips it and nothing changes. The dialog is returned in every case so calls
     * can chain.
     */
    public CustomDialog setIconResource(int iconRes) {
        try {
            ImageView iconV = contentView.findViewById(R.id.iv_icon);
            if (iconV != null) {
                iconV.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(getContext(), iconRes, iconV);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Same pattern as setIconResource: the title view is forced VISIBLE whatever the layout
     * declared, then given the text.
     */
    public CustomDialog setTitleText(CharSequence title) {
        try {
            TextView titleV = contentView.findViewById(R.id.tv_title);
            if (titleV != null) {
                titleV.setVisibility(View.VISIBLE);
                titleV.setText(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public CustomDialog setTitleResource(int titleRes) {
        // getText keeps any styled spans from the string resource, unlike getString.
        return this.setTitleText(getContext().getResources().getText(titleRes));
    }

    /**
     * Forces tv_message VISIBLE before setting it; a missing view or a null contentView leaves the
     * dialog unchanged.
     */
    public CustomDialog setMessageText(CharSequence message) {
        try {
            TextView messageV = contentView.findViewById(R.id.tv_message);
            if (messageV != null) {
                messageV.setVisibility(View.VISIBLE);
                messageV.setText(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public CustomDialog setMessageResource(int messageRes) {
        return this.setMessageText(getContext().getResources().getText(messageRes));
    }

    //region Booking Dialog

    public static class ConfirmDialog extends CustomDialog {

        public ConfirmDialog(Context context) {
            super(context);

            // Inflation runs after the base constructor has configured the window, so contentView
            // is ready once this constructor returns.
            this.initView(context);
        }

        //region Private Methods

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the dialog, not a view group, owns it; setView
            // then makes it the AlertDialog body, which has to happen before show().
            this.contentView = inflater.inflate(R.layout.dialog_custom_confirm, null);

            this.setView(this.contentView);
        }

        private void onNegativeClick(ButtonListeners.NegativeListener listener, View view) {
            // The click never dismisses the dialog by itself; a listener that wants that calls
            // dismiss on the dialog it receives. A null listener makes the click do nothing.
            if (listener != null)
                listener.onClick(this);
        }

        private void onPositiveClick(ButtonListeners.PositiveListener listener, View view) {
            if (listener != null)
                listener.onClick(this);
        }

        //endregion

        //region Public Methods

        public ConfirmDialog setNegativeButton(int textResId, ButtonListeners.NegativeListener listener) {
            // Sets the label, then delegates to setNegativeListener, which makes the button
            // visible and wires the click. The button therefore appears only after one of these
            // two methods runs, even when the listener is null.
            try {
                TextView confirmV = contentView.findViewById(R.id.tv_negative);
                if (confirmV != null) {
                    confirmV.setText(textResId);
                    this.setNegativeListener(listener);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        public ConfirmDialog setPositiveButton(int textResId, ButtonListeners.PositiveListener listener) {
            try {
                TextView confirmV = contentView.findViewById(R.id.tv_positive);
                if (confirmV != null) {
                    confirmV.setText(textResId);
                    this.setPositiveListener(listener);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        public ConfirmDialog setNegativeListener(ButtonListeners.NegativeListener listener) {
            try {
                // Can be called without setNegativeButton to keep the label from the layout while
                // still showing and wiring the button.
                TextView negativeV = contentView.findViewById(R.id.tv_negative);
                if (negativeV != null) {
                    negativeV.setVisibility(View.VISIBLE);

                    negativeV.setOnClickListener(view -> onNegativeClick(listener, view));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        public ConfirmDialog setPositiveListener(ButtonListeners.PositiveListener listener) {
            try {
                // Mirrors setNegativeListener for tv_positive; calling it again replaces the
                // earlier click handler.
                TextView positiveV = contentView.findViewById(R.id.tv_positive);
                if (positiveV != null) {
                    positiveV.setVisibility(View.VISIBLE);

                    positiveV.setOnClickListener(view -> onPositiveClick(listener, view));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        //endregion
    }

    public static class PaymentDialog extends CustomDialog {

        /**
         * Inflates nothing itself; the concrete subclasses supply a layout that holds tv_confirm
         * and tv_pago_message.
         */
        protected PaymentDialog(Context context) {
            super(context);
        }


        //region Private Methods

        private void onConfirmClick(ButtonListeners.PositiveListener listener, View view) {
            // Only reached through the non-null branch of setConfirmListener, so the listener here
            // is not null.
            listener.onClick(this);
        }

        //endregion

        //region Public Methods


        public PaymentDialog setConfirmListener(ButtonListeners.PositiveListener listener) {
            // Not wrapped in try like the other setters. If the layout has no tv_confirm,
            // findViewById returns null and this call throws. Passing null removes any earlier
            // click handler.
            if (listener != null)
                this.contentView.findViewById(R.id.tv_confirm).setOnClickListener(view -> this.onConfirmClick(listener, view));

            else
                this.contentView.findViewById(R.id.tv_confirm).setOnClickListener(null);
            return this;
        }

        public TextView getPaymentMessageView() {
            // Returns null when the layout has no tv_pago_message or no layout was inflated.
            return contentView.findViewById(R.id.tv_pago_message);
        }

        public PaymentDialog setPaymentMessage(CharSequence message) {
            try {
                TextView pagoMessageV = contentView.findViewById(R.id.tv_pago_message);
                if (pagoMessageV != null) {
                    pagoMessageV.setVisibility(View.VISIBLE);
                    pagoMessageV.setText(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        //endregion
    }

    public static class BookingConfirmDialog extends PaymentDialog {

        public BookingConfirmDialog(Context context) {
            super(context);

            this.initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This layout must hold tv_description and tv_warning, plus the inherited tv_confirm
            // and tv_pago_message, for their setters to take effect.
            this.contentView = inflater.inflate(R.layout.dialog_custom_booking_confirm, null);

            this.setView(this.contentView);
        }


        public BookingConfirmDialog setDescription(CharSequence description) {
            try {
                // Unlike the base setters, this leaves the view's visibility as the layout defines
                // it and changes only the text; setWarning below behaves the same way.
                TextView descriptionV = contentView.findViewById(R.id.tv_description);
                if (descriptionV != null) {
                    descriptionV.setText(description);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        public BookingConfirmDialog setWarning(CharSequence warning) {
            try {
                TextView warningV = contentView.findViewById(R.id.tv_warning);
                if (warningV != null) {
                    warningV.setText(warning);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }
    }

    public static class SimpleBookingDialog extends PaymentDialog {

        public SimpleBookingDialog(Context context) {
            super(context);

            this.initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Shares its layout with BookingCompleteDialog but leaves icon, title and message for
            // the caller to fill through the base setters.
            this.contentView = inflater.inflate(R.layout.dialog_custom_booking_confirm_complete, null);

            this.setView(this.contentView);
        }
    }

    public static class BookingCompleteDialog extends PaymentDialog {

        public BookingCompleteDialog(Context context) {
            super(context);

            this.initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contentView = inflater.inflate(R.layout.dialog_custom_booking_confirm_complete, null);

            // These lookups are not null-checked, so the layout must contain iv_icon, tv_title and
            // tv_message or the constructor throws.
            ImageView iconIv = this.contentView.findViewById(R.id.iv_icon);
            TextView titleTv = this.contentView.findViewById(R.id.tv_title);
            TextView messageTv = this.contentView.findViewById(R.id.tv_message);

            ImageUtils.loadImage(context, R.drawable.ic_check_gray, iconIv);
            titleTv.setText(R.string.cancel_booking_success);
            messageTv.setText(R.string.cancel_booking_success_message);

            this.setView(this.contentView);
        }


    }

    public static class CancelBookingDialog extends BookingConfirmDialog {

        public CancelBookingDialog(Context context) {
            super(context);

            // Runs after BookingConfirmDialog has inflated its layout, so contentView is already
            // set; only the label and message styling differ from the parent.
            TextView confirmV = contentView.findViewById(R.id.tv_confirm);
            if (confirmV != null) {
                confirmV.setText(R.string.cancel_booking);
            }

            TextView messageV = this.contentView.findViewById(R.id.tv_message);
            if (messageV != null) {
                // Text set later through setMessageText keeps this gray color and 14 sp size,
                // because only the text changes.
                messageV.setTextColor(this.getContext().getResources().getColor(R.color.gray_1));
                messageV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }


    //endregion

    //region Check In Dialogs

    public static class CheckInErrorDialog extends CustomDialog {

        public CheckInErrorDialog(Context context) {
            super(context);

            this.initView(context);
        }

        //region Private Methods

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contentView = inflater.inflate(R.layout.dialog_custom_check_in_error, null);

            // A layout without iv_close makes the constructor throw here. The close icon calls
            // dismiss, not cancel, so a cancel listener does not fire.
            this.contentView.findViewById(R.id.iv_close).setOnClickListener((this::onCloseClick));

            this.setView(contentView);
        }

        private void onCloseClick(View view) {
            this.dismiss();
        }
        //endregion
    }

    public static class CheckInCodeDialog extends CustomDialog {

        public CheckInCodeDialog(Context context) {
            super(context);

            this.initView(context);

            // Unlike the other dialogs, setView is called here after initView returns rather than
            // inside it; the effect is the same.
            this.setView(contentView);
        }

        //region Private Methods

        private void initView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contentView = inflater.inflate(R.layout.dialog_custom_check_in_code, null);

            this.contentView.findViewById(R.id.iv_close).setOnClickListener((this::onCloseClick));
        }

        private void onCloseClick(View view) {
            this.dismiss();
        }

        //endregion

        //region Public Methods

        public CheckInCodeDialog setCheckInCode(String checkInCode, int serviceId) {
            // A serviceId of 2 picks the spa message; every other value, 0 included, picks the
            // studio message. If tv_message is missing, the exception is caught before the code
            // text is set, so neither view changes.
            try {

                TextView messageTv = contentView.findViewById(R.id.tv_message);
                messageTv.setText((serviceId == 2
                        ? R.string.check_in_code_spa_message
                        : R.string.check_in_code_studio_message));

                TextView iconV = contentView.findViewById(R.id.tv_check_in_code);

                if (iconV != null) {
                    iconV.setText(checkInCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        //endregion
    }

    public static class CheckInQrDialog extends CustomDialog {

        /**
         * Needed because timer ticks run on a background thread and must be posted back with
         * runOnUiThread; a plain Context has no such method.
         */
        private Activity activity;
        ImageView qrCodeView;
        /**
         * Both must be non-empty when show() runs or generateQrCode draws nothing; they are set
         * only through setQrData.
         */
        private String memberId, code;

        TextView resetMessageView;

        //region Countdown
        private Timer timer;
        /**
         * A cancelled java.util.Timer cannot schedule again, so startCountdown creates a fresh
         * Timer and task on every restart.
         */
        private TimerTask refreshTask;
        //endregion

        public CheckInQrDialog(Activity context) {
            super(context);

            this.initView(context);

            this.setView(contentView);
        }

        //region Private Methods

        private void initView(Activity context) {
            this.activity = context;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contentView = inflater.inflate(R.layout.dialog_custom_check_in_qr_code, null);

            this.contentView.findViewById(R.id.iv_close).setOnClickListener((this::onCloseClick));

            this.resetMessageView = contentView.findViewById(R.id.tv_reset_message);

            this.qrCodeView = contentView.findViewById(R.id.iv_check_qr_code);
        }

        private void onCloseClick(View view) {
            this.dismiss();
        }

        private void generateQrCode() {
            try {
                User user = UserSession.getCurrentUser();

                // When no user is logged in, or memberId or code is empty, nothing is drawn and
                // the view keeps its previous bitmap.
                if (user != null
                        && !TextUtils.isEmpty(this.memberId)
                        && !TextUtils.isEmpty(this.code)) {

                    // Pipe-separated fields. For example, user id 7, member id "M1" and PIN
                    // "123456" give "7|M1|123456".
                    String qrPayload =
                            // 1st user id
                            user.id +
                                    "|" +

                                    // 2nd member id
                                    this.memberId +
                                    "|" +

                                    // 3rd PIN
                                    this.generatePin();

                    Log.d(tag, "genQRCode: qrcode generated");

                    // Generate QR code
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    // Encoded at 400 by 400 pixels. Any exception, including one thrown inside
                    // generatePin, leaves the old image and only prints a trace.
                    Bitmap bitmap = barcodeEncoder.encodeBitmap(qrPayload, BarcodeFormat.QR_CODE, 400, 400);
                    this.qrCodeView.setImageBitmap(bitmap);
                }

            } catch (WriterException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Example: with a code of 40 characters and a memberIdBase32 of 16, the first 24 characters
         * of code are kept and memberIdBase32 is appended, giving 40 characters again before the
         * base32.decode call.
         */
        private String generatePin() {
            String pin;

            // Member id as UTF-8 bytes
            byte[] memberIdBytes = memberId.getBytes(StandardCharsets.UTF_8);
            // Encode the member id bytes
            Base32 base32 = new Base32();
            // Base32 output is padded to a multiple of 8 characters. For example, 3 bytes give 5
            // characters plus 3 '=' signs, 8 in all. Appending it last keeps that padding at the
            // end of the string passed to decode.
            String memberIdBase32 = base32.encodeAsString(memberIdBytes);

            // Cut the code by the length of the encoded member id
            int prefixLength = code.length();
            // Requires code to be at least as long as memberIdBase32. A negative length makes
            // substring throw, and generateQrCode's catch then leaves the QR undrawn.
            prefixLength = prefixLength - memberIdBase32.length();
            String codePrefix = code.substring(0, prefixLength);

            byte[] base32SecretCode = base32.decode(codePrefix + memberIdBase32);
            // The decoded bytes are passed to TotpGenerator with 60, 6 and its default algorithm;
            // the PIN it returns becomes the third payload field.
            pin = TotpGenerator.generateTotp(base32SecretCode, 60, 6, TotpGenerator.DEFAULT_ALGORITHM);
            return pin;
        }


        //region Countdown
        private void startCountdown() {

            // Cancelling any running timer first lets refresh() call this from inside a tick
            // without leaving two timers running; purge drops the cancelled task.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
            }

            this.timer = new Timer();

            this.refreshTask = new TimerTask() {

                // Runs on the UI thread. It formats the seconds into check_in_reset_message and
                // parses the result as HTML. At zero it calls refresh, which replaces this timer
                // and redraws the QR code.
                private void updateMessage(int secondRemaining) {
                    // Set reset message
                    resetMessageView.setText(Html.fromHtml(activity.getString(
                            R.string.check_in_reset_message,
                            secondRemaining)));

                    if (secondRemaining <= 0) {
                        refresh();
                    }
                }

                @Override
                public void run() {
                    try {
                        // Computed on the timer thread. The UI update is skipped while the dialog
                        // is not showing, but the timer keeps ticking until stopCountdown runs.
                        int secondRemaining = getRemainingSeconds();

                        if (isShowing())
                            activity.runOnUiThread(() -> updateMessage(secondRemaining));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The first tick runs immediately and then every 1000 ms, so the message appears as
            // soon as the dialog is shown.
            this.timer.schedule(refreshTask, 0, 1000);
        }

        private void stopCountdown() {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
            }
        }

        /**
         * Gives the seconds until the next whole minute. At 10:15:45.300, one minute later is
         * 10:16:45.300, and setting the seconds to 0 gives 10:16:00.300, keeping the milliseconds.
         * The gap is 15000 ms, so the result is 15. Exactly on a minute boundary the gap is 60 s,
         * and seconds % 60 turns that into 0, the value that makes updateMessage refresh. Any
         * exception also returns 0.
         */
        private int getRemainingSeconds() {
            int result = 0;

            try {

                DateTime now = DateTime.now();
                DateTime oneMinuteLater = now.plusMinutes(1);
                DateTime nextMinuteStart = oneMinuteLater.withSecondOfMinute(0);

                long milliseconds = nextMinuteStart.getMillis() - now.getMillis();
                long seconds = TimeUnit.SECONDS.convert(milliseconds, TimeUnit.MILLISECONDS);

                if (seconds < 0)
                    seconds = 0;

                long minutes = seconds / 60;
                seconds = seconds % 60;

                result = (int) seconds;

            } catch (Exception e) {
            }

            return result;
        }

        private void refresh() {
            // Restarts the countdown before drawing, so the timer keeps running even if QR
            // generation fails.
            this.startCountdown();
            this.generateQrCode();
        }
        //endregion

        //endregion

        //region Public Methods

        public CheckInQrDialog setQrData(String memberId, String code, int serviceId) {
            // Only stores the data; the QR code is first drawn by show(), so call this before
            // show(). tv_message is not null-checked here, and serviceId 2 selects the spa message
            // while any other value selects the studio one.
            this.code = code;
            this.memberId = memberId;

            // Set message according to service id
            TextView messageTv = contentView.findViewById(R.id.tv_message);
            messageTv.setText((serviceId == 2
                    ? R.string.check_in_code_spa_message
                    : R.string.check_in_code_studio_message));

            return this;
        }

        @Override
        public void cancel() {
            // Stopping the countdown here, in dismiss and in onStop keeps the timer from ticking
            // after the dialog goes away by any of these three paths.
            this.stopCountdown();

            super.cancel();
        }

        @Override
        public void dismiss() {
            this.stopCountdown();

            super.dismiss();
        }

        @Override
        protected void onStop() {
            this.stopCountdown();

            super.onStop();
        }

        @Override
        public void show() {
            // super.show() comes first so isShowing() is already true when the zero-delay first
            // tick checks it.
            super.show();

            this.refresh();
        }

        //endregion

    }
    //endregion

    //region Listeners

    public interface ButtonListeners {
        /**
         * Both listener types receive the clicked dialog, so a handler can dismiss it or read its
         * views.
         */
        interface NegativeListener {
            void onClick(CustomDialog dialog);
        }

        interface PositiveListener {
            void onClick(CustomDialog dialog);
        }
    }


    //endregion
}
