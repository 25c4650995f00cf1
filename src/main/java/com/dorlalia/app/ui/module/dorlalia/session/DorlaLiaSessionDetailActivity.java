package com.dorlalia.app.ui.module.dorlalia.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.module.dorlalia.session2.AmenityItem;
import com.dorlalia.app.ui.module.dorlalia.session2.GroupItem;
import com.dorlalia.app.ui.module.dorlalia.session2.NoteItem;
import com.dorlalia.app.ui.module.dorlalia.session2.RatingItem;
import com.dorlalia.app.ui.module.dorlalia.session2.ReservationItem;
import com.dorlalia.app.ui.module.dorlalia.session2.SessionTopItem;
import com.dorlalia.app.util2.ListUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Session detail screen, opened through SessionHelper with the session in "MODEL" or only its id
 * in "ID". It loads the session (get_session_detail) and then its booking state (check_sessions),
 * and lets the user reserve, cancel, check in and rate. Every booking change is broadcast as
 * sessionChangedState with the session id in "ID", so the session lists reload.
 */
public class DorlaLiaSessionDetailActivity extends ThemedActivity implements ReservationItem.ActionListener {

    private FlexibleAdapter<IFlexible> adapter;

    private Session session;

    private String sessionId;

    /**
     * "ACTION_CHECK_IN" opens the check-in dialog once the booking is known.
     */
    private List<String> actions;

    private ReservationItem reservationItem;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * A review sent from the rating screen changes the booking, so the state is loaded again.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && AppBroadcastManager.sentReview.equals(intent.getAction())
                    && sessionId != null && sessionId.equals(intent.getStringExtra("ID"))) {
                loadSession();
            }
        }
    };

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // May be null; the session is then loaded from the "ID" extra alone.
        session = intent.getParcelableExtra("MODEL");
        sessionId = session != null ? session.sessionId : intent.getStringExtra("ID");
        actions = intent.getStringArrayListExtra("ACTIONS");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dorlalia_session_detail;
    }

    @Override
    protected void setupViews() {
        swipeRefresh = findViewById(R.id.refresh_layout);
        swipeRefresh.setOnRefreshListener(this::loadSession);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new FlexibleAdapter<>(buildAdapterItems(), null);
        recyclerView.setAdapter(adapter);
        // The reservation row is the header of the first section below the top row.
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

        updateTitle();
        AppBroadcastManager.getInstance(this).register(reviewReceiver, new IntentFilter(AppBroadcastManager.sentReview));
        loadSession();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(reviewReceiver);
        super.onDestroy();
    }

    /**
     * Without a session there are no rows yet. The reservation item is created once and keeps
     * its instance across rebuilds, so updateItem finds it again.
     */
    private List<IFlexible> buildAdapterItems() {
        List<IFlexible> items = new ArrayList<>();
        if (session == null) {
            return items;
        }

        if (reservationItem == null) {
            reservationItem = new ReservationItem(this, session, this);
        } else {
            reservationItem.setSession(session);
        }

        items.add(new SessionTopItem(this, session));

        RatingItem ratingItem = new RatingItem(this, session);
        ratingItem.setHeader(reservationItem);
        items.add(ratingItem);
        items.add(new GroupItem(this, session));
        items.add(new AmenityItem(this, session));
        // Note types 1 to 7: pro tips, requirements, description, show-up policy, process,
        // cosmetics, rules.
        for (int type = 1; type <= 7; type++) {
            items.add(new NoteItem(this, session, type));
        }
        return items;
    }

    private void showSession() {
        adapter.updateDataSet(buildAdapterItems());
        updateTitle();
    }

    private void updateTitle() {
        if (session != null && toolbarLayout != null) {
            toolbarLayout.setTitle(session.name);
        }
    }

    private void loadSession() {
        if (sessionId == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        swipeRefresh.setRefreshing(true);
        ApiRequests.fetchSession(this, UserSession.getLoginIdentifier(), sessionId,
                (model, message) -> onSessionLoaded(model, message));
    }

    private void onSessionLoaded(Session model, String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        if (errorMessage == null && model != null) {
            session = model;
            showSession();
            loadReservationState();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Asks check_sessions for this session's state, reservation message and booking.
     */
    private void loadReservationState() {
        ApiRequests.checkSessions(this, UserSession.getCurrentUser(), Collections.singletonList(session),
                (reservations, message) -> onReservationStateLoaded(reservations, message));
    }

    private void onReservationStateLoaded(List<com.dorlalia.app.model.ReservationItem> reservations, String errorMessage) {
        swipeRefresh.setRefreshing(false);
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        if (session == null) {
            return;
        }

        // Items are matched by id, which is the session id.
        if (!ListUtils.isEmpty(reservations)) {
            for (com.dorlalia.app.model.ReservationItem item : reservations) {
                if (item != null && session.sessionId != null && session.sessionId.equals(item.reservationId)) {
                    session.state = item.state;
                    session.reservationMessage = item.message;
                    session.booking = item.booking;
                    break;
                }
            }
        }
        // The booking decides the rating row's layout, so all rows are built again.
        showSession();

        // The check-in action is handled once, and only with a booking: without one,
        // SessionHelper.showCheckIn would open this screen again.
        if (actions != null && actions.contains("ACTION_CHECK_IN") && session.booking != null) {
            actions.remove("ACTION_CHECK_IN");
            SessionHelper.showCheckIn(this, session, session.booking);
        }
    }

    /**
     * Sends the session-changed broadcast with the session id, on which the session lists reload.
     */
    private void sendSessionChanged() {
        Intent intent = new Intent(AppBroadcastManager.sessionChangedState);
        intent.putExtra("ID", session.sessionId);
        intent.putExtra("MODEL", session);
        AppBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The booking dialog was confirmed: reserve the session.
     */
    @Override
    public void onConfirm(CustomDialog customDialog) {
        customDialog.dismiss();
        if (session == null) {
            return;
        }
        showProgress();
        ApiRequests.createReservation(this, UserSession.getLoginIdentifier(), session.sessionId,
                (booking, message) -> onReserved(booking, message));
    }

    /**
     * The cancel dialog was confirmed: cancel the booking.
     */
    @Override
    public void onCancel(CustomDialog customDialog) {
        customDialog.dismiss();
        if (session == null || session.booking == null) {
            return;
        }
        showProgress();
        ApiRequests.cancelReservation(this, session.booking.bookingId,
                (booking, message) -> onCancelled(booking, message));
    }

    private void onReserved(Booking booking, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
        } else if (booking != null) {
            session.booking = booking;
            CustomDialog.SimpleBookingDialog dialog = new CustomDialog.SimpleBookingDialog(this);
            dialog.setConfirmListener(this::dismissDialog);
            dialog.setIconResource(R.drawable.ic_check_gray)
                    .setTitleResource(R.string.booking_success)
                    .setMessageResource(R.string.booking_success_message);
            dialog.show();

            sendSessionChanged();
            loadReservationState();
        }
    }

    private void onCancelled(Booking booking, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
        } else if (booking != null) {
            session.booking = booking;
            CustomDialog.BookingCompleteDialog dialog = new CustomDialog.BookingCompleteDialog(this);
            dialog.setConfirmListener(this::dismissDialog);
            dialog.show();

            sendSessionChanged();
            loadReservationState();
        }
    }

    private void dismissDialog(CustomDialog dialog) {
        dialog.dismiss();
    }
}
