/*
 * Helpers around a session and its booking: resolving the service type and price, checking the
 * check-in and rating time windows, comparing and copying sessions, and opening the session detail
 * or rating screens. The window checks parse startAt or endAt with Joda DateTime, drop seconds and
 * milliseconds, and compare the result with the current time. showCheckIn chooses between a QR
 * dialog, a code dialog, an error dialog, or the detail screen with a check-in action.
 */
package com.dorlalia.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.module.dorlalia.rating.RatingActivity;
import com.dorlalia.app.ui.module.dorlalia.session.DorlaLiaSessionDetailActivity;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class SessionHelper {

    /**
     * Falls back in order: the session's own nonzero serviceTypeId, then the course's value (which
     * may itself be 0), then 1. A null session gives 1.
     */
    public static int getServiceTypeId(Session session) {
        if (session == null) return 1;

        if (session.serviceTypeId != 0) {
            return session.serviceTypeId;
        }

        if (session.course != null) {
            return session.course.serviceTypeId;
        }

        return 1;
    }

    /**
     * Linear search that returns the first position whose sessionId equals the given id, or -1 for
     * a null id, a null list or no match.
     */
    public static int indexOfSession(String sessionId, List<Session> data) {
        if (sessionId != null && data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (sessionId.equals(data.get(i).sessionId)) return i;
            }
        }

        return -1;
    }

    /**
     * Without both a session and a booking, it opens the detail screen with ACTION_CHECK_IN
     * instead of showing a dialog.
     */
    public static void showCheckIn(Activity context, Session session, Booking booking) {
        if (session == null || booking == null) {
            openCheckIn(context, session);
            return;
        }

        // Unlike getServiceTypeId, the session's own type is used only when a course is present;
        // without a course this stays 1.
        int serviceTypeId = 1;
        if (session.course != null) {
            serviceTypeId = session.serviceTypeId != 0 ? session.serviceTypeId : session.course.serviceTypeId;
        }

        // Example: for a 10:00 start, the QR or code dialog is offered from after 09:30 until
        // before 10:31.
        if (isCheckInWindow(session)) {
            // Any method other than "qr", including null, gets the code dialog.
            if ("qr".equals(booking.checkInMethod)) {
                new CustomDialog.CheckInQrDialog(context)
                        .setQrData(booking.bookingId, UserSession.getLoginToken(), serviceTypeId)
                        .show();
            } else {
                new CustomDialog.CheckInCodeDialog(context)
                        .setCheckInCode(booking.code, serviceTypeId)
                        .show();
            }
        } else {
            DateTime session_time = new DateTime(session.startAt);
            CustomDialog.CheckInErrorDialog error_dialog = new CustomDialog.CheckInErrorDialog(context);

            int iconRes;
            int titleRes;

            // Start time more than 30 minutes away means too early; otherwise the window has
            // passed. Here startAt is not truncated to the minute.
            if (session_time.plusMinutes(-30).isAfterNow()) {
                iconRes = R.drawable.ic_caution;
                titleRes = R.string.check_in_error_before_time_title;
            } else {
                iconRes = R.drawable.ic_sad;
                titleRes = R.string.check_in_error_after_time_title;
            }

            error_dialog.setIconResource(iconRes);
            error_dialog.setTitleResource(titleRes);
            error_dialog.setMessageResource(R.string.check_in_error_invalid_time_message);

            error_dialog.show();
        }
    }

    public static void openSession(Context context, Session session) {
        startSessionDetail(context, session, null);
    }

    public static void openSessionById(Context context, String sessionId) {
        startSessionDetailById(context, sessionId, null);
    }

    /**
     * A null session starts nothing, whereas startSessionDetailById starts the screen even for a
     * null id.
     */
    private static void startSessionDetail(Context context, Session session, ArrayList<String> actions) {
        if (session != null) {
            Intent intent = new Intent(context, DorlaLiaSessionDetailActivity.class);
            intent.putExtra("MODEL", session);
            intent.putStringArrayListExtra("ACTIONS", actions);
            context.startActivity(intent);

        }
    }

    private static void startSessionDetailById(Context context, String sessionId, ArrayList<String> actions) {
        Intent intent = new Intent(context, DorlaLiaSessionDetailActivity.class);
        intent.putExtra("ID", sessionId);
        intent.putStringArrayListExtra("ACTIONS", actions);
        context.startActivity(intent);
    }

    /**
     * Rating is allowed only for a booking with no review yet and a session that ended within the
     * last 72 hours.
     */
    public static boolean canRate(Session session, Booking reservation) {
        return session != null && reservation != null
                && isValidDate(session.endAt)
                && reservation.review == null;
    }

    /**
     * Compares only the state fields: two empty states count as the same, one empty and one set
     * count as different, otherwise exact string equality decides.
     */
    public static boolean isSameSession(Session a, Session b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;

        if (TextUtils.isEmpty(a.state) && TextUtils.isEmpty(b.state)) {
            return true;
        }

        if (!TextUtils.isEmpty(a.state) && !TextUtils.isEmpty(b.state)) {
            try {
                return a.state.equals(b.state);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return false;
    }

    private static boolean isValidDate(String time) {
        DateTime session_date = new DateTime(time)
                .withSecondOfMinute(0).withMillisOfSecond(0);
        // Example: an end of 18:00:45 on Monday is treated as 18:00, so the result is true from
        // then until just before 18:00 on Thursday.
        return session_date.isBeforeNow() && session_date.plusHours(72).isAfterNow();
    }

    /**
     * Copies the listed fields into a new Session; studio, course and booking refer to the same
     * objects as in parent.
     */
    public static Session copySession(Session parent) {
        if (parent == null) return null;
        Session clone = new Session();

        clone.sessionId = parent.sessionId;
        clone.name = parent.name;
        clone.startAt = parent.startAt;
        clone.endAt = parent.endAt;
        clone.instructorName = parent.instructorName;

        clone.status = parent.status;
        clone.studioId = parent.studioId;
        clone.courseId = parent.courseId;
        clone.index = parent.index;
        clone.state = parent.state;
        clone.reservationMessage = parent.reservationMessage;
        clone.studio = parent.studio;
        clone.course = parent.course;
        clone.booking = parent.booking;
        clone.serviceTypeId = parent.serviceTypeId;
        return clone;
    }

    public static void openRating(Activity context, Session session, Booking reservation) {
        // canRate already checks session and reservation for null; the extra condition here is a
        // non-null studio.
        if (session != null && session.studio != null
                && reservation != null && canRate(session, reservation)) {
            Intent intent = new Intent(context, RatingActivity.class);
            intent.putExtra("SESSION_MODEL", session);
            intent.putExtra("RESERVATION_MODEL", reservation);
            context.startActivity(intent);
        }
    }

    private static void openCheckIn(Context context, Session session) {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("ACTION_CHECK_IN");
        startSessionDetail(context, session, actions);
    }

    public static boolean isCheckInWindow(Session session) {
        if (session == null) return false;

        DateTime session_time = new DateTime(session.startAt)
                .withSecondOfMinute(0).withMillisOfSecond(0);

        // The window runs from 30 minutes before to 31 minutes after the minute-truncated start,
        // with both ends excluded.
        return session_time.plusMinutes(-30).isBeforeNow() && session_time.plusMinutes(31).isAfterNow();
    }

    public static boolean hasPagoPrice(Session session) {
        return getPagoPrice(session) > 0;
    }

    /**
     * A booking decides alone: if it has no positive pago price, the result is -1 and price and
     * course are not consulted.
     */
    public static long getPagoPrice(Session session) {
        if (session == null) return -1;

        if (session.booking != null) {
            return ReservationTimeHelper.getPagoPrice(session.booking);
        }

        // Without a booking, the session's own positive price takes precedence over the course's
        // pago price.
        if (session.price > 0) {
            return session.price;
        }

        if (session.course != null && session.course.pagoPrice > 0) {
            return session.course.pagoPrice;
        }

        return -1;
    }
}
