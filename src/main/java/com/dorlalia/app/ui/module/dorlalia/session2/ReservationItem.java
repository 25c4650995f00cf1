/*
 * Renders the reservation block of a session detail list as a FlexibleAdapter header item and
 * sends its two buttons to booking, check-in, rating or cancellation. The item holds the activity,
 * the current session and an optional ActionListener. bindViewHolder passes the session to
 * ReservationViewHolder.bindSession, which picks a state from session.state and, for booked
 * sessions, from booking.status. Each state method sets the state text and the visibility, text
 * and click handler of the cancel and check-in buttons. bindSession then shows the action row only
 * if one of them stayed visible. The booking and cancellation dialogs report a confirmation back
 * through the listener, passing the dialog that was confirmed.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import org.joda.time.DateTime;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReservationItem extends AbstractHeaderItem {
    /**
     * Replaced by setSession and read again on every bind. The Pago price checks, the rating
     * deadline and the dialogs' category icon read this field even where a session argument is
     * also passed.
     */
    Session session;
    /**
     * Used to resolve strings, colours and styles, and passed as the context when opening the
     * rating and check-in screens.
     */
    Activity activity;
    /**
     * May be null; onConfirmClicked and onCancelClicked check it before calling.
     */
    ActionListener listener;

    /**
     * The host receives the CustomDialog that was confirmed, not the session, so it must take the
     * session from elsewhere.
     */
    public interface ActionListener {
        /**
         * Called when the user confirms the cancellation dialog built in showCancelDialog.
         */
        void onCancel(CustomDialog customDialog);

        /**
         * Called when the user confirms the booking dialog built in showBookingDialog.
         */
        void onConfirm(CustomDialog customDialog);
    }

    public class ReservationViewHolder extends SectionViewHolder {
        /**
         * Field initializers run after super(view, adapter) returns, so itemView is already set
         * when these lookups run.
         */
        View actionLayout = this.itemView.findViewById(R.id.ln_reservation_action);
        TextView cancelButton = ((TextView) this.itemView.findViewById(R.id.tv_cancel));
        TextView checkInButton = ((TextView) this.itemView.findViewById(R.id.tv_check_in));
        TextView stateText = ((TextView) this.itemView.findViewById(R.id.tv_state_reservation));

        ReservationViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.cancelButton.setActivated(true);
        }

        /**
         * Used for "unavailable" and unknown states. The text falls back from
         * booking.statusMessage to reservationMessage to the raw state string, and both buttons
         * are hidden.
         */
        private void showDefaultState(Session session) {
            try {
                String str;
                this.stateText.setVisibility(View.VISIBLE);
                if (session.booking == null || TextUtils.isEmpty(session.booking.statusMessage)) {
                    str = session.reservationMessage;
                } else {
                    str = session.booking.statusMessage;
                }
                if (TextUtils.isEmpty(str)) {
                    str = session.state;
                }
                this.stateText.setText(str);
                hideButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * For a booked session, this shows booking.statusMessage, or reservationMessage when the
         * booking has none, and then chooses the buttons from booking.status.
         */
        private void showBookedState(Session session) {
            try {
                TextView textView;
                String str;
                this.stateText.setVisibility(View.VISIBLE);
                if (session.booking == null || TextUtils.isEmpty(session.booking.statusMessage)) {
                    textView = this.stateText;
                    str = session.reservationMessage;
                } else {
                    textView = this.stateText;
                    str = session.booking.statusMessage;
                }
                textView.setText(str);
                hideButtons();
                // A null booking throws here. The catch below prints it, leaving the message
                // already set and both buttons hidden, and showCancelButton is never reached.
                String status = session.booking.status;
                // Map the booking status to a code; unknown statuses become -1
                int statusCode = 0;
                // "no-show" keeps code 0. Like -1, it has no case below and lands in the default
                // branch that hides the buttons.
                switch (status) {
                    case "rejected ":
                        statusCode = 3;
                        break;
                    case "confirmed":
                        statusCode = 5;
                        break;
                    case "pending":
                        statusCode = 7;
                        break;
                    case "finished":
                        statusCode = 8;
                        break;
                    case "unaccepted":
                        statusCode = 2;
                        break;
                    case "confirm?":
                        statusCode = 6;
                        break;
                    case "checked-in":
                        statusCode = 4;
                        break;
                    case "cancelled":
                        statusCode = 1;
                        break;
                    case "no-show":
                        break;
                    default:
                        statusCode = -1;
                        break;
                }
                // Codes 4 to 7 (checked-in, confirmed, confirm?, pending) get the check-in button.
                // "finished" gets the rating button only when SessionHelper.canRate allows it.
                // Otherwise it falls through to default and hides both buttons.
                switch (statusCode) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        showCheckInButton(session);
                        break;
                    case 8:
                        if (SessionHelper.canRate(session, session.booking)) {
                            showRatingState(session);
                            break;
                        }
                    default:
                        hideButtons();
                        break;
                }
                // Runs after the switch for every status, so a cancellable booking shows cancel
                // next to check-in or rating, and a non-cancellable one hides it.
                showCancelButton(session);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The check-in button becomes the booking action here. The state text is hidden.
         */
        private void showBookableState(Session session) {
            try {
                this.checkInButton.setVisibility(View.VISIBLE);
                this.stateText.setVisibility(View.GONE);
                this.checkInButton.setText(R.string.booking);
                this.checkInButton.setOnClickListener(view -> showBookingDialog(session, view));
                // With a Pago price, the cancel button is restyled as a price tag with its click
                // listener removed, rather than being hidden.
                if (SessionHelper.hasPagoPrice(ReservationItem.this.session)) {
                    this.cancelButton.setAllCaps(false);
                    this.cancelButton.setVisibility(View.VISIBLE);
                    this.cancelButton.setBackgroundResource(R.drawable.pago_background_selector);
                    this.cancelButton.setTextColor(ContextCompat.getColorStateList(ReservationItem.this.activity, R.color.text_pago_color_selector));
                    this.cancelButton.setOnClickListener(null);
                    // 20sp for the price, against 17sp for the cancel label.
                    this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(SessionHelper.getPagoPrice(ReservationItem.this.session));
                    stringBuilder.append(" ");
                    // The trailing space separates the time from the appended icon.
                    styledTextBuilder.append(stringBuilder.toString(), new StyleSpan(Typeface.BOLD));
                    // appendPagoIcon is given the bold price builder and the button. The result of
                    // its build() becomes the button text.
                    this.cancelButton.setText(StringUtils.appendPagoIcon(styledTextBuilder, this.cancelButton, true).build());
                    // Returning here skips the hide below, so the price tag stays visible.
                    return;
                }
                this.cancelButton.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shown when there is no session or its state is empty. Both buttons are hidden.
         */
        private void showCheckingState() {
            try {
                this.stateText.setVisibility(View.VISIBLE);
                this.stateText.setText(R.string.state_reservation_checking_booked);
                hideButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Entry point for each bind. Each state method sets both buttons' visibility, so a
         * recycled holder does not keep buttons from an earlier session. Exceptions are printed
         * and not rethrown.
         */
        public void bindSession(Session session) {
            try {
                if (session == null || TextUtils.isEmpty(session.state)) {
                    showCheckingState();
                } else {
                    int stateCode;
                    switch (session.state) {
                        case "available":
                            stateCode = 0;
                            break;
                        // "unavailable" gets its own code but no case below, so it is shown like
                        // an unknown state through showDefaultState.
                        case "unavailable":
                            stateCode = 1;
                            break;
                        case "booked":
                            stateCode = 2;
                            break;
                        default:
                            stateCode = -1;
                            break;
                    }
                    switch (stateCode) {
                        case 0:
                            showBookableState(session);
                            break;
                        case 2:
                            showBookedState(session);
                            break;
                        default:
                            showDefaultState(session);
                            break;
                    }
                }
                // Checked after the state methods have run. For example, a cancelled,
                // non-cancellable booking hides both buttons, and the whole action row then
                // collapses.
                if (this.cancelButton.getVisibility() == View.VISIBLE || this.checkInButton.getVisibility() == View.VISIBLE) {
                    this.actionLayout.setVisibility(View.VISIBLE);
                } else {
                    this.actionLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Forwards the booking dialog's confirmation. It does nothing when the item was built
         * without a listener.
         */
        private void onConfirmClicked(CustomDialog customDialog) {
            if (ReservationItem.this.listener != null) {
                ReservationItem.this.listener.onConfirm(customDialog);
            }
        }

        /**
         * Forwards the cancellation dialog's confirmation. It does nothing when the item was built
         * without a listener.
         */
        private void onCancelClicked(CustomDialog customDialog) {
            if (ReservationItem.this.listener != null) {
                ReservationItem.this.listener.onCancel(customDialog);
            }
        }

        /**
         * Opens rating for the session and its booking, with the item's activity as context.
         */
        private void onRateClicked(Session session, View view) {
            SessionHelper.openRating(ReservationItem.this.activity, session, session.booking);
        }

        /**
         * Opens check-in for the session and its booking, with the item's activity as context.
         */
        private void onCheckInClicked(Session session, View view) {
            SessionHelper.showCheckIn(ReservationItem.this.activity, session, session.booking);
        }

        /**
         * Called on every bind after bindSession, so the check-in button always gets this
         * background, whether it currently reads booking, check-in or rating.
         */
        public void highlightCheckIn() {
            this.checkInButton.setBackgroundResource(R.drawable.button_gradient_rounded_background);
        }

        /**
         * Only the buttons are hidden here. bindSession decides the action row's visibility
         * afterwards.
         */
        public void hideButtons() {
            this.cancelButton.setVisibility(View.GONE);
            this.checkInButton.setVisibility(View.GONE);
        }

        /**
         * Turns the check-in button into a rating button and writes how long rating stays open.
         * Now and the deadline are both cut to whole minutes. A positive hour count is shown in
         * hours, or else a positive minute count in minutes. If neither is positive, the state
         * text keeps the message set earlier.
         */
        public void showRatingState(Session session) {
            this.checkInButton.setText(R.string.rating);
            this.checkInButton.setVisibility(View.VISIBLE);
            Date toDate = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0).toDate();
            // Rating stays open until 72 hours after the session ends
            DateTime deadline = new DateTime(ReservationItem.this.session.endAt).plusHours(72).withSecondOfMinute(0).withMillisOfSecond(0);
            Date toDate2 = deadline.toDate();
            long convertTime = TimeUtils.convertTime(toDate, toDate2, TimeUnit.HOURS);
            if (convertTime > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(convertTime);
                // The singular word is chosen only for exactly 1. For example, 5 is followed by
                // the hours string and 1 by the hour string.
                stringBuilder.append(ReservationItem.this.activity.getString(convertTime > 1 ? R.string.hours : R.string.hour));
                this.stateText.setText(ReservationItem.this.activity.getString(R.string.state_reservation_completed, new Object[]{stringBuilder.toString()}));
            } else {
                convertTime = TimeUtils.convertTime(toDate, toDate2, TimeUnit.MINUTES);
                if (convertTime > 0) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(convertTime);
                    stringBuilder2.append(ReservationItem.this.activity.getString(convertTime > 1 ? R.string.minutes : R.string.minute));
                    this.stateText.setText(ReservationItem.this.activity.getString(R.string.state_reservation_completed, new Object[]{stringBuilder2.toString()}));
                }
            }
            // Replaces the check-in handler that may have been set on this same button in an
            // earlier bind.
            this.checkInButton.setOnClickListener(view -> onRateClicked(session, view));
        }

        /**
         * The same button also serves booking and rating, so both its text and its click handler
         * are overwritten on each call.
         */
        public void showCheckInButton(Session session) {
            this.checkInButton.setVisibility(View.VISIBLE);
            this.checkInButton.setText(R.string.check_in);
            this.checkInButton.setOnClickListener(view -> onCheckInClicked(session, view));
        }

        /**
         * Restores the shared cancel button from the Pago price look: all caps, plain background,
         * black colour selector and 17sp. It needs a non-null booking.
         */
        public void showCancelButton(Session session) {
            if (session.booking.cancellable) {
                this.cancelButton.setAllCaps(true);
                this.cancelButton.setText(R.string.cancel);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.cancelButton.setBackgroundResource(R.drawable.button_rounded_none_background);
                this.cancelButton.setTextColor(ContextCompat.getColorStateList(ReservationItem.this.activity, R.color.black_text_color_selector));
                this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                this.cancelButton.setOnClickListener(view -> showCancelDialog(session, view));
                return;
            }
            this.cancelButton.setVisibility(View.GONE);
        }

        /**
         * Builds and shows the cancellation dialog. Confirming it forwards the dialog to
         * listener.onCancel.
         */
        private void showCancelDialog(Session session, View view) {
            // The message shows the time left until the start, computed as the start millis minus
            // the current millis in the start's time zone. A start already in the past gives a
            // negative value to formatDuration.
            DateTime startDateTime = new DateTime(session.startAt);
            Spanned fromHtml = Html.fromHtml(this.itemView.getContext().getResources().getString(R.string.cancel_booking_message, new Object[]{TimeUtils.formatDuration(this.itemView.getContext(), startDateTime.getMillis() - new DateTime(startDateTime.getZone()).getMillis())}));
            // The first category's code picks the circle icon. With no categories, a
            // CategoryResources built with the code "x" is used instead.
            CategoryResources categoryResources = ListUtils.isEmpty(ReservationItem.this.session.course.categories) ? null : new CategoryResources(ReservationItem.this.activity, ReservationItem.this.session.course.categories.get(0).code);
            if (categoryResources == null) {
                categoryResources = new CategoryResources(ReservationItem.this.activity, "x");
            }
            String string;
            String name;
            // Service type 2 selects the spa wording and WEJOY name. Any other type selects studio
            // and DORLALIA.
            if (SessionHelper.getServiceTypeId(session) == 2) {
                name = ProductTypes.ProductType.WEJOY.getName();
                string = ReservationItem.this.activity.getString(R.string.spa);
            } else {
                name = ProductTypes.ProductType.DORLALIA.getName();
                string = ReservationItem.this.activity.getString(R.string.studio);
            }
            String warning = ReservationItem.this.activity.getResources().getString(R.string.confirm_booking_warning, new Object[]{string, name});
            // Confirming calls onCancelClicked, which hands this dialog to listener.onCancel.
            CustomDialog.PaymentDialog paymentDialog = new CustomDialog.CancelBookingDialog(this.itemView.getContext()).setWarning(warning).setDescription(session.name).setConfirmListener(dialog -> onCancelClicked(dialog));
            paymentDialog.setIconResource(categoryResources.getCircleIcon()).setTitleText(session.studio.name).setMessageText(fromHtml);
            // The refund line appears only when the session has a Pago price and the current
            // user's login is verified. It reads: a 12sp lead text, the price in bold pago_color,
            // the Pago icon, bracket text, and a closing 12sp text.
            if (SessionHelper.hasPagoPrice(ReservationItem.this.session) && UserSession.isLoginVerified(UserSession.getCurrentUser())) {
                StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                styledTextBuilder.append(ReservationItem.this.activity.getResources().getString(R.string.pago_refurn_balance_1), new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(SessionHelper.getPagoPrice(ReservationItem.this.session));
                stringBuilder.append(" ");
                styledTextBuilder.append(stringBuilder.toString(), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(ReservationItem.this.activity.getResources().getColor(R.color.pago_color)));
                styledTextBuilder = StringUtils.appendPagoIcon(styledTextBuilder, paymentDialog.getPaymentMessageView(), true);
                styledTextBuilder.append(ReservationItem.this.activity.getResources().getString(R.string.pago_round_brackets), new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                styledTextBuilder.append(ReservationItem.this.activity.getResources().getString(R.string.pago_refurn_balance_2), new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                paymentDialog.setPaymentMessage(styledTextBuilder.build());
            }
            // Shown immediately. Nothing here keeps a reference to the dialog, so only the
            // listener receives it afterwards.
            paymentDialog.show();
        }

        /**
         * The message has three lines: formatted start time, duration, and studio address.
         * Confirming it forwards the dialog to listener.onConfirm.
         */
        private void showBookingDialog(Session session, View view) {
            // The start time is formatted with DatePatterns.TIME_WEEKDAY_DATE in the app's
            // language locale, as in the top item.
            DateTime startDateTime = new DateTime(session.startAt);
            DateTime endDateTime = new DateTime(session.endAt);
            String time = startDateTime.toString(DatePatterns.TIME_WEEKDAY_DATE, LanguageHelper.getLocale());
            // The duration is the minute count from TimeUtils.convertTime between start and end,
            // followed by the minutes string.
            String string = this.itemView.getContext().getResources().getString(R.string.duration_string, new Object[]{TimeUtils.convertTime(startDateTime.toDate(), endDateTime.toDate(), TimeUnit.MINUTES) + this.itemView.getContext().getResources().getString(R.string.minutes)});
            String string2;
            String name;
            // Uses the same service-type choice as the cancellation dialog, so both dialogs name
            // the same spa or studio wording.
            if (SessionHelper.getServiceTypeId(session) == 2) {
                string2 = ReservationItem.this.activity.getString(R.string.spa);
                name = ProductTypes.ProductType.WEJOY.getName();
            } else {
                string2 = ReservationItem.this.activity.getString(R.string.studio);
                name = ProductTypes.ProductType.DORLALIA.getName();
            }
            String warning = ReservationItem.this.activity.getResources().getString(R.string.confirm_booking_warning, new Object[]{string2, name});
            CategoryResources categoryResources = null;
            if (!ListUtils.isEmpty(ReservationItem.this.session.course.categories)) {
                categoryResources = new CategoryResources(ReservationItem.this.activity, ReservationItem.this.session.course.categories.get(0).code);
            }
            if (categoryResources == null) {
                categoryResources = new CategoryResources(ReservationItem.this.activity, "x");
            }
            CustomDialog.PaymentDialog paymentDialog = new CustomDialog.BookingConfirmDialog(this.itemView.getContext()).setWarning(warning).setDescription(session.name);
            paymentDialog.setIconResource(categoryResources.getCircleIcon()).setTitleText(session.studio.name).setMessageText(time + "\n" + string + "\n" + session.studio.address);
            paymentDialog.setConfirmListener(dialog -> onConfirmClicked(dialog));
            // Same conditions as the cancellation dialog. Here the price sits between the
            // confirm-price text and a bracket text, and the line ends with a 12sp question mark.
            if (SessionHelper.hasPagoPrice(ReservationItem.this.session) && UserSession.isLoginVerified(UserSession.getCurrentUser())) {
                StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                styledTextBuilder.append(ReservationItem.this.activity.getResources().getString(R.string.pago_booking_confirm_price_message), new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(SessionHelper.getPagoPrice(ReservationItem.this.session));
                stringBuilder.append(" ");
                styledTextBuilder.append(stringBuilder.toString(), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(ReservationItem.this.activity.getResources().getColor(R.color.pago_color)));
                styledTextBuilder = StringUtils.appendPagoIcon(styledTextBuilder, paymentDialog.getPaymentMessageView(), true);
                styledTextBuilder.append(ReservationItem.this.activity.getResources().getString(R.string.pago_round_brackets), new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                styledTextBuilder.append("?", new TextAppearanceSpan(ReservationItem.this.activity, R.style.TextAppearance12sp));
                paymentDialog.setPaymentMessage(styledTextBuilder.build());
            }
            paymentDialog.show();
        }
    }

    /**
     * The listener may be null. The session can be replaced later through setSession.
     */
    public ReservationItem(Activity activity, Session session, ActionListener actionListener) {
        this.session = session;
        this.activity = activity;
        this.listener = actionListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_state_reservation;
    }

    /**
     * Reached through createViewHolder, so every holder this item binds is a
     * ReservationViewHolder.
     */
    public ReservationViewHolder newViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ReservationViewHolder(view, adapter);
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Framework entry point. The cast holds because createViewHolder always builds a
     * ReservationViewHolder.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (ReservationViewHolder) holder, position, payloads);
    }

    /**
     * Rebinds from this.session on every call, so the holder reflects the session most recently
     * set.
     */
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ReservationViewHolder reservationViewHolder, int position, List<Object> payloads) {
        reservationViewHolder.bindSession(this.session);
        // Passes the holder's adapter position and 2 to the shared SectionViewHolder divider
        // logic.
        reservationViewHolder.updateDividerVisibility(reservationViewHolder.getFlexibleAdapterPosition(), 2);
        reservationViewHolder.highlightCheckIn();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    /**
     * Two items are equal when SessionHelper.isSameSession accepts their sessions, whatever their
     * activity or listener.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReservationItem)) {
            return false;
        }
        return SessionHelper.isSameSession(this.session, ((ReservationItem) obj).session);
    }
}
