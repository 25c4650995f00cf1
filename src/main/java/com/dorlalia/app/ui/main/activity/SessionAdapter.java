/*
 * Shows a list of bookings in a RecyclerView, where a null entry in the list stands for a loading
 * row drawn by LoadingViewHolder. For each real entry, onBindViewHolder hands off to
 * bindItemViewHolder, which fills in the title, time, duration and rating and sets the click
 * handler. It then calls bindSession, which runs bindStatus to style the row, choose its action
 * button and build its description, and then formats the price. When the adapter is attached, a
 * scroll listener asks SessionActionListener for the next page and sets the loading flag.
 * finishLoading clears that flag and drops the trailing placeholder.
 */
package com.dorlalia.app.ui.main.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ReservationTimeHelper;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.NumberFormatter;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.joda.time.DateTime;

public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating views, for colors and strings, and as the context passed to SessionHelper
     * and ImageUtils.
     */
    private android.support.v7.app.AppCompatActivity activity;
    /**
     * The constructor stores this reference without copying it, so setSessions, addSession and
     * appendSessions change the caller's own list in place.
     */
    private List<Booking> sessions;
    /**
     * Set only in onAttachedToRecyclerView, so addSession and appendSessions need the adapter
     * attached before they schedule layout animations.
     */
    private RecyclerView recyclerView;
    private SessionActionListener listener;

    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;

    /**
     * Set true when a load-more request fires and reset only by finishLoading, so only one request
     * is outstanding at a time.
     */
    private boolean loading;

    public SessionAdapter(android.support.v7.app.AppCompatActivity activity, List<Booking> sessions, SessionActionListener listener) {
        this.activity = activity;
        this.sessions = sessions;
        this.listener = listener;
    }


    /**
     * Builds up to four lines: the studio name (only when a studio is set), the session start as a
     * day-of-week name, the localized joining text and the day/month in bold, the booking creation
     * time, and the status label. A null booking yields the empty result of
     * StyledTextBuilder.build().
     */
    private SpannableStringBuilder buildDescription(Booking booking, boolean isUpcoming, int defaultColor) {
        StyledTextBuilder textBuilder = new StyledTextBuilder();
        if (booking != null) {
            if (booking.session.studio != null) {
                textBuilder.append(StringUtils.clean((CharSequence) booking.session.studio.name).toString() + "\n");
            }

            Resources resources = activity.getResources();
            textBuilder.append(activity.getString(R.string.schedule));
            String pattern = "EEEE -" + activity.getString(R.string.date_in_reservation) + "dd/MM";
            DateTime time = new DateTime(booking.session.startAt);
            // The start date is shown in the primary color only when bindStatus marked the booking
            // as upcoming, and in the normal color otherwise.
            textBuilder.append(time.toString(pattern, LanguageHelper.getLocale()),
                    new ForegroundColorSpan(resources.getColor(isUpcoming ? R.color.colorPrimaryDorlaLia : R.color.normal_color)),
                    new StyleSpan(Typeface.BOLD));

            textBuilder.append("\n" + activity.getString(R.string.booking_at));
            // Uses the 24-hour hour:minute form with the same joining text and day/month, so the
            // time of booking reads differently from the scheduled date above it.
            pattern = "HH:mm -" + activity.getString(R.string.date_in_reservation) + "dd/MM ";
            time = new DateTime(booking.createdAt);
            textBuilder.append(time.toString(pattern, LanguageHelper.getLocale()));

            textBuilder.append("\n" + activity.getString(R.string.status));
            // The status color comes from bindStatus, which keeps normal_color for inactive or
            // unknown statuses.
            textBuilder.append(getStatusText(booking), new ForegroundColorSpan(defaultColor));
        }

        return textBuilder.build();
    }

    /**
     * Holds the views of item_session_vertical_pago and changes their styling and action button
     * according to the booking status.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView titleText;
        TextView descriptionText;
        TextView durationText;
        TextView ratingText;
        ImageView categoryIcon;
        MaterialRatingBar ratingBar;
        TextView actionButton;

        // pago stuff
        ProgressBar progressBar;
        TextView priceText;

        public SessionViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            ratingText = (TextView) itemView.findViewById(R.id.tv_rating);
            categoryIcon = (ImageView) itemView.findViewById(R.id.iv_cate);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_bar);
            actionButton = (TextView) itemView.findViewById(R.id.tv_status);


            // pago stuff
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_check_session);
            // This is the only looked-up view that later code null-checks, so rows whose layout
            // lacks tv_pago_price still bind without a price.
            priceText = (TextView) itemView.findViewById(R.id.tv_pago_price);
            // The rating views are hidden once here, so the values bindItemViewHolder writes into
            // them stay invisible.
            ratingBar.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
        }


        private void onRatingClick(Booking booking, View v) {
            SessionHelper.openRating(activity, booking.session, booking);
        }

        private void onCheckInClick(Booking booking, View v) {
            SessionHelper.showCheckIn(activity, booking.session, booking);
        }

        public void hideActionButton() {
            actionButton.setVisibility(View.GONE);
        }

        /**
         * bindStatus has to run before the price styling, because it sets priceText's activated
         * state, which applyStyle reads to style the price text.
         */
        public void bindSession(Booking booking) {
            bindStatus(booking);

            if (priceText != null) {
                boolean hasPrice = ReservationTimeHelper.hasPagoPrice(booking);
                priceText.setVisibility(hasPrice ? View.VISIBLE : View.GONE);
                if (hasPrice) {
                    StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                    styledTextBuilder.append(ReservationTimeHelper.getPagoPrice(booking) + " ");
                    StyledTextBuilder result = StringUtils.applyStyle(styledTextBuilder, priceText, priceText.isActivated());
                    priceText.setText(result.build());
                }
            }

        }

        /**
         * Any exception, for example course or categories being null or the categories list being
         * empty, is printed and skips the rest of the try block, so the recycled row keeps
         * whatever styling it had before.
         */
        public void bindServiceActive(Session session) {
            try {
                progressBar.setVisibility(View.GONE);

                CategoryResources categoryResources = new CategoryResources(activity, session.course.categories.get(0).code);
                ImageUtils.loadImage(activity, categoryResources.getCircleIcon(), categoryIcon);
                timeText.setTextColor(activity.getResources().getColor(categoryResources.getPrimaryColor()));
                titleText.setTextColor(activity.getResources().getColor(R.color.black_text));

                // The button is hidden here, and bindStatus may show it again straight afterwards
                // with a check-in or rating action.
                actionButton.setVisibility(View.GONE);


                // for pago
                if (priceText != null) {
                    // Marks the price as belonging to an active booking; bindSession reads this
                    // flag through isActivated().
                    priceText.setActivated(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Branches on the status string. For example, "pending" gives an active row with a
         * check-in button, an upcoming-colored date and its own status color. "cancelled" gives
         * grayed text, no button and normal colors. An unrecognized status gives an active row
         * with no button that is not marked upcoming. A null booking, a missing session or an
         * empty status skips all styling, and only the description is rebuilt.
         */
        public void bindStatus(Booking booking) {
            int defaultColor = activity.getResources().getColor(R.color.normal_color);
            boolean isUpcoming = false;

            if (booking != null && booking.session != null && !TextUtils.isEmpty(booking.status)) {

                // A switch on a String uses equals(), so labels must match the stored status
                // exactly, including case and spaces.
                switch (booking.status) {
                    case "unaccepted":
                    case "rejected ":

                    case "cancelled":

                    case "no-show": {
                        // The four case labels above fall through to this single block, so they
                        // are all treated the same way.
                        bindServiceInactive(booking.session);
                        hideActionButton();
                        break;
                    }

                    case "confirm?":
                    case "confirmed":
                    case "checked-in": {
                        // This color is used only for the status text in the description.
                        defaultColor = Color.parseColor("#FF1A801E");
                        bindServiceActive(booking.session);
                        showCheckInButton(booking);
                        // Set so that buildDescription highlights the start date in the primary
                        // color.
                        isUpcoming = true;
                        break;
                    }


                    case "finished": {
                        defaultColor = Color.parseColor("#FF1A801E");
                        bindServiceActive(booking.session);
                        // When SessionHelper.canRate returns false for a finished booking, the row
                        // stays active with no action button.
                        if (SessionHelper.canRate(booking.session, booking)) {
                            showRatingButton(booking);
                        } else {
                            hideActionButton();
                        }
                        isUpcoming = true;
                        break;
                    }

                    case "pending": {
                        defaultColor = Color.parseColor("#FFFF9800");
                        bindServiceActive(booking.session);
                        showCheckInButton(booking);
                        isUpcoming = true;
                        break;
                    }
                    default: {
                        bindServiceActive(booking.session);
                        hideActionButton();
                        break;
                    }
                }
            }

            // Runs for every booking, including when the switch was skipped, so the description
            // text is always replaced.
            descriptionText.setText(buildDescription(booking, isUpcoming, defaultColor));
        }


        /**
         * Leaves actionButton alone; bindStatus hides it after this call.
         */
        public void bindServiceInactive(Session session) {
            try {
                progressBar.setVisibility(View.GONE);
                CategoryResources categoryResources = new CategoryResources(activity, session.course.categories.get(0).code);
                ImageUtils.loadImage(activity, categoryResources.getCircleDisableIcon(), categoryIcon);
                timeText.setTextColor(activity.getResources().getColor(R.color.gray_6));
                titleText.setTextColor(activity.getResources().getColor(R.color.gray_6));

                if (priceText != null) {
                    priceText.setActivated(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        public void showCheckInButton(Booking booking) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.check_in);
            // The listener is replaced on every bind, so a recycled holder acts on the booking it
            // is currently showing.
            actionButton.setOnClickListener(v -> onCheckInClick(booking, v));
        }

        public void showRatingButton(Booking booking) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.rating);
            actionButton.setOnClickListener(v -> onRatingClick(booking, v));
        }
    }

    /**
     * Reports getAdapterPosition() at click time rather than the position used at bind time, so
     * the position reflects any inserts or removals made since then. It can be
     * RecyclerView.NO_POSITION while the row is being removed.
     */
    private void handleItemClick(Booking booking, SessionViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemClick(booking, holder.getAdapterPosition());
        }
    }

    /**
     * Loading rows get no binding. Any exception while binding is printed, and the row is left
     * partly filled.
     */
    private void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // binds the Session object into the item view
            if (holder.getItemViewType() == TYPE_ITEM) {
                Booking booking = sessions.get(position);
                SessionViewHolder sessionHolder = (SessionViewHolder) holder;
                sessionHolder.titleText.setText(booking.session.name);
                if (booking.session.course != null) {
                    // The rating is written only when a course exists; otherwise the recycled
                    // values stay, hidden from view.
                    sessionHolder.ratingBar.setRating(booking.session.course.ratingScore);
                    sessionHolder.ratingText.setText(NumberFormatter.formatDecimal(booking.session.course.ratingScore));
                }

                DateTime timeOfStart = new DateTime(booking.session.startAt);
                DateTime timeOfEnd = new DateTime(booking.session.endAt);
                sessionHolder.timeText.setText(TimeUtils.formatTime(timeOfStart.getMillis()));
                // Passes the start and end in milliseconds with TimeUnit.MINUTES to
                // TimeUtils.convertTime, then appends the localized minutes label.
                sessionHolder.durationText.setText(TimeUtils.convertTime(timeOfStart.getMillis(), timeOfEnd.getMillis(), TimeUnit.MINUTES) + activity.getResources().getString(R.string.minutes));


                // The lambda captures the booking from this bind, so a click reports the data that
                // is actually on screen.
                sessionHolder.itemView.setOnClickListener(v -> {
                    handleItemClick(booking, sessionHolder, v);
                });


                // Runs last, so the status colors and button override anything set earlier for the
                // row.
                sessionHolder.bindSession(booking);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A new listener is added on each attach, and none is removed here.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the list scrolls down, the test fires once that value is reached or passed;
                // after a layout, only at that exact value. loading blocks repeats until
                // finishLoading. For example, pageSize 20 and 40 items give a threshold of 40 -
                // 10 = 30. The halving uses integer division, so pageSize 5 gives 2.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // request the next page once the list is scrolled half a page before its end
                if (!loading && linearLayoutManager != null && ListUtils.reachesLoadMore(linearLayoutManager.findLastVisibleItemPosition(), getItemCount() - (AppConfig.pageSize / 2), dy)) {
                    // The flag is set before the callback, so further scroll events raised while
                    // the callback runs do not send a second request.
                    loading = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes null loading placeholders, and the load-more threshold in the scroll
        // listener is measured against it.
        return ListUtils.size(sessions);
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes sessions is not null and position is in range; a null entry marks the loading
        // row.
        return sessions.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(activity, parent);
        }

        // Inflates with the parent so the row gets its layout params, and with attachToRoot false
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_session_vertical_pago, parent, false);
        return new SessionViewHolder(view);
    }


    /**
     * Maps a status to a localized label. "unaccepted" and the other rejected key share one label,
     * and "confirm?" shares the confirmed label. Null, empty or unknown statuses give an empty
     * string, which leaves the status line in the description blank.
     */
    public String getStatusText(Booking booking) {
        if (booking == null || TextUtils.isEmpty(booking.status)) {
            return "";
        }
        switch (booking.status) {
            case "unaccepted":
                return activity.getResources().getString(R.string.reservation_status_rejected);
            case "rejected ":
                return activity.getResources().getString(R.string.reservation_status_rejected);
            case "confirmed":
                return activity.getResources().getString(R.string.reservation_status_confirmed);
            case "pending":
                return activity.getResources().getString(R.string.reservation_status_pending);
            case "cancelled":
                return activity.getResources().getString(R.string.reservation_status_canceled);
            case "finished":
                return activity.getResources().getString(R.string.reservation_status_completed);

            case "no-show":
                return activity.getResources().getString(R.string.reservation_status_no_show);
            case "checked-in":
                return activity.getResources().getString(R.string.reservation_status_checked_in);
            case "confirm?":
                return activity.getResources().getString(R.string.reservation_status_confirmed);

            default:
                return "";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored and every partial update does a full rebind.
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored before the listener is attached, so the listener and the animation calls have a
        // view to work with.
        this.recyclerView = recyclerView;
        attachScrollListener();
    }

    /**
     * Reuses the held list when there is one, clearing it and copying the new entries into it.
     * Callers must pass a different list object, because passing the held list would empty it
     * before the copy. A null argument leaves the adapter empty.
     */
    public void setSessions(List<Booking> sessions) {
        if (this.sessions != null) {
            this.sessions.clear();
        } else {
            this.sessions = new ArrayList<>();
        }

        if (sessions != null) {
            this.sessions.addAll(sessions);
        }

        notifyDataSetChanged();
    }

    /**
     * Passing null adds a loading placeholder. Only real entries trigger a layout animation, which
     * needs the adapter to be attached.
     */
    public void addSession(Booking session) {
        sessions.add(session);
        notifyItemInserted(getItemCount() - 1);

        if (session != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * The inserted range starts at the old count and spans the growth; for example, 40 existing
     * entries plus 20 new ones give the range (40, 20).
     */
    public void appendSessions(List<Booking> sessions) {
        int currentPosition = getItemCount();
        this.sessions.addAll(sessions);
        notifyItemRangeInserted(currentPosition, getItemCount() - currentPosition);

        if (sessions != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void clearSessions() {
        setSessions(null);
    }

    /**
     * Reopens load-more requests and removes the placeholder when it is the last entry; for
     * example, with 21 entries and index 20 null, index 20 is removed. Exceptions are swallowed.
     */
    public void finishLoading() {
        this.loading = false;

        try {
            int lastItemIndex = getItemCount() - 1;
            if (ListUtils.isValidIndex(sessions, lastItemIndex)) {
                Booking booking = sessions.get(lastItemIndex);
                if (booking == null) {
                    removeSessionAt(getItemCount() - 1);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removes the entry and notifies only that position, so the rows after it shift without a full
     * rebind.
     */
    public void removeSessionAt(int index) {
        sessions.remove(index);
        notifyItemRemoved(index);
    }


    /**
     * Implemented by the host to receive row clicks with the adapter position and requests for the
     * next page.
     */
    public interface SessionActionListener {
        void onItemClick(Booking booking, int position);

        void onLoadMore();
    }
}
