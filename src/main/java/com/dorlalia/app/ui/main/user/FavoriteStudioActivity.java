/*
 * Lists the user's favourite studios page by page, with pull-to-refresh and load-more.
 * loadFavorites sends a page request and onFavoritesLoaded applies the reply. The two share
 * pageNumber and the pendingRequests/responseCount pair, so only the reply to the latest request
 * takes effect. A receiver registered in onCreate and removed in onDestroy reloads the list when a
 * broadcast names a studio already in it, and tapping a studio opens it through StudioHelper.
 */
package com.dorlalia.app.ui.main.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.model.User;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.module.dorlalia.studio.StudioListAdapter;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class FavoriteStudioActivity extends BaseActivity implements StudioListAdapter.ItemListener {
    private View emptyView;
    private StudioListAdapter studioAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Captured once when the activity object is created and not re-read on each load.
     */
    private User currentUser = UserSession.getCurrentUser();
    /**
     * Page to request next, starting at 1. A reload resets it to 1 and onLoadMore advances it.
     */
    private int pageNumber = 1;

    /**
     * pendingRequests counts requests sent since the last handled reply, and responseCount counts
     * replies received in that time.
     */
    private int pendingRequests;
    private int responseCount;

    /**
     * Example: a refresh is sent while a load-more is in flight, so pendingRequests is 2. The
     * first reply raises responseCount to 1, which is below 2, so it only removes its loading
     * item. The second reaches 2, both counters reset to 0, and its items are applied.
     */
    private void onFavoritesLoaded(boolean isLoadingMore, List<Studio> items, String error) {
        // only the response to the last pending request is handled
        if (++responseCount < pendingRequests) {
            if (isLoadingMore) {
                studioAdapter.removeLoadingItem();
            }
            return;
        }

        pendingRequests = responseCount = 0;

        // An error is shown but the update goes on, so the loading item, empty view and refresh
        // indicator are still handled.
        if (!TextUtils.isEmpty(error)) {
            showError(error);
        }

        if (isLoadingMore) {
            studioAdapter.removeLoadingItem();
        }

        int itemCount = ListUtils.sizeOf(items);

        if (itemCount > 0) {
            if (isLoadingMore) {
                studioAdapter.appendItems(items);
            } else {
                studioAdapter.setItems(items);
            }
        } else if (isLoadingMore) {
            // An empty load-more page steps pageNumber back, so the next onLoadMore asks for the
            // same page again. For example, an empty page 3 gives 2, and the next scroll requests
            // 3 again; it never drops below 1.
            pageNumber--;

            if (pageNumber <= 0) {
                pageNumber = 1;
            }
        }

        // Visibility follows the adapter's total count, not just the size of this reply.
        emptyView.setVisibility(studioAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadFavorites(boolean isLoadingMore) {
        // With no user, no request is sent and the empty view is shown.
        if (currentUser != null) {
            if (!isLoadingMore) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }

                emptyView.setVisibility(View.GONE);
                // A reload clears the adapter and restarts at page 1 before requesting.
                studioAdapter.clear();

                pageNumber = 1;
            }

            pendingRequests++;
            ApiRequests.fetchUserFavoriteStudios(this, pageNumber, AppConfig.pageSize, (list, error) -> onFavoritesLoaded(isLoadingMore, list, error));
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void reloadFavorites() {
        loadFavorites(false);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(Studio item) {
        StudioHelper.openStudio(this, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite_studio;
    }

    @Override
    protected void setupViews() {
        emptyView = findViewById(R.id.ln_favorite_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        studioAdapter = new StudioListAdapter(this, true, null, this);
        recyclerView.setAdapter(studioAdapter);

        refreshLayout.setOnRefreshListener(this::reloadFavorites);

        loadFavorites(false);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppBroadcastManager.sessionChangedStateAlt);

        AppBroadcastManager.getInstance(this).register(favoriteReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        AppBroadcastManager.getInstance(this).unregister(favoriteReceiver);
        super.onDestroy();
    }

    /**
     * Created with the activity instance, so it exists before onCreate registers it. The list
     * reloads only when the "MODEL" studio's id is found in the adapter's current items.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && AppBroadcastManager.sessionChangedStateAlt.equals(intent.getAction())) {
                    Studio favoriteStudio = intent.getParcelableExtra("MODEL");

                    if (favoriteStudio != null) {
                        int studioIndex = StudioHelper.indexOfStudio(favoriteStudio.studioId, studioAdapter.getItems());
                        if (studioIndex != -1) {
                            loadFavorites(false);   //reload favorite list
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared static default product type to 1 each time this screen resumes.
        ProductTypes.DEFAULT_TYPE_ID = 1;
    }

    @Override
    public void onLoadMore() {
        studioAdapter.addItem(null);
        pageNumber += 1;

        loadFavorites(true);
    }
}
