/*
 * initViews wires the toolbar, the refresh layout, the empty-state view and a FlexibleAdapter,
 * then starts the first load. Full reloads (the first load and pull-to-refresh) reset page to 1
 * and replace all rows. Scroll-triggered loads advance page, show a LoadMoreItem footer and append
 * rows. Every load goes through loadSessions and returns through onSessionsLoaded. That path uses
 * the loading flag, the request counters and the stored response to decide when the next page may
 * be requested.
 */
package com.dorlalia.app.ui.module.dorlalia.session;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.SessionListResponse;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.NoDataLayout;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.items2.KeyedItem;
import com.dorlalia.app.ui.module.dorlalia.items2.LoadMoreItem;
import com.dorlalia.app.ui.module.dorlalia.items2.SectionHeaderItem;
import com.dorlalia.app.ui.module.dorlalia.items2.SessionThumbnailItem;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of favorite sessions for ProductTypes.DEFAULT_TYPE_ID. It reloads on pull-to-refresh and
 * fetches the next page as the user scrolls.
 */
public class SessionListFragment extends BaseFragment implements BaseSectionItem.OnItemActionListener {

    /**
     * Created with no items in initViews; the scroll listener reads this field only when a scroll
     * happens.
     */
    private FlexibleAdapter adapter;

    private SectionHeaderItem headerItem;

    private NoDataLayout noDataLayout;

    private SwipeRefreshLayout refreshLayout;

    /**
     * True from a request until a response arrives; it blocks scroll-triggered page loads
     * meanwhile.
     */
    private boolean loading;

    /**
     * One-based page number sent with each request. Full reloads reset it to 1, and it is
     * incremented before each next-page load.
     */
    private int page = 1;

    /**
     * Last applied response; its meta.totalEntries tells the scroll listener whether more pages
     * exist.
     */
    private SessionListResponse response;

    /**
     * Count requests sent and responses received since the last applied response. Only the
     * response that makes the two counts equal is shown, and both then go back to 0.
     */
    private int pendingRequests, completedResponses;

    private List<KeyedItem> buildItems(SessionListResponse response) {
        // The header is built once from the TITLE argument and then reused; later calls only
        // update its total.
        if (headerItem == null) {
            headerItem = new SectionHeaderItem("session", getArguments().getString("TITLE"), 0, null);
            headerItem.setShowAction(false);
        }
        List<KeyedItem> items = new ArrayList<>();
        // A null response or null data yields an empty list. Otherwise each session becomes one
        // thumbnail row that reports its actions back to this fragment.
        if (response != null && response.data != null) {
            if (response.meta != null) {
                headerItem.setTotal(response.meta.totalEntries);
            }
            for (Session session : response.data) {
                items.add(new SessionThumbnailItem(session, null, this));
            }
        }
        return items;
    }

    private void setupPagination(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The next page is requested only when no load is running. The position value must
                // reach item count minus AppConfig.pageSize / 2 while the list scrolls down, or
                // equal it after a layout, and the server total must exceed item count minus one.
                // For example, with pageSize 10 and 21 items, it fires from 16 on, or at 16.
                if (!loading && layoutManager != null &&
                        ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), adapter.getItemCount() - AppConfig.pageSize / 2, dy) &&
                        (response != null && response.meta != null && response.meta.totalEntries > adapter.getItemCount() - 1)) {
                    // page is advanced before the request, so loadSessions(true) sends the next
                    // page without resetting it. The footer shows progress until onSessionsLoaded
                    // removes it.
                    page++;
                    adapter.addScrollableFooter(new LoadMoreItem());
                    loadSessions(true);
                }
            }
        });
    }

    @Override
    public void onItemAction(Object o, String parentId, int position) {
        // The position is not used; the action depends only on the object's type.
        handleItemAction(o, parentId);
    }

    private void handleItemAction(Object object, String tag) {
        // Sessions and studios open their own screens, and objects of any other type are ignored.
        if (object instanceof Session) {
            Session item = (Session) object;
            SessionHelper.openSession(activity, item);
        } else if (object instanceof Studio) {
            Studio studio = (Studio) object;
            StudioHelper.openStudio(activity, studio);
        }
    }

    private void loadSessions(boolean noLoadingIndicator) {
        loading = true;
        // Only full reloads show the refresh spinner, go back to page 1 and hide the empty-state
        // view; next-page loads keep the current page.
        if (!noLoadingIndicator) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            page = 1;
            noDataLayout.setVisibility(View.GONE);
        }

        pendingRequests++;
        ApiRequests.fetchAllFavoriteSessions(activity, ProductTypes.DEFAULT_TYPE_ID, page,
                AppConfig.pageSize, (response, message) ->
                        onSessionsLoaded(noLoadingIndicator, response, message));
    }

    private void onSessionsLoaded(boolean noLoadingIndicator, SessionListResponse response, String message) {
        // Every response stops the spinner and clears loading, including one that is then set
        // aside below.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        loading = false;
        completedResponses++;
        // Example: a refresh during a next-page load makes pendingRequests 2. The first response
        // to arrive only raises completedResponses to 1 and is dropped; the second is applied.
        if (completedResponses < pendingRequests) {
            // waiting for other response
            return;
        }

        pendingRequests = 0;
        completedResponses = 0;

        this.response = response;
        // A next-page response removes the footer and appends rows only when it has data, so an
        // empty page leaves the list as it was. A full reload replaces all rows, or clears them
        // when nothing came back.
        if (noLoadingIndicator) {
            adapter.removeAllScrollableFooters();
            if (response != null && ListUtils.isNotEmpty(response.data)) {
                if (response.meta != null) {
                    headerItem.setTotal(response.meta.totalEntries);
                }
                adapter.onLoadMoreComplete(buildItems(response));
            }
        } else if (response != null && ListUtils.isNotEmpty(response.data)) {
            adapter.updateDataSet(buildItems(response));
        } else {
            adapter.clear();
        }

        // Decided from the final row count after either path.
        noDataLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void onRefresh() {
        loadSessions(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_session_by_favorited;
    }

    @Override
    protected void initViews() {
        ViewUtils.setTranslucentStatusBar(activity.getWindow());

        View toolbarView = rootView.findViewById(R.id.toolbar);
        // The status bar is translucent, so its height is added to the toolbar's top padding to
        // keep the toolbar content below it.
        ViewUtils.setViewPadding(toolbarView, toolbarView.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbarView.getPaddingTop(),
                toolbarView.getPaddingEnd(), toolbarView.getPaddingBottom());

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        // Type id 2 selects the spa empty message, and any other type selects the session one.
        noDataLayout.setMessage(ProductTypes.DEFAULT_TYPE_ID == 2
                ? R.string.list_spa_empty_message : R.string.list_session_empty_message);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The listener is attached before the adapter is set, which works because it reads the
        // adapter field only when a scroll happens.
        setupPagination(recyclerView);

        adapter = new FlexibleAdapter<BaseSectionItem>(null);
        recyclerView.setAdapter(adapter);

        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        // First load, a full reload at page 1.
        loadSessions(false);
    }

    /**
     * buildItems and onToolbarReady both read the TITLE argument, so the fragment needs the
     * arguments this factory sets.
     */
    public static SessionListFragment newInstance(String title) {
        SessionListFragment fragment = new SessionListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(createBackListener());
        toolbarLayout.setTitle(getArguments().getString("TITLE"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
