/*
 * Lists the user's orders page by page, with pull-to-refresh and a load-more callback from
 * OrderListAdapter. loadOrders sends a page request and counts it in pendingRequests.
 * onOrdersLoaded compares that count with responseCount and acts only on the reply to the latest
 * request. There is no empty-state view, so an empty first page just leaves the adapter cleared.
 */
package com.dorlalia.app.ui.main.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.model.User;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements OrderListAdapter.OnLoadMoreListener {
    private OrderListAdapter orderAdapter;
    private SwipeRefreshLayout refreshLayout;

    private int pageNumber = 1;
    private int pendingRequests;
    private int responseCount;

    /**
     * Example: with two requests outstanding, pendingRequests is 2. The first reply makes
     * responseCount 1 and is dropped after removing its loading footer. The second makes it 2,
     * resets both counters to 0 and is applied. Errors are shown without stopping the rest of the
     * update.
     */
    private void onOrdersLoaded(boolean isLoadingMore, List<Order> items, String error) {
        // only the response to the last pending request is handled
        if (++responseCount < pendingRequests) {
            if (isLoadingMore) {
                orderAdapter.removeLoadingFooter();
            }
            return;
        }

        pendingRequests = responseCount = 0;

        if (!TextUtils.isEmpty(error)) {
            showError(error);
        }

        if (isLoadingMore) {
            orderAdapter.removeLoadingFooter();
        }

        int itemCount = ListUtils.sizeOf(items);

        if (itemCount > 0) {
            if (isLoadingMore) {
                orderAdapter.appendOrders(items);
            } else {
                orderAdapter.setOrders(items);
            }
        } else if (isLoadingMore) {
            // An empty next page steps pageNumber back, never below 1, so the following onLoadMore
            // requests that page again.
            pageNumber--;

            if (pageNumber <= 0) {
                pageNumber = 1;
            }
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadOrders(boolean isLoadingMore) {
        // The user is read on every load. With no user nothing is requested, and the refresh
        // indicator is not started.
        User currentUser = UserSession.getCurrentUser();

        if (currentUser != null) {
            if (!isLoadingMore) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }

                // A reload empties the adapter and restarts at page 1.
                orderAdapter.clearOrders();
                pageNumber = 1;
            }

            pendingRequests++;
            ApiRequests.fetchOrders(this, pageNumber, AppConfig.pageSize, (list, error) -> onOrdersLoaded(isLoadingMore, list, error));
        }
    }

    private void reloadOrders() {
        loadOrders(false);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_history;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);

        // keep the toolbar below the status bar
        ViewUtils.setViewPadding(toolbar,
                toolbar.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(),
                toolbar.getPaddingEnd(),
                toolbar.getPaddingBottom());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new OrderListAdapter(this, null, this);
        recyclerView.setAdapter(orderAdapter);

        refreshLayout.setOnRefreshListener(this::reloadOrders);

        loadOrders(false);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    public void onLoadMore() {
        orderAdapter.addOrder(null);
        pageNumber += 1;

        loadOrders(true);
    }
}
