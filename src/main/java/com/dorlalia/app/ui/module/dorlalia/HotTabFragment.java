/*
 * Builds the home tab as one vertical list of five sections (banner, categories, nearby studios,
 * favourite sessions, suggestions) held in a FlexibleAdapter, and fills them from asynchronous API
 * calls. refreshData starts every request; each callback changes its own section object and then
 * calls adapter.updateItem, so all sections must exist in the adapter before refreshData runs,
 * which initFragmentViews ensures by building them first. The pull-to-refresh spinner is turned
 * off by the nearby and favourite callbacks and by the offline path, not by the banner or category
 * ones. Taps on section items come back through onItemAction, and a tap on the nearby header is
 * passed to the HotTabListener given to setListener.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.AppConfig;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.SessionListResponse;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.ViewStubFragment;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.items.BannerItem;
import com.dorlalia.app.ui.module.dorlalia.items.CategoryGridItem;
import com.dorlalia.app.ui.module.dorlalia.items.FavoritedSessionItem;
import com.dorlalia.app.ui.module.dorlalia.items.StudioGridItem;
import com.dorlalia.app.ui.module.dorlalia.items.SuggestedSessionItem;
import com.dorlalia.app.util2.FragmentUtil;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.LocationUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotTabFragment extends ViewStubFragment implements BaseSectionItem.OnItemActionListener {
    /**
     * The section items are kept as fields so each load callback can change the same instance the
     * adapter already holds and then ask the adapter to redraw it.
     */
    private FlexibleAdapter adapter;
    private BannerItem bannerSection;
    private CategoryGridItem subjectSection;
    private StudioGridItem nearbySection;
    private FavoritedSessionItem favouriteSection;
    private SuggestedSessionItem suggestSection;

    private SwipeRefreshLayout refreshLayout;
    private HotTabListener listener;

    /**
     * Caps for the subject, nearby and favourite sections: a longer list is cut to its first N
     * entries with subList, and a shorter list is kept whole.
     */
    private final int subjectLimit = 6;
    private final int nearbyLimit = 4;
    private final int favouriteLimit = 5;
    private final int bannerLimit = 5;
    private boolean firstLoad = true;

    public HotTabFragment() {
    }

    /**
     * Online, this asks for studios near the given point, passing longitude before latitude.
     * Offline, it shows the network error, stops the spinner and redraws the nearby section with
     * the location but a null studio list.
     */
    private void loadNearby(final Location currentLocation) {
        if (AppConfig.companion.isNetworkAvailable(activity)) {
            ApiRequests.fetchNearbyStudios(activity, ProductTypes.DEFAULT_TYPE_ID, currentLocation.getLongitude(), currentLocation.getLatitude(), (list, s) -> {
                onNearbyLoaded(currentLocation, list, s);
            });
        } else {
            activity.showErrorRes(R.string.error_network);
            refreshLayout.setRefreshing(false);
            nearbySection.setLocation(currentLocation, null);
            adapter.updateItem(nearbySection);
        }
    }

    /**
     * The spinner stops and location is marked granted on every answer, but only a non-empty list
     * reaches updateItem. A null or empty list leaves the section's shown studios unchanged.
     * Example: 10 studios give a subList of the first 4, and 3 studios are used as they are.
     */
    private void onNearbyLoaded(Location currentLocation, List<Studio> studios, String err) {
        refreshLayout.setRefreshing(false);
        nearbySection.setLocationGranted(true);

        if (ListUtils.isNotEmpty(studios)) {
            List<Studio> selection = studios.size() > nearbyLimit
                    ? studios.subList(0, nearbyLimit)
                    : studios;
            nearbySection.setLocation(currentLocation, selection);
            adapter.updateItem(nearbySection);
        }
    }

    /**
     * A null response or empty data passes null to setSessions, so the section gets no sessions.
     * Example: 8 sessions are cut to the first 5, and 3 are kept as they are. The suggestion
     * section is first shown here, after the favourites answer, whatever that answer holds.
     */
    private void onFavouriteLoaded(SessionListResponse response, String err) {
        refreshLayout.setRefreshing(false);
        favouriteSection.setShowSection(true);
        List<Session> selection = null;
        if (response != null && ListUtils.isNotEmpty(response.data)) {
            selection = response.data;
            if (response.data.size() > favouriteLimit) {
                selection = response.data.subList(0, favouriteLimit);
            }
        }
        favouriteSection.setSessions(selection);
        adapter.updateItem(favouriteSection);

        suggestSection.setShowSection(true);
        adapter.updateItem(suggestSection);
    }

    /**
     * Pushes a session-list fragment titled with the section title. The clicked view is not used.
     */
    private void openSessionList(String title, View view) {
        FragmentUtil.showFragmentWithAnimation(
                activity.getSupportFragmentManager(),
                com.dorlalia.app.ui.module.dorlalia.session.SessionListFragment.newInstance(title),
                true,
                false);
    }

    /**
     * Exactly 6 categories are all kept, because the cut happens only above the limit. The error
     * string is ignored, and a null or empty list leaves the section as it was.
     */
    private void onSubjectLoaded(List<ServiceType> categories, String err) {
        if (ListUtils.isNotEmpty(categories)) {
            List<ServiceType> selection = categories.size() > subjectLimit
                    ? categories.subList(0, subjectLimit)
                    : categories;
            subjectSection.setCategories(selection);
            adapter.updateItem(subjectSection);
        }
    }


    /**
     * Uses an empty argument Bundle, so the fragment carries no arguments.
     */
    public static HotTabFragment newInstance() {
        HotTabFragment fragment = new HotTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.showMapTab();
        }
    }

    /**
     * A non-null error shows a message and leaves the banner unchanged. Otherwise only the first
     * item of a non-empty list is shown.
     */
    private void onBannerLoaded(List<MediaItem> banners, String err) {
        if (err != null) {
            activity.showError(err);
        } else {
            if (ListUtils.isNotEmpty(banners)) {
                bannerSection.setArticle(banners.get(0));
                adapter.updateItem(bannerSection);
            }
        }
    }

    private static void onSuggestClicked(View view) {
    }


    /**
     * Runs when the nearby section header is clicked, as wired in initFragmentViews.
     */
    private void onNearbyClicked(View view) {
        notifyListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hot_tab_fragment;
    }

    @Override
    protected void setupFragmentViews(View view, Bundle savedInstanceState) {

    }

    /**
     * The listener may be null; notifyListener checks for it.
     */
    public void setListener(HotTabListener listener) {
        this.listener = listener;
    }

    /**
     * Sets up the refresh layout and the list, builds the five sections with no data yet, and then
     * starts the first load.
     */
    @Override
    protected void initFragmentViews(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Moves the spinner's start position down by the header corner-radius dimension, and keeps
        // the default end position.
        int offset = getResources().getDimensionPixelSize(R.dimen.corners_radius_header) + refreshLayout.getProgressViewStartOffset();
        refreshLayout.setProgressViewOffset(false, offset, refreshLayout.getProgressViewEndOffset());
        refreshLayout.setOnRefreshListener(this::refreshData);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        bannerSection = new BannerItem(null, this);
        // When DEFAULT_TYPE_ID is 2, the spa and service strings are used for the section titles;
        // any other value uses the studio and subject strings.
        String subjectTitle = getString(ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.interesting_service : R.string.interesting_subject);
        subjectSection = new CategoryGridItem(subjectTitle, null, this);

        String nearbyTitle = getString(ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.spa_near : R.string.studio_near);
        nearbySection = new StudioGridItem(nearbyTitle, null, this, this::onNearbyClicked);

        String favouriteTitle = getString(ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.from_your_spa_favourite : R.string.from_your_studio_favourite);
        // A click on the favourite section opens the session list under the same title that the
        // section shows.
        favouriteSection = new FavoritedSessionItem(favouriteTitle, getResources().getString(R.string.favorite_empty_title), null, this, clicked -> openSessionList(favouriteTitle, clicked));
        suggestSection = new SuggestedSessionItem(getResources().getString(R.string.suggest_for_you), getResources().getString(R.string.this_feature_is_being_developed), null, this, HotTabFragment::onSuggestClicked);

        // The order of insertion sets the order of the sections from top to bottom.
        List items = new ArrayList<>();
        items.add(bannerSection);
        items.add(subjectSection);
        items.add(nearbySection);
        items.add(favouriteSection);
        items.add(suggestSection);

        adapter = new FlexibleAdapter(items);
        recyclerView.setAdapter(adapter);
        // The first load runs only here, after the adapter holds every section that the callbacks
        // update.
        refreshData();
    }

    @Override
    public void onItemAction(Object data, String message, int position) {
        try {
            if (data instanceof MediaItem) {
                MediaItem item = (MediaItem) data;
                TermsLauncher.openArticle(activity, item);
            } else if (data instanceof ServiceType) {
                ServiceType type = (ServiceType) data;
                // A category tap opens SessionOnlyActivity with action flags, the category name as
                // title, and a one-element category list.
                Intent intent = new Intent(activity, SessionOnlyActivity.class);
                List<String> actions = new ArrayList<>();
                actions.add(SessionListFragment.SHOW_LIST_ONLY_ACTION);
                actions.add("ACTION_HIDE_CATEGORY");
                actions.add("ACTION_NO_CLEAR_CATEGORY");
                // The raw cast works because actions was built as an ArrayList.
                intent.putStringArrayListExtra("ACTIONS", (ArrayList) actions);
                intent.putExtra("TITLE", type.name);
                try {
                    List<ServiceType> categories = new ArrayList<>();
                    categories.add(type);
                    intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList) categories);
                } catch (Exception ex) {

                }
                activity.startActivity(intent);
            } else if (data instanceof Studio) {
                Studio studio = (Studio) data;
                StudioHelper.openStudio(activity, studio);
            } else if (data instanceof Session) {
                Session session = (Session) data;
                SessionHelper.openSession(activity, session);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Starts four independent requests whose answers may arrive in any order. Each one updates
     * only its own section.
     */
    public void refreshData() {
        firstLoad = false;
        refreshLayout.setRefreshing(true);
        ApiRequests.fetchBannerArticles(activity, ProductTypes.DEFAULT_TYPE_ID, (list, s) -> {
            onBannerLoaded(list, s);
        });
        ApiRequests.fetchRecommendedCategories(activity, ProductTypes.DEFAULT_TYPE_ID, (list, s) -> {
            onSubjectLoaded(list, s);
        });

        // The nearby request goes through the location lookup, so it starts only once a location
        // has been delivered.
        requestLocation();

        ApiRequests.fetchFavoriteSessions(activity, ProductTypes.DEFAULT_TYPE_ID, (list, s) -> {
            onFavouriteLoaded(list, s);
        });
    }

    /**
     * With location services off, the nearby section is first set to granted with no location or
     * studios. The location lookup runs in both cases.
     */
    public void requestLocation() {
        if (!LocationUtils.isLocationEnabled(activity)) {
            nearbySection.setLocationGranted(true);
            nearbySection.setLocation(null, null);
            adapter.updateItem(nearbySection);
        }
        // Each delivered location triggers loadNearby, which then makes the network check.
        LocationUtils.getCurrentLocation(activity, location -> loadNearby(location));
    }

    public interface HotTabListener {
        void showMapTab();
    }
}
