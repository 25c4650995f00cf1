/*
 * Shows the home feed as one list of sections: a banner first, an optional booking-notification
 * section second, then announcement, promotion, partner and blog sections. initViews creates the
 * adapter with only the banner and calls refresh, which starts both the home-feed load and the
 * user-feed load. onHomeLoaded replaces the whole item list through buildItems, while
 * onSectionLoaded and loadSection add or update the notification section in place. The isLoading
 * flag is shared by both callbacks to decide when the swipe indicator stops. Receivers registered
 * in onCreateView and removed in onDestroyView rebind the banner, reload the notification section,
 * or refresh everything when the network comes back.
 */
package com.dorlalia.app.ui.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model2.Booking;
import com.dorlalia.app.model.HomeFeed;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.ui.main.home2.AnnouncementSection;
import com.dorlalia.app.ui.main.home2.ArticleSection;
import com.dorlalia.app.ui.main.home2.HotNotificationSection;
import com.dorlalia.app.ui.main.home2.PartnerSection;
import com.dorlalia.app.ui.main.home2.PromotionSection;
import com.dorlalia.app.ui.main.home2.TopSection;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.AppConfig;

/**
 * Home screen showing the feed sections.
 */
public class HomeFragment extends BaseFragment implements TopSection.TopClickListener {
    private SwipeRefreshLayout refreshLayout;
    private FlexibleAdapter adapter;
    /**
     * Built once in buildItems and reused on every rebuild, so the same instance stays in the
     * adapter and the user-info receiver can rebind it with updateItem.
     */
    private TopSection bannerItem;
    /**
     * Null until the first user-feed result or logged-out load; after that it is kept, updated in
     * place, and re-added by buildItems right after the banner.
     */
    private HotNotificationSection articleSection;

    /**
     * True only while a home-feed request is in flight; refresh starts nothing while it is set,
     * and onSectionLoaded leaves the indicator running.
     */
    private boolean isLoading;

    /**
     * Passed to every article section so a tapped item in any of them ends in onClickItem.
     */
    OnArticleClickListener clickListener = item -> onClickItem(item);

    public HomeFragment() {
    }

    /**
     * Order is fixed: banner, then notification section if one exists, then each content group
     * that has something to show.
     */
    private List<BaseSectionItem> buildItems(HomeFeed homeFeed) {
        List<BaseSectionItem> items = new ArrayList<>();
        if (bannerItem == null) {
            bannerItem = new TopSection(activity, ProductTypes.getTypes(), this);
        }
        // A null feed, as passed by initViews, yields only the banner; the notification section is
        // left out even if it already exists.
        if (homeFeed == null) {
            items.add(bannerItem);
        } else {
            items.add(bannerItem);
            if (articleSection != null) {
                items.add(articleSection);
            }

            // A group is shown when it is non-null and has at least one article or one slide, so a
            // promotions group with no articles but two slides still gets a PromotionSection.
            if (homeFeed.announcements != null
                    && (ListUtils.isNotEmpty(homeFeed.announcements.articles)
                    || ListUtils.isNotEmpty(homeFeed.announcements.slides))) {
                items.add(new AnnouncementSection(activity, homeFeed.getAnnouncements(), clickListener));
            }

            if (homeFeed.promotions != null
                    && (ListUtils.isNotEmpty(homeFeed.promotions.articles)
                    || ListUtils.isNotEmpty(homeFeed.promotions.slides))) {
                items.add(new PromotionSection(activity, homeFeed.promotions, clickListener));
            }

            if (homeFeed.partnerArticles != null
                    && (ListUtils.isNotEmpty(homeFeed.partnerArticles.articles)
                    || ListUtils.isNotEmpty(homeFeed.partnerArticles.slides))) {
                items.add(new PartnerSection(activity, homeFeed.partnerArticles, clickListener));
            }

            if (homeFeed.blogArticles != null
                    && (ListUtils.isNotEmpty(homeFeed.blogArticles.articles)
                    || ListUtils.isNotEmpty(homeFeed.blogArticles.slides))) {
                items.add(new ArticleSection(activity, homeFeed.blogArticles, clickListener));
            }
        }
        return items;
    }

    private void onClickItem(MediaItem item) {
        TermsLauncher.openArticle(activity, item);
    }

    /**
     * Both the flag and the indicator are cleared on success and on failure; on failure a toast is
     * shown and the current list stays as it was.
     */
    private void onHomeLoaded(HomeFeed homeFeed, String errorMsg) {
        this.isLoading = false;
        refreshLayout.setRefreshing(false);
        if (errorMsg != null) {
            activity.showToast(errorMsg);
        } else {
            // The whole data set is replaced, but bannerItem and articleSection are the same
            // instances as before.
            adapter.updateDataSet(buildItems(homeFeed));
        }
    }

