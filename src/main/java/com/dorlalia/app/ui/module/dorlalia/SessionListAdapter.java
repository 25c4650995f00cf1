/*
 * Shows sessions in a RecyclerView along with their booking state, and drives paging. A null entry
 * in the list is a loading placeholder row. Whenever sessions are set, appended or added, their
 * statuses are requested through ApiRequests.checkSessions. The response is indexed by reservation
 * id on a one-thread executor, copied onto the matching sessions on the UI thread, and those rows
 * are then rebound. The scroll listener sets loadingMore and calls onLoadMore near the end of the
 * list. Only removeLoadingPlaceholder clears that flag and drops a trailing null row, so the host
 * has to call it after each page.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.res.ColorStateList;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.diff.RowItemDiffCallback;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.config.PriorityThreadFactory;
import com.dorlalia.app.model.ReservationItem;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.NumberFormatter;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Adapter listing sessions together with their booking state.
 */

public class SessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private android.support.v7.app.AppCompatActivity activity;
    private List<Session> sessions;
    private SessionActionListener listener;
    /**
     * A single worker with an unbounded queue, so status batches are indexed one at a time in the
     * order they were submitted.
     */
    private ThreadPoolExecutor executor;
    /**
     * Set only in onAttachedToRecyclerView. addSession, appendSessions and the status refresh all
     * read it, so the adapter has to be attached before they run.
     */
    private RecyclerView recyclerView;

    /**
     * True from the moment onLoadMore is requested until removeLoadingPlaceholder runs. While
     * true, it blocks further load-more requests.
     */
    private boolean loadingMore;
    /**
     * View type for a real session row. placeholderViewType marks a null entry, which shows as the
     * loading row.
     */
    private final int sessionViewType  = 0;
    private final int placeholderViewType = 1;

    public SessionListAdapter(android.support.v7.app.AppCompatActivity activity, List<Session> sessions,
                              SessionActionListener listener) {
        super();
        this.activity = activity;
        // The list is kept by reference and changed in place by addSession, appendSessions,
        // setSessions and removeSession, so the caller's list changes along with it.
        this.sessions = sessions;
        this.listener = listener;

        // Core and maximum size are both 1. Because allowCoreThreadTimeOut is set below, the
        // thread exits after 60 seconds idle and is created again for the next task.
        this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new PriorityThreadFactory(Thread.MAX_PRIORITY));
        this.executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(sessions);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder, and anything else is a session row.
        return sessions.get(position) == null ? placeholderViewType : sessionViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == placeholderViewType) {
            // Placeholder rows use LoadingViewHolder. They never get session data, because
            // bindSession checks the holder's view type first.
            return new LoadingViewHolder(activity, parent);
        }
        return new SessionViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_session_vertical_pago, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both overloads go through bindSession, which reads the session at holder.getAdapterPosition(). Payloads
        // are ignored, so every update is a full rebind.
        bindSession(holder, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindSession(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored before attachScrollListener runs, because that method adds its listener to this
        // field. Each attach adds a further scroll listener.
        this.recyclerView = recyclerView;
        attachScrollListener();
    }

    private void onSessionClicked(Session session, SessionViewHolder holder, View view) {
        if (listener != null) {
            // The position is read when the tap happens, not when the row was bound.
            listener.onSessionClick(session, holder.getAdapterPosition());
        }
    }

    // Indexes the reservations off the UI thread, then copies the state onto the matching sessions on the UI thread and refreshes each changed row.
    private void applySessionStatuses(List reservations, String message) {
        executor.execute(new Runnable() {
            private void refreshItem(int idx) {
                try {
                    // Turning off change animations on a SimpleItemAnimator makes
                    // notifyItemChanged rebind the existing holder in place instead of
                    // cross-fading to a second one.
                    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                    if (animator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    }
                    notifyItemChanged(idx);
                    if (animator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                try {
                    Map<String, ReservationItem> itemMap = new HashMap<>();
                    if (reservations != null) {
                        for (ReservationItem item : (List<ReservationItem>)reservations) {
                            // The map is keyed by reservationId, and a later item with the same id
                            // replaces an earlier one. Sessions are looked up below by sessionId,
                            // so a row updates only when those two ids are equal.
                            itemMap.put(item.reservationId, item);
                        }
                    }
                    // A null or empty response skips the UI pass entirely, and the sessions keep
                    // their previous state.
                    if (!itemMap.isEmpty()) {
                        // Sessions are changed on the UI thread, the same thread that binds rows,
                        // so the three fields are copied between binds and never during one.
                        activity.runOnUiThread(() -> {
                            try {
                                for (int i = 0; i < sessions.size(); i++) {
                                    final Session session = sessions.get(i);
                                    final ReservationItem reservationItem = itemMap.get(session.sessionId);
                                    if (reservationItem != null) {
                                        // state selects the branch in SessionViewHolder.bind.
                                        // reservationMessage and booking are only stored on the
                                        // session here.
                                        session.state = reservationItem.state;
                                        session.reservationMessage = reservationItem.message;
                                        session.booking = reservationItem.booking;
                                        // Rows are refreshed only while the activity is alive.
                                        // Each matched row gets its own refresh by its index at
                                        // matching time.
                                        if (!activity.isDestroyed()) {
                                            refreshItem(i);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private SpannableStringBuilder buildSessionInfo(Session session) {
        // Builds up to four lines: studio name, studio address, course progress and instructor.
        // Every line after the first starts with "\n", so without a studio the text begins with a
        // line break.
        StyledTextBuilder builder = new StyledTextBuilder();
        if (session.studio != null) {
            builder.append(StringUtils.safeText((CharSequence) session.studio.name).toString());
            builder.append("\n" + StringUtils.safeText((CharSequence) session.studio.address).toString());
        }
        // An index of 0 or below hides the course line. For example, index 3 with totalSessions 8
        // gives info_session, then "3/8" in the primary colour, then info_of_course.
        if (session.course != null && session.index > 0) {
            builder.append("\n" + activity.getString(R.string.info_session));
            builder.append(session.index + "/" + session.course.totalSessions,
                    new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimaryDorlaLia)));
            builder.append(activity.getString(R.string.info_of_course));
        }

        if (!TextUtils.isEmpty(session.instructorName)) {
            builder.append("\n" + activity.getString(R.string.instructor) + session.instructorName);
        }
        return builder.build();
    }

    private void bindSession(RecyclerView.ViewHolder holder, int position) {
        try {
            // Placeholder holders are skipped. The try block catches any failure and leaves the
            // row as it was last bound.
            if (holder.getItemViewType() == sessionViewType) {
                // The session is read at the holder's current adapter position, not at the
                // position argument.
                final Session session = sessions.get(holder.getAdapterPosition());
                SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;

                sessionViewHolder.titleText.setText(session.name);
                sessionViewHolder.descriptionText.setText(buildSessionInfo(session));
                // Without a course, the rating bar and rating text are cleared.
                if (session.course != null) {
                    sessionViewHolder.ratingBar.setRating(session.course.ratingScore);
                    sessionViewHolder.ratingText.setText(NumberFormatter.formatDecimal(session.course.ratingScore));
                } else {
                    sessionViewHolder.ratingBar.setRating(0);
                    sessionViewHolder.ratingText.setText("");
                }
                org.joda.time.DateTime startTime = new org.joda.time.DateTime(session.startAt);
                org.joda.time.DateTime endTime = new org.joda.time.DateTime(session.endAt);
                sessionViewHolder.timeText.setText(TimeUtils.formatTime(startTime.getMillis()));
                // The duration is the span from startAt to endAt converted to minutes, followed by
                // the minutes string.
                sessionViewHolder.durationText.setText(TimeUtils.convertTime(startTime.getMillis(), endTime.getMillis(), TimeUnit.MINUTES) +
                        activity.getResources().getString(R.string.minutes));


                sessionViewHolder.itemView.setOnClickListener(view ->
                        onSessionClicked(session, sessionViewHolder, view));
                // Status colours, icon, check-in button and price are applied last, on top of the
                // text set above.
                sessionViewHolder.bind(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadSessionStatuses(List<Session> sessions) {
        // Statuses are requested only for the given sessions. The result is indexed on the
        // executor and applied on the UI thread.
        ApiRequests.checkSessions(activity, UserSession.getCurrentUser(), sessions, ((reservations, message) -> applySessionStatuses(reservations, message)));
    }

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast needs a LinearLayoutManager or a subclass of it. Any other layout
                // manager throws ClassCastException here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Ask for the next page once the list reaches the threshold position
                if (!loadingMore && layoutManager != null &&
                        ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize/2, dy)) {
                    // loadingMore stays true until removeLoadingPlaceholder resets it, so
                    // onLoadMore fires at most once per page. The check uses integer division,
                    // e.g. 20 items and a pageSize of 5 match from 18 on while the list scrolls
                    // down, and only at 18 after a layout.
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    public void addSession(Session session) {
        // A null session adds a loading placeholder row. It is inserted and shown, but no layout
        // animation or status request follows.
        sessions.add(session);
        notifyItemInserted(getItemCount() - 1);
        if (session != null) {
            recyclerView.scheduleLayoutAnimation();
            // Only the new session's status is requested.
            loadSessionStatuses(Collections.singletonList(session));
        }
    }

    public void setSessions(List<Session> sessions) {
        // The diff is computed before the list is cleared, because the list is refilled in place.
        // The updates are dispatched only after the refill, so the notifications match the new
        // contents.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new RowItemDiffCallback(this.sessions, sessions));
        if (this.sessions != null) {
            // Clearing in place keeps the same list object, so references from the constructor or
            // from getSessions see the new contents.
            this.sessions.clear();
        } else {
            this.sessions = new ArrayList<>();
        }
        if (sessions != null) {
            this.sessions.addAll(sessions);
        }
        diffResult.dispatchUpdatesTo(this);
        if (this.sessions != null) {
            // Statuses are requested for the whole new list.
            loadSessionStatuses(this.sessions);
        }
    }

    public void appendSessions(List<Session> sessions) {
        // The count is taken before adding, so the new range starts at the old size. For example,
        // 10 existing items plus 5 new give notifyItemRangeInserted(10, 5). The argument must not be null.
        final int start = getItemCount();
        this.sessions.addAll(sessions);
        notifyItemRangeInserted(start, getItemCount() - start);
        if (sessions != null) {
            // Statuses are requested only for the appended sessions, not the ones already shown.
            recyclerView.scheduleLayoutAnimation();
            loadSessionStatuses(sessions);
        }
    }

    public List<Session> getSessions() {
        // This is the live list. Changes made through it skip adapter notifications and status
        // requests.
        return this.sessions;
    }

    public void clearSessions() {
        // Clearing goes through setSessions, so the removals are dispatched through DiffUtil, and
        // loadSessionStatuses is still called with the empty list.
        setSessions(null);
    }

    public void removeSession(int position) {
        // The position has to be a valid index into the list.
        sessions.remove(position);
        notifyItemRemoved(position);
    }

    public void removeLoadingPlaceholder() {
        // The flag is reset first, so the next scroll can request another page even if nothing is
        // removed.
        loadingMore = false;
        try {
            int pos = getItemCount() - 1;
            // Only a trailing null entry is removed, and a real session in last place stays. For
            // example, 21 entries with a null at index 20 drop to 20.
            if (ListUtils.isValidIndex(sessions, pos)) {
                Session lastItem = sessions.get(pos);
                if (lastItem == null) {
                    removeSession(getItemCount() - 1);
                }
            }
        } catch (Exception e) {

        }
    }

    class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView titleText,
                descriptionText,
                timeText,
                durationText,
                ratingText;
        ImageView categoryIcon;
        MaterialRatingBar ratingBar;
        TextView statusText;
        ProgressBar progressBar;
        TextView priceText;

        /**
         * Gray is used for the default and unavailable looks, and starTintList for available and
         * booked. The single empty state set matches every view state.
         */
        ColorStateList grayTintList;
        ColorStateList starTintList;

        public SessionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            ratingText = (TextView) itemView.findViewById(R.id.tv_rating);
            categoryIcon = (ImageView) itemView.findViewById(R.id.iv_cate);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_bar);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_check_session);
            priceText = (TextView) itemView.findViewById(R.id.tv_pago_price);

            grayTintList = new ColorStateList(
                    new int[][]{new int[]{}},
                    new int[]{activity.getResources().getColor(R.color.gray_6)}
            );
            // The rating stays gray until bind picks a state.
            ratingBar.setSupportProgressTintList(grayTintList);
            ratingBar.setSupportProgressBackgroundTintList(grayTintList);
            ratingBar.setSupportSecondaryProgressTintList(grayTintList);

            starTintList = new ColorStateList(
                    new int[][] {new int[] {}},
                    new int[] {activity.getResources().getColor(R.color.rating_star_color)}
            );
        }
        
        /**
         * true puts the star colour on all three progress layers, and false puts gray on all
         * three.
         */
        private void tintRating(boolean hightLight) {
            ratingBar.setSupportProgressTintList(hightLight ? starTintList : grayTintList);
            ratingBar.setSupportProgressBackgroundTintList(hightLight ? starTintList : grayTintList);
            ratingBar.setSupportSecondaryProgressTintList(hightLight ? starTintList : grayTintList);
        }


        /**
         * The default look shows the progress bar while the status is pending. It also shows the
         * oval background with no image, gray text and rating, and hides the status text.
         */
        public void showDefaultState() {
            progressBar.setVisibility(View.VISIBLE);
            categoryIcon.setBackgroundResource(R.drawable.oval_background);
            categoryIcon.setImageDrawable(null);
            timeText.setTextColor(activity.getResources().getColor(R.color.gray_6));
            titleText.setTextColor(activity.getResources().getColor(R.color.gray_6));
            tintRating(false);
            statusText.setVisibility(View.GONE);
            if (priceText != null) priceText.setActivated(false);
        }

        public void hideCheckIn() {
            statusText.setVisibility(View.GONE);
        }

        public void bind(Session session) {
            // A state that is empty or not one of the three known values gets the default look.
            // The check-in button and the price are then set separately.
            if (!TextUtils.isEmpty(session.state)) {
                switch (session.state) {
                    case "available":
                        showAvailable(session);
                        break;
                    case "unavailable":
                        showUnavailable(session);
                        break;
                    case "booked":
                        showBooked(session);
                        break;
                    default:
                        showDefaultState();
                        break;
                }
            } else {
                showDefaultState();
            }

            updateCheckIn(session);

            if (priceText != null) {
                // The price is shown only when the session has one. Its style follows priceText's
                // activated flag, which the state methods above set, so the state has to be
                // applied first.
                final boolean hasPagoPrice = SessionHelper.hasPagoPrice(session);
                priceText.setVisibility(hasPagoPrice ? View.VISIBLE : View.GONE);
                if (hasPagoPrice) {
                    StyledTextBuilder builder = new StyledTextBuilder();
                    builder.append(SessionHelper.getPagoPrice(session) + " ");
                    builder = StringUtils.applyActivatedStyle(builder, priceText, priceText.isActivated());
                    priceText.setText(builder.build());
                }
            }
        }

        public void showAvailable(Session session) {
            try {
                progressBar.setVisibility(View.GONE);
                // The icon and time colour come from the first category of the course. A missing
                // course or category list throws here and is caught, leaving the progress bar
                // hidden and the rest of the row unchanged.
                CategoryResources categoryResources = new CategoryResources(activity, session.course.categories.get(0).code);
                ImageUtils.loadImage(activity, categoryResources.getCircleIcon(),
                        categoryIcon);
                timeText.setTextColor(activity.getResources().getColor(categoryResources.getPrimaryColor()));
                titleText.setTextColor(activity.getResources().getColor(R.color.black_text));
                tintRating(true);
                if (priceText != null) priceText.setActivated(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void showUnavailable(Session session) {
            try {
                progressBar.setVisibility(View.GONE);
                // Same lookup as showAvailable, but with the disabled circle icon and gray
                // colours.
                CategoryResources categoryResources = new CategoryResources(activity, session.course.categories.get(0).code);
                ImageUtils.loadImage(activity, categoryResources.getCircleDisableIcon(),
                        categoryIcon);
                timeText.setTextColor(activity.getResources().getColor(R.color.gray_6));
                titleText.setTextColor(activity.getResources().getColor(R.color.gray_6));
                tintRating(false);
                if (priceText != null) priceText.setActivated(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void showBooked(Session session) {
            // Booked rows look the same as available ones. The only difference is the check-in
            // button that updateCheckIn adds.
            showAvailable(session);
        }

        public void updateCheckIn(Session session) {
            if (!TextUtils.isEmpty(session.state)) {
                new org.joda.time.DateTime(session.startAt);
                switch (session.state) {
                    // Only the "booked" state shows the check-in button, and every other state
                    // hides it.
                    case "booked":
                        showCheckInButton(session);
                        break;
                    default:
                        hideCheckIn();
                        break;
                }
            } else {
                hideCheckIn();
            }

        }

        public void showCheckInButton(final Session session) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.check_in);
            // The session is captured when the button is shown, while the position is read at tap
            // time. Taps do nothing without a listener.
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckInClick(session, SessionViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

    }

    /**
     * Implemented by the host. onLoadMore fires once each time the scroll threshold is crossed,
     * and cannot fire again until removeLoadingPlaceholder has run.
     */
    public interface SessionActionListener {
        void onCheckInClick(Session session, int position);
        void onSessionClick(Session session, int position);
        void onLoadMore();
    }
}
