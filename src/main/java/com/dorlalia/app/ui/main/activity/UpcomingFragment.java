/*
 * Lists the signed-in user's upcoming reservations page by page, with pull to refresh, load more
 * and a filter by service and categories. refreshData sends each request, and onDataLoaded applies
 * the answers. The counters expectedResponses and receivedResponses let only the last of several
 * overlapping answers update the empty state, the filter bar and the spinner. The filter button
 * opens FilterServiceActivity, and its result returns through onActivityResult with request code
 * 1. A session-change broadcast reloads from page 1, and a signed-out user sees the guest empty
 * state with a sign-in link.
 */
package com.dorlalia.app.ui.main.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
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
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class UpcomingFragment extends ViewStubFragment implements SessionAdapter.SessionActionListener {

    private SwipeRefreshLayout refreshLayout;
    private NoDataLayout noDataLayout;
    private TextView signInText;

    private TextView filterResultText;
    private SessionAdapter adapter;
    private TextButtonCustom filterButton;


    /**
     * null means no filter; hasFilter looks only at this field, not at categories.
     */
    private Category filterType;
    /**
     * Sent with each request and shown in the filter label after the service title.
     */
    private List<ServiceType> categories;
    private View dividerView;

    private int expectedResponses;
    private int receivedResponses;
    /**
     * One-based. onLoadMore raises it before requesting, and onDataLoaded lowers it again when
     * that page comes back empty.
     */
    private int page = 1;

    /**
     * Any session-change broadcast reloads from page 1; exceptions from the refresh are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && AppBroadcastManager.sessionChangedState.equals(intent.getAction())) {
                    refreshData(false);
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Joins the first translation name of each category. For "Yoga" and "Pilates" the builder
     * holds ", Yoga, Pilates", and replacing the first character gives " : Yoga, Pilates".
     * Categories whose name cannot be read are skipped.
     */
    private String buildCategoryText(List<ServiceType> categories) {
        StringBuilder text = new StringBuilder();
        if (!ListUtils.isEmpty(categories)) {
            for (ServiceType category : categories) {
                try {
                    String name = category.categoryTranslations.get(0)
                            .name;
                    text
                            .append(", ")
                            .append(name);
                } catch (Exception e) {

                }
            }
        }
        if (!TextUtils.isEmpty(text.toString())) {
            text.replace(0, 1, " :");
        }
        return text.toString();
    }

    private void refreshData(boolean loadMore) {
        if (UserSession.getCurrentUser() != null) {
            // A fresh load clears the list and resets to page 1. Passing 1 to updateEmptyState
            // hides the no-data layout while loading, and the filter text shows its loading
            // message.
            if (!loadMore) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                updateEmptyState(1);
                adapter.clearSessions();

                this.page = 1;
                updateFilterViews(true, 0);

            }

            // Counted before the request is sent, so onDataLoaded updates the empty state only
            // after every overlapping request has answered.
            expectedResponses++;

            // Service index 0 is sent when there is no filter.
            ApiRequests.fetchUpcomingReservations(activity, page, AppConfig.pageSize, (filterType == null ? 0 : filterType.index), categories, (response, error) -> {
                onDataLoaded(loadMore, response, error);
            });
        } else {
            // Signed out: stops the spinner, shows the guest empty state and hides the filter
            // views once the count is taken as 0.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            updateEmptyState(0);
            updateFilterViews(false, 0);
        }
    }

    /**
     * With a filter, the button and divider stay visible and the result text shows either loading
     * or the record count. Without one, their visibility is left alone while fetching and
     * afterwards depends on total being above 0.
     */
    private void updateFilterViews(boolean isFetching, int total) {
        boolean hasFilter = hasFilter();
        filterResultText.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
        if (hasFilter) {
            filterButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (isFetching) {
                filterResultText.setText(R.string.has_filter_result_loading);
            } else {
                filterResultText.setText(Html.fromHtml(activity.getString(R.string.has_filter_result_records, total)));
            }
        } else {
            if (!isFetching) {
                filterButton.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
                dividerView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            }
        }

        String filterText = buildFilterLabel(hasFilter);
        // The label is written only when the button is visible and the text differs.
        if (filterButton.getVisibility() == View.VISIBLE && !filterText.equals(filterButton.getText().toString())) {
            filterButton.setText(filterText);
        }
    }

    /**
     * Every callback applies its own rows and errors. Only the callback that arrives last updates
     * the empty state, filter views and refreshing indicator.
     */
    private void onDataLoaded(boolean loadMore, BookingResponse response, String error) {
        receivedResponses++;

        // the last of the pending requests also updates the empty state and filter views
        boolean isLast = receivedResponses >= expectedResponses;
        if (isLast) {
            expectedResponses = 0;
            receivedResponses = 0;
        }

        if (!TextUtils.isEmpty(error)) {
            activity.showError(error);
        }

        if (loadMore) {
            adapter.finishLoading();
        }

        // A non-empty page is appended for load more and replaces the list otherwise.
        if (response != null && ListUtils.size(response.data) > 0) {
            List<Booking> bookings = response.data;

            if (loadMore) {
                adapter.appendSessions(bookings);
            } else {
                adapter.setSessions(bookings);
            }
        } else {
            // An empty load-more page undoes onLoadMore's increment, floored at 1. For example, if
            // page 3 is empty, page returns to 2 and the next load more asks for page 3 again.
            if (loadMore) {
                page--;


                if (page <= 0) {
                    page = 1;
                }
            }
        }

        if (!isLast) {
            return;
        }

        // totalEntries from the last answer drives both the empty state and the record count; a
        // missing meta counts as 0.
        if (response != null && response.meta != null) {

            updateEmptyState(response.meta.totalEntries);
            updateFilterViews(false, response.meta.totalEntries);
        } else {
            updateEmptyState(0);
            updateFilterViews(false, 0);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public static UpcomingFragment newInstance() {
        UpcomingFragment fragment = new UpcomingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Carries the current filter under the keys the filter screen returns, so it opens with the
     * current choice.
     */
    private Intent createFilterIntent() {
        Intent intent = new Intent(activity, FilterServiceActivity.class);
        intent.putExtra("DATA_TYPE_SERVICE", filterType);
        intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList) categories);
        return intent;
    }

    private boolean hasFilter() {
        return filterType != null;
    }

    private void onSwipeRefresh() {
        refreshData(false);
    }

    private String buildFilterLabel(boolean hasFilter) {
        if (hasFilter) {
            return filterType.title + buildCategoryText(categories);
        }
        return activity.getString(R.string.all);
    }

    /**
     * Replaces both filter values with the result and reloads from page 1; a failure here is only
     * printed.
     */
    private void applyFilterResult(Intent data) {
        try {
            this.filterType = (Category) data
                    .getParcelableExtra("DATA_TYPE_SERVICE");
            categories = data
                    .getParcelableArrayListExtra("DATA_CATEGORIES");

            refreshData(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSignInClick(View v) {
        startActivity(new Intent(activity, LoginMainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView(), so the receiver lives as long as the view.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppBroadcastManager.sessionChangedState);
        AppBroadcastManager.getInstance(activity).registerIfSignedIn(this, this.receiver, filter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by onClick for the filter screen.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            applyFilterResult(data);
        }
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


        // init recyclerview
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new SessionAdapter(activity, new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // First load as soon as the views exist.
        refreshData(false);
    }

    @Override
    public void onDestroyView() {
        AppBroadcastManager.getInstance(activity).unregister(receiver);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(Booking booking, int position) {
        SessionHelper.openSession(activity, booking.session);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tbc_filter) {
            startActivityForResult(createFilterIntent(), 1);
        }
    }

    @Override
    public void onLoadMore() {
        // Adds a null entry to the list before asking for the next page; onDataLoaded calls
        // adapter.finishLoading for every load-more answer.
        adapter.addSession(null);

        page++;
        refreshData(true);
    }


    private void updateEmptyState(int totalCount) {
        // A total of 0 or less shows the no-data layout. Its texts and the sign-in link depend on
        // whether a user is logged in.
        noDataLayout.setVisibility(totalCount <= 0 ? View.VISIBLE : View.GONE);
        if (UserSession.isLoggedIn()) {
            noDataLayout.setTitle(R.string.activity_coming_no_data_title);
            noDataLayout.setMessage(R.string.activity_coming_no_data_message);
            signInText.setVisibility(View.GONE);
        } else {
            noDataLayout.setTitle(R.string.guest_title_for_data);
            noDataLayout.setMessage(R.string.guest_message_for_data);
            signInText.setVisibility(View.VISIBLE);
        }
    }
}
