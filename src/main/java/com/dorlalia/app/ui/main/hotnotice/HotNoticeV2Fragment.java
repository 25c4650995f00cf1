/*
 * Shows one upcoming Booking as a dismissible card and picks a single action for its status view.
 * newInstance stores the booking and its position in the arguments, and onCreate copies them into
 * fields. initViews fills the session name, studio address, start time and duration, then wires
 * the close icon, the whole card and the status button. Active statuses always get a check-in
 * button, with no time-window test, and finished bookings get a rating button when canRate allows.
 * Each action hands the session, and the booking where needed, to SessionHelper.
 */
package com.dorlalia.app.ui.main.hotnotice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TimeUtils;

import java.util.concurrent.TimeUnit;

public class HotNoticeV2Fragment extends BaseFragment {

    /**
     * Booking read from the arguments; when it is null, initViews leaves the layout as inflated.
     */
    private Booking item;
    /**
     * Position of this card, passed back through OnCloseListener.onClose so the receiver knows
     * which card was closed.
     */
    private int position;
    public static String MODEL_EXTRA_KEY = "EXTRA_MODEL";
    public static String POSITION_EXTRA_KEY = "EXTRA_POSITION";
    private OnCloseListener listener;

    public static HotNoticeV2Fragment newInstance(Booking notifyModel, int position) {
        HotNoticeV2Fragment fragment = new HotNoticeV2Fragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(MODEL_EXTRA_KEY, notifyModel);
        bundle.putInt(POSITION_EXTRA_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without arguments both fields keep their defaults, null and 0.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            item = getArguments().getParcelable(MODEL_EXTRA_KEY);
            position = getArguments().getInt(POSITION_EXTRA_KEY);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_fragment_hot_notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here fills item and position before the fragment's view exists in the lifecycle.
        loadArguments();
    }

    @Override
    protected void initViews() {

        try {
            if (item != null) {
                TextView tv_type = rootView.findViewById(R.id.tv_type);
                TextView tv_title = rootView.findViewById(R.id.tv_title);
                TextView tv_address = rootView.findViewById(R.id.tv_address);
                TextView tv_time = rootView.findViewById(R.id.tv_time);
                TextView tv_duration = rootView.findViewById(R.id.tv_duration);
                TextView tv_status = rootView.findViewById(R.id.tv_status);

                tv_type.setText(R.string.upcoming);
                tv_title.setText(item.session.name);
                if (item.session.studio != null) {
                    // The address is set only when a studio is present; otherwise the view keeps
                    // its layout text.
                    tv_address.setText(StringUtils.formatText((CharSequence) item.session.studio.address));
                }
                org.joda.time.DateTime start = new org.joda.time.DateTime(item.session.startAt);
                org.joda.time.DateTime end = new org.joda.time.DateTime(item.session.endAt);

                tv_time.setText(start.toString(DatePatterns.TIME_WEEKDAY_DATE, LanguageHelper.getLocale()));

                // The value convertTime returns for the start and end millis in minutes, followed
                // by the localized minutes label, fills the duration_string placeholder.
                tv_duration.setText(getContext().getResources().getString(R.string.duration_string, TimeUtils.convertTime(start.getMillis(), end.getMillis(), TimeUnit.MINUTES) + getContext().getResources().getString(R.string.minutes)));

                rootView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
                rootView.setOnClickListener(this::onItemClick);


                // A null status makes the String switch throw NullPointerException. The catch
                // below swallows it, leaving the listeners above attached and the bottom views at
                // their layout visibility.
                switch (item.status) {
                    case "confirmed":
                    case "confirm?":
                    case "pending":
                    case "checked-in":
                        // For these statuses the check-in button always replaces the duration,
                        // whatever the current time.
                        tv_status.setVisibility(View.VISIBLE);
                        tv_duration.setVisibility(View.GONE);
                        tv_status.setText(R.string.check_in);
                        tv_status.setOnClickListener(this::onCheckInClick);
                        break;
                    case "no-show":
                    case "cancelled":
                    case "rejected ":
                    case "unaccepted":
                        // The status view is hidden while the duration row keeps its layout
                        // visibility.
                        tv_status.setVisibility(View.GONE);
                        break;
                    case "finished":
                        if (SessionHelper.canRate(item.session, item)) {
                            tv_status.setVisibility(View.VISIBLE);
                            tv_duration.setVisibility(View.GONE);
                            tv_status.setText(R.string.rating);
                            tv_status.setOnClickListener(this::onRatingClick);
                        } else {
                            tv_status.setVisibility(View.GONE);
                            tv_duration.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Any status not listed falls back to showing only the duration.
                    default:
                        tv_status.setVisibility(View.GONE);
                        tv_duration.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRatingClick(View view) {
        SessionHelper.openRating(activity, item.session, item);
    }

    private void onCheckInClick(View view) {
        SessionHelper.showCheckIn(getActivity(), item.session, item);
    }

    private void onItemClick(View view) {
        SessionHelper.openSession(getActivity(), item.session);
    }

    private void onCloseClick(View view) {
        // The close tap is reported only when a listener is present.
        if (listener != null) {
            listener.onClose(position);
        }
    }

    public interface OnCloseListener {
        void onClose(int position);
    }
}
