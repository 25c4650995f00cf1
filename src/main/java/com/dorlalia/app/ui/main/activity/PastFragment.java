/*
 * Shows the signed-in user's past reservations as a paged list with pull-to-refresh, a filter by
 * service, date range and categories, and a guest prompt when nobody is signed in. requestData
 * starts each load, either from page 1 or for the next page, and onDataLoaded applies the reply,
 * where a pair of counters drops the replies of older overlapping requests. The filter goes to
 * FilterTimeActivity and comes back through intent extras under request code 1, and every filter
 * change reloads from page 1. A broadcast receiver reloads the list when a session changes state
 * or a review is sent.
 */
package com.dorlalia.app.ui.main.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model2.Category;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.BookingResponse;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ViewStubFragment;
import com.dorlalia.app.ui.custom.NoDataLayout;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ListUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class PastFragment extends ViewStubFragment implements SessionAdapter.SessionActionListener {
    private TextButtonCustom filterButton;

    public static PastFragment newInstance() {
        PastFragment imageDetailFragment = new PastFragment();
        imageDetailFragment.setArguments(new Bundle());
        return imageDetailFragment;
    }

    private Category selectedService;
    private Pair<DateTime, DateTime> selectedRange;
    private TextView filterResultText;
    private View dividerView;
    /**
     * Counts requests sent and replies received since the last applied reply; onDataLoaded resets
     * both to 0.
     */
    private int expectedCount;
    private int receivedCount;
    private SwipeRefreshLayout refreshLayout;

    private List<ServiceType> selectedCategories;
    private SessionAdapter adapter;

    private TextView signInText;
    private NoDataLayout noDataLayout;
    /**
     * The page to ask for next. Every reload sets it to 1, onLoadMore raises it, and it steps back
     * when a further page comes back empty.
     */
    private int currentPage = 1;
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts are ignored until the base fragment sets ready. Either action
                // restarts the list from page 1.
                if (intent != null && ready && (AppBroadcastManager.sessionChangedState.equals(intent.getAction())
                        || AppBroadcastManager.sentReview.equals( intent.getAction()))) {
                    requestData(false);
                    if(AppBroadcastManager.sentReview.equals( intent.getAction())) {
                        // The success message is posted a second later, after the reload has
                        // started. The Handler uses the looper of the thread that receives the
                        // broadcast.
                        new Handler().postDelayed(() -> showRatingSuccess(), 1000);
                    }
                }
            } catch (Exception e) {
            }
        }

        private void showRatingSuccess() {
            activity.showMessageRes(2, R.string.send_rating_success);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.sessionChangedState);
        intentFilter.addAction(AppBroadcastManager.sentReview);
        // Unregistered in onDestroyView().
        AppBroadcastManager.getInstance(activity).registerIfSignedIn(this, this.filterReceiver, intentFilter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses to open the filter screen. A cancelled filter
        // screen changes nothing.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            applyFilterResult(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(Booking item, int position) {
        SessionHelper.openSession(activity, item.session);
    }

    @Override
    public void onLoadMore() {
        // A null row is added to the adapter before the next page is asked for. In append mode
        // onDataLoaded calls adapter.finishLoading when the reply comes, even when that reply is
        // dropped.
        adapter.addSession((Booking) null);
        currentPage++;
        requestData(true);
    }

    @Override
    protected void setupFragmentViews(View rootView, Bundle savedInstanceState) {
        this.rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_upcoming;
    }

    @Override
    protected void initFragmentViews(View rootView, Bundle savedInstanceState) {
        filterButton = (TextButtonCustom) this.rootView.findViewById(R.id.tbc_filter);
        filterButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        noDataLayout = (NoDataLayout) this.rootView.findViewById(R.id.no_data_layout);
        signInText = (TextView) this.rootView.findViewById(R.id.tv_sign_in);
        signInText.setOnClickListener(this::onSignInClick);
        filterResultText = (TextView) this.rootView.findViewById(R.id.tv_filter_result);
        dividerView = this.rootView.findViewById(R.id.view_horizontal_divider);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SessionAdapter(activity, new ArrayList<Booking>(), this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // The first load runs as soon as the views exist.
        requestData(false);
    }

    @Override
    public void onDestroyView() {
        AppBroadcastManager.getInstance(activity).unregister(filterReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tbc_filter:
                startActivityForResult(createFilterIntent(), 1);
                break;
        }
    }

    /**
     * With forceReload true the next page is appended, as onLoadMore does. With false the list is
     * cleared, the page goes back to 1 and the loading state shows. Without a signed-in user no
     * request goes out and the guest view shows instead.
     */
    private void requestData(boolean forceReload) {
        if (UserSession.getCurrentUser() != null) {
            if (!forceReload) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                // Passing 1 hides the no-data view while the list reloads.
                updateNoDataView(1);
                adapter.clearSessions();
                currentPage = 1;
                updateResultViews(true, 0);
            }
            // Each request raises expectedCount so that onDataLoaded can tell whether its reply is
            // the newest one.
            expectedCount++;
            ApiRequests.fetchPastReservations(activity, currentPage, AppConfig.pageSize, selectedRange,
                    selectedService == null ? 0 : selectedService.index, selectedCategories, (bookingResponse, errorMessage) -> {
                        onDataLoaded(forceReload, bookingResponse, errorMessage);
                    });
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            updateNoDataView(0);
            updateResultViews(false, 0);
        }
    }

    /**
     * With a filter, the button and divider stay visible and the result text shows either the
     * loading text or the total count. Without a filter, they keep their visibility while loading;
     * after a load they show only when there are sessions, so a totalSessions of 0 hides both.
     */
    private void updateResultViews(boolean loading, int totalSessions) {
        final boolean hasFilter = hasFilter();
        filterResultText.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
        if (hasFilter) {
            filterButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if(loading) {
                filterResultText.setText(R.string.has_filter_result_loading);
            } else {
                filterResultText.setText(Html.fromHtml(getString(R.string.has_filter_result_records, new Object[]{totalSessions})));
            }
        } else {
            if(!loading) {
                filterButton.setVisibility(totalSessions > 0 ? View.VISIBLE : View.GONE);
                dividerView.setVisibility(totalSessions > 0 ? View.VISIBLE : View.GONE);
            }
        }
        String newButtonTitle = buildFilterLabel(hasFilter);
        // The label is rebuilt on each call but is set only when the button is visible and the
        // text differs.
        if (filterButton.getVisibility() == View.VISIBLE && !newButtonTitle.equals(filterButton.getText().toString())) {
            filterButton.setText(newButtonTitle);
        }
    }

    private void onDataLoaded(boolean forceReload, BookingResponse paginate, String errorMessage) {
        // Only the answer to the latest of overlapping requests is handled
        receivedCount++;
        // Example: two reloads in a row make expectedCount 2. The first reply lifts receivedCount
        // to 1 and is dropped; the second brings it to 2, is applied, and resets both counters to
        // 0.
        if (receivedCount < expectedCount) {
            if (forceReload) {
                adapter.finishLoading();
            }
            return;
        }
        expectedCount = 0;
        receivedCount = 0;
        if (!TextUtils.isEmpty(errorMessage)) {
            activity.showError(errorMessage);
        }
        if (forceReload) {
            adapter.finishLoading();
        }
        // An empty or missing page leaves the list as it is.
        if (paginate == null || ListUtils.sizeOf(paginate.data) <= 0) {
            if (forceReload) {
                // The page steps back so the next onLoadMore asks for the same page again; an
                // empty page 3 leaves currentPage at 2. It never goes below 1.
                currentPage--;
                if (currentPage <= 0) {
                    currentPage = 1;
                }
            }
        } else {
            List<Booking> sessions = paginate.data;
            if (forceReload) {
                adapter.appendSessions(sessions);
            } else {
                adapter.setSessions(sessions);
            }
        }
        // The no-data view and the result text follow meta.totalEntries, the total from the reply,
        // not the number of rows loaded.
        if (paginate != null && paginate.meta != null ) {
            updateNoDataView(paginate.meta.totalEntries);
            updateResultViews(false, paginate.meta.totalEntries);
        } else {
            updateNoDataView( 0);
            updateResultViews(false, 0);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private Intent createFilterIntent() {
        Intent intent = new Intent(activity, FilterTimeActivity.class);
        intent.putExtra("DATA_TYPE_SERVICE", this.selectedService);
        intent.putExtra("DATA_RANGES_TIME", selectedRange);
        // The cast holds because selectedCategories only comes from getParcelableArrayListExtra,
        // which gives an ArrayList or null.
        intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList) selectedCategories);
        return intent;
    }

    private boolean hasFilter() {
        // Categories alone do not count as a filter.
        return this.selectedService != null || this.selectedRange != null;
    }

    private void onRefresh() {
        requestData(false);
    }

    /**
     * With a range and a service the label is "<from> - <to> | <title><categories>". With only one
     * of them it is that part alone, and without a filter it is the "all" string.
     */
    private String buildFilterLabel(boolean hasFilter) {
        if (hasFilter) {
            String result = "";
            if (selectedRange != null) {
                result = selectedRange.first.toString(DatePatterns.DAY_MONTH) + " - " + selectedRange.second.toString(DatePatterns.DAY_MONTH);
            }
            if (selectedService != null) {
                if (!TextUtils.isEmpty(result)) {
                    result += " | ";
                }
                result += selectedService.title + buildCategoryText(selectedCategories);
            }
            return result;
        } else {
            return getString(R.string.all);
        }
    }

    private String buildCategoryText(List<ServiceType> selectedCategories) {
        StringBuilder stringBuilder = new StringBuilder();
        if(!ListUtils.isEmpty(selectedCategories)) {
            for (ServiceType serviceType: selectedCategories) {
                try {
                    String name = serviceType.categoryTranslations.get(0).name;
                    stringBuilder.append(", ").append(name);
                } catch (Exception e) {

                }
            }

        }
        if(!TextUtils.isEmpty(stringBuilder.toString())){
            // The text starts with ", ", and replacing its first character gives " : ". So
            // categories A and B after the title Yoga read "Yoga : A, B". The catch above skips
            // any category without a first translation.
            stringBuilder.replace(0, 1, " :");
        }
        return  stringBuilder.toString();
    }

    /**
     * The three extras replace the whole filter, and an absent extra becomes null. Any exception
     * while reading them is printed, and the list is then not reloaded.
     */
    private void applyFilterResult(Intent resultIntent) {
        try {
            selectedService = resultIntent.getParcelableExtra("DATA_TYPE_SERVICE");
            selectedCategories = resultIntent.getParcelableArrayListExtra("DATA_CATEGORIES");
            selectedRange = (Pair<DateTime, DateTime>) resultIntent.getSerializableExtra("DATA_RANGES_TIME");
            requestData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSignInClick(View view) {
        Intent intent = new Intent(activity, LoginMainActivity.class);
        startActivity(intent);
    }

    /**
     * The view shows when there are zero sessions or fewer. Its texts and the sign-in link depend
     * on UserSession.isLoggedIn.
     */
    private void updateNoDataView(int totalSessions) {
        noDataLayout.setVisibility(totalSessions <= 0 ? View.VISIBLE : View.GONE);
        if (UserSession.isLoggedIn()) {
            noDataLayout.setTitle(R.string.activity_history_no_data_title);
            noDataLayout.setMessage(R.string.activity_history_no_data_message);
            signInText.setVisibility(View.GONE);
        } else {
            noDataLayout.setTitle(R.string.guest_title_for_data);
            noDataLayout.setMessage(R.string.guest_message_for_data);
            signInText.setVisibility(View.VISIBLE);
        }
    }
}