    /**
     * The outcome depends only on the contents of booking.
     */
    private void onSectionLoaded(Booking booking, String errorMsg) {
        // If the home feed is still loading, the indicator is left for onHomeLoaded to stop.
        if (!this.isLoading) {
            refreshLayout.setRefreshing(false);
        }
        // Bookings count as present when there is at least one upcoming or one reviewable
        // reservation.
        if (booking != null && booking.reservations != null
                && (ListUtils.isNotEmpty(booking.reservations.upcoming)
                || ListUtils.isNotEmpty(booking.reservations.reviewable))) {
            if (articleSection == null) {
                articleSection = new HotNotificationSection(activity, booking);
                // Placed at index 1, right under the banner, when more items follow; with only the
                // banner (count 1) it is appended, which also lands at index 1.
                if (adapter.getItemCount() > 1) {
                    adapter.addItem(1, articleSection);
                } else {
                    adapter.addItem(articleSection);
                }
            } else {
                articleSection.setNotifications(booking);
            }
        } else {
            // With no bookings and no section yet, nothing is added; an existing section is
            // updated with the empty or null booking.
            if (articleSection == null) {
                return;
            } else {
                articleSection.setNotifications(booking);
            }
        }
    }

    public static HomeFragment newInstance() {
        HomeFragment fm = new HomeFragment();
        Bundle args = new Bundle();
        fm.setArguments(args);
        return fm;
    }

    /**
     * Both loads are skipped while the home feed is loading, so repeated swipes or connectivity
     * broadcasts do not start overlapping requests.
     */
    private void refresh() {
        if (!this.isLoading) {
            loadHome();
            loadSection();
        }
    }

    private void loadHome() {
        // When offline, no request is made and the indicator and flag are reset at once.
        if (AppConfig.companion.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(true);
            this.isLoading = true;
            ApiRequests.fetchHomeFeed(activity, (homeFeed, errorMsg) -> onHomeLoaded(homeFeed, errorMsg));
        } else {
            refreshLayout.setRefreshing(false);
            this.isLoading = false;
        }
    }

    private void loadSection() {
        // Logged-out users get the notification section straight away with a null booking,
        // inserted at the same position onSectionLoaded uses.
        if (UserSession.isLoggedIn()) {
            ApiRequests.fetchUserFeed(activity, (bookings, errorMsg) -> onSectionLoaded(bookings, errorMsg));
        } else {
            if (articleSection == null) {
                articleSection = new HotNotificationSection(activity, null);
                if (adapter.getItemCount() > 1) {
                    adapter.addItem(1, articleSection);
                } else {
                    adapter.addItem(articleSection);
                }
            } else {
                articleSection.setNotifications((Booking) null);
            }
        }
    }

    /**
     * A user-info change only rebinds the banner; a session change reloads only the notification
     * section, not the home feed.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                if (AppBroadcastManager.userChangedInfo.equals(intent.getAction())) {
                    if (bannerItem != null) {
                        adapter.updateItem(bannerItem);
                    }
                } else if (AppBroadcastManager.sessionChangedState.equals(intent.getAction())) {
                    loadSection();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Refreshes only when a connectivity change arrives and the network is available at that
     * moment.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && AppConfig.companion.isNetworkAvailable(activity)) {
                refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registrations made here are undone in onDestroyView.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(AppBroadcastManager.userChangedInfo);
        actionFilter.addAction(AppBroadcastManager.sessionChangedState);
        AppBroadcastManager.getInstance(activity).registerIfSignedIn(this, actionReceiver, actionFilter);
        activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    protected void initViews() {
        RecyclerView rc = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rc.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts with just the banner; the first refresh fills the rest.
        adapter = new FlexibleAdapter<>(buildItems(null));
        rc.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Start the refresh indicator below the status bar
        int headerHeight = ViewUtils.getStatusBarHeight(
                activity.getResources()) + refreshLayout.getProgressViewStartOffset();
        // Only the start offset is moved by the status-bar height; the end offset keeps its
        // current value, and false turns off scaling of the indicator.
        refreshLayout.setProgressViewOffset(
                false,
                headerHeight,
                refreshLayout.getProgressViewEndOffset());
        refreshLayout.setOnRefreshListener(() -> refresh());
        // Called after refreshLayout is assigned, because loadHome uses it.
        refresh();
    }

    @Override
    public void onTopSectionBound(View view) {

        ViewUtils.applyStatusBarOffset(
                view,
                rootView.findViewById(R.id.view_status_bar_background),
                rootView.findViewById(R.id.refresh_layout),
                R.drawable.home_top_gradient_background);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onDestroyView() {
        // Both receivers are removed before super runs, matching the two registrations in
        // onCreateView.
        AppBroadcastManager.getInstance(activity).unregister(actionReceiver);
        activity.unregisterReceiver(connectivityReceiver);
        super.onDestroyView();
    }
}
