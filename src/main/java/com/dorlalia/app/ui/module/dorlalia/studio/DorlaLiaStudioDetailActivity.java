/*
 * Shows one studio's detail screen: a collapsing toolbar with an image slider, and a
 * FlexibleAdapter list of detail sections. The screen starts from a Studio passed under MODEL, or
 * from an id under ID, and first shows placeholder rows. It then fetches the full studio. Each
 * successful fetch re-themes the screen, rebuilds the slides and swaps in the full section list.
 * It also requests other studios of the same brand, which fill the last row. Pull-to-refresh
 * repeats the fetch, and the favorite button toggles the studio's favorited flag through
 * StudioHelper.
 */
package com.dorlalia.app.ui.module.dorlalia.studio;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.model.StudioMedia;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.comon.PhotoViewPagerActivity;
import com.dorlalia.app.ui.module.dorlalia.adapter.BrandStudioItem;
import com.dorlalia.app.ui.module.dorlalia.adapter.PlaceItem;
import com.dorlalia.app.ui.module.dorlalia.adapter.PrepareItem;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.AmenityItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.CategoryItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.GroupItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.NoteItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.RatingItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.ReservationItem;
import com.dorlalia.app.ui.module.dorlalia.sessiondetail.SessionTopItem;
import com.dorlalia.app.ui.slide.SlideViewCustom;
import com.dorlalia.app.util2.ColorUtil;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class DorlaLiaStudioDetailActivity extends ThemedActivity {

    private FlexibleAdapter adapter;

    /**
     * False until showStudio runs; buildAdapterItems uses it to choose placeholder rows or the
     * full sections.
     */
    private boolean hasFullContent;

    private Studio studio;

    private Animation slideAnimation;

    /**
     * The reservation item and the top item are created once and rebound to each new studio, so
     * the same instances survive every rebuild.
     */
    private ReservationItem detailItem;

    private SessionTopItem headerItem;

    private SlideViewCustom slideView;

    /**
     * Other studios of the same brand, minus this one; kept so a later rebuild can pass them to
     * the brand row.
     */
    private List<Studio> relatedStudios;

    private SwipeRefreshLayout swipeRefresh;

    private ImageView calendarButton;

    private ImageView shareButton;

    private ImageView favoriteButton;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // May be null when the screen was opened with only an ID extra; loadStudio then fetches by
        // that id.
        studio = intent.getParcelableExtra("MODEL");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_we_fit_session_detail;
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Called after every successful fetch. Setting hasFullContent makes the rebuild below produce
     * real sections instead of placeholders, and a brandId of 0 skips the brand fetch.
     */
    public void showStudio(Studio model) {
        studio = model;
        hasFullContent = true;
        refreshFavorite();

        // Refresh the item List with new Data
        adapter.updateDataSet(buildAdapterItems());

        // Fetch related items by brandId
        if (model != null && model.brandId != 0) {
            ApiRequests.fetchBrandStudios(this, String.valueOf(model.brandId), (studios, message) ->
                    onRelatedLoaded(model, studios, message));
        }
    }

    private List<BaseSectionItem> buildAdapterItems() {
        if (detailItem == null) {
            detailItem = new ReservationItem(this, studio);
        } else {
            detailItem.setStudio(studio);
        }
        if (headerItem == null) {
            headerItem = new SessionTopItem(this, studio);
        } else {
            headerItem.setModel(studio);
        }
        // The top item is always first and the brand row always last, so onRelatedLoaded can find
        // the brand row at the final index. Full content gives 10 rows: the top item, 8 sections
        // and the brand row. Placeholders give 7 rows: the top item, PrepareItem 1 to 5, then
        // PrepareItem 6.
        List<BaseSectionItem> items = new ArrayList<>();
        items.add(headerItem);

        BaseSectionItem brandHeader;
        if (hasFullContent && studio != null) {
            items.add(new RatingItem(this, studio));
            items.add(new GroupItem(this, studio));
            items.add(new CategoryItem(this, serviceTypeId, studio));
            items.add(new AmenityItem(this, studio));
            items.add(new NoteItem(this, serviceTypeId, studio, 1));
            items.add(new NoteItem(this, serviceTypeId, studio, 2));
            items.add(new NoteItem(this, serviceTypeId, studio, 3));
            items.add(new PlaceItem(this, serviceTypeId, studio));
            brandHeader = new BrandStudioItem(this, serviceTypeId, null, relatedStudios);
        } else {
            items.add(new PrepareItem(1, slideAnimation));
            items.add(new PrepareItem(2, slideAnimation));
            items.add(new PrepareItem(3, slideAnimation));
            items.add(new PrepareItem(4, slideAnimation));
            items.add(new PrepareItem(5, slideAnimation));
            brandHeader = new PrepareItem(6, slideAnimation);
        }
        items.add(brandHeader);

        // The second row, a RatingItem or the first placeholder, gets the reservation item as its
        // section header, which the adapter shows as sticky.
        items.get(1).setHeader(detailItem);
        return items;
    }

    private void onRelatedLoaded(Studio studio, List<Studio> relatedList, String message) {
        // The current studio is removed from its brand's list so it is not shown as related to
        // itself. Only the first match by studioId is removed, and the list passed in is changed
        // in place.
        if (!ListUtils.isEmpty(relatedList)) {
            for (int i = 0; i < ListUtils.size(relatedList); i++) {
                if (relatedList.get(i).studioId.equals(studio.studioId)) {
                    relatedList.remove(i);
                    break;
                }
            }
        }

        relatedStudios = relatedList;
        try {
            // Only a BrandStudioItem in the last row is updated. While placeholders are shown, the
            // list is just stored for the next rebuild, and any failure here is ignored.
            int brandHeaderIndex = adapter.getItemCount() - 1;
            IFlexible brandAdapterItem = adapter.getItem(brandHeaderIndex);
            if (brandAdapterItem instanceof BrandStudioItem) {
                BrandStudioItem headerItem = (BrandStudioItem) brandAdapterItem;
                headerItem.setStudios(relatedStudios);
                adapter.updateItem(brandHeaderIndex, headerItem, null);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    private void openPhotoViewer(List<String> images, View v) {
        Intent intent = new Intent(DorlaLiaStudioDetailActivity.this, PhotoViewPagerActivity.class);
        // The cast holds because updateSlides builds slideList as an ArrayList. The viewer opens
        // at the slide currently shown.
        intent.putStringArrayListExtra("MODEL_ARRAY_LIST", (ArrayList<String>) images);
        intent.putExtra("INDEX", slideView.getViewPager().getCurrentItem());
        startActivity(intent);
    }

    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        calendarButton = findViewById(R.id.iv_add_to_calendar);
        shareButton = findViewById(R.id.iv_share);
        favoriteButton = findViewById(R.id.iv_fav);
        findViewById(R.id.iv_fav).setOnClickListener(this::onFavoriteClick);

        // Hide the share and calendar buttons.
        findViewById(R.id.fl_share).setVisibility(View.GONE);
        findViewById(R.id.fl_add_to_calendar).setVisibility(View.GONE);

        // Sets the favorite icon from the intent model, if there is one, before the first fetch.
        refreshFavorite();
    }

    private void loadStudio() {
        // With a model already present, the fetch refreshes it and the title is set right away.
        // Otherwise the ID extra is used, and with neither nothing is loaded and the placeholders
        // stay.
        if (studio != null) {
            ApiRequests.fetchStudio(this, UserSession.getLoginIdentifier(), studio.studioId,
                    (model, message) -> onStudioRefreshed(model, message));
            updateTitle();
        } else {
            String studioId = getIntent().getStringExtra("ID");
            if (studioId != null) {
                ApiRequests.fetchStudio(this, UserSession.getLoginIdentifier(), studioId,
                        (model, message) -> onStudioLoaded(model, message));
            }
        }
    }

    private void onStudioLoaded(Studio studio, String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        // The spinner stops even when the fetch failed. A null studio leaves the screen as it was,
        // after any error toast.
        swipeRefresh.setRefreshing(false);
        if (studio != null) {
            this.studio = studio;
            // The theme is applied first so that serviceTypeId already holds the studio's type
            // when showStudio rebuilds the sections.
            applyTheme();
            updateSlides();
            showStudio(studio);
            updateFavoriteButton();
            updateTitle();
        }
    }

    private void applyTheme() {
        try {
            if (studio != null) {
                int type = StudioHelper.getStudioType(studio);
                // The theme is changed only when the studio's type differs from serviceTypeId or
                // from the global ProductTypes.DEFAULT_TYPE_ID. Both are updated so later screens use
                // the same type.
                if (serviceTypeId != type ||
                        ProductTypes.DEFAULT_TYPE_ID != type) {
                    ProductTypes.DEFAULT_TYPE_ID = type;
                    serviceTypeId = type;
                    // change your theme
                    setTheme(getThemeResId(serviceTypeId));

                    // Apply theme programmatically
                    CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar);
                    View topBackground = findViewById(R.id.view_gradient_top);
                    toolbarLayout.setContentScrimColor(ColorUtil.resolveThemeColor(this, R.attr.colorSessionDetailTopBackground));
                    topBackground.setBackgroundResource(R.drawable.session_appar_gradient_top_background);

                    adapter.updateItem(detailItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSlides() {
        try {
            if (studio != null) {
                /* View Pager */

                List fragmentList = new ArrayList<>();
                // Each gallery URL becomes one slide, and tapping it opens the full-screen viewer
                // with all gallery URLs.
                List<StudioMedia> images = studio.galleryItems;
                List<String> slideList = new ArrayList<>();

                if (!ListUtils.isEmpty(images)) {
                    for (StudioMedia image : images) {
                        SlideViewCustom.ImageSlideFragment imageSlideFragment = SlideViewCustom.ImageSlideFragment.newInstance(image.url);
                        imageSlideFragment.setClickListener(view -> openPhotoViewer(slideList, view));

                        slideList.add(image.url);
                        fragmentList.add(imageSlideFragment);
                    }
                }

                // With no gallery, imageLink alone gives one slide, and that slide has no tap
                // handler.
                if (fragmentList.isEmpty() && studio.imageLink != null) {
                    fragmentList.add(SlideViewCustom.ImageSlideFragment.newInstance(studio.imageLink));
                }

                // The slider is set up once, and later calls only swap its slides. The offscreen
                // limit equals the slide count so all slides stay loaded; for example, 4 images
                // give a limit of 4, and with no slides it falls back to 3.
                if (slideView == null) {
                    slideView = findViewById(R.id.slide_view_thumb);
                    slideView.setup(getSupportFragmentManager(), fragmentList, true);
                    slideView.setTabSpacing(0, 16);
                    slideView.setTabBackgroundRes(R.drawable.dot_tab_small_selector);
                    slideView.setOffscreenPageLimit(ListUtils.size(fragmentList) > 0 ? ListUtils.size(fragmentList) : 3);
                } else {
                    slideView.resetItems(fragmentList);
                    slideView.setOffscreenPageLimit(ListUtils.size(fragmentList) > 0 ? ListUtils.size(fragmentList) : 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTitle() {
        if (studio != null) {
            ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitle(studio.name);
        }
    }

    private void onStudioRefreshed(Studio studio, String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
        if (studio != null) {
            // Same steps as onStudioLoaded, except the title stays as loadStudio set it from the
            // model before the fetch.
            this.studio = studio;
            applyTheme();
            updateSlides();
            showStudio(studio);
            updateFavoriteButton();
        }
    }

    private void setFavorite(boolean favorite) {
        if (studio != null) {
            // Changes only the local model and the button state; a null studio leaves both
            // unchanged.
            studio.favorited = favorite;
            updateFavoriteButton();
        }
    }

    private void updateFavoriteButton() {
        if (studio != null) {
            favoriteButton.setActivated(studio.favorited);
        }
    }

    private void refreshFavorite() {
        updateFavoriteButton();
    }

    private void onFavoriteClick(View v) {
        toggleFavorite();
    }

    private void toggleFavorite() {
        // The helper receives the button and the current studio, and reports the new favorited
        // value to onFavoriteResult.
        StudioHelper.toggleFavorite(this, favoriteButton, studio,
                (favorited, message) -> onFavoriteResult(favorited, message));
    }

    private void onFavoriteResult(Boolean favorited, String errorMessage) {
        // The error message is not used; the reported value is applied as it is.
        setFavorite(favorited);
    }

    @Override
    protected void setupViews() {
        // translucent status bar
        ViewUtils.setTranslucentStatusBar(getWindow());

        // push the app bar below the status bar
        ViewUtils.setMargins(findViewById(R.id.toolbar_appbar), 0, ViewUtils.getStatusBarHeight(getResources()), 0, 0);

        swipeRefresh = findViewById(R.id.refresh_layout);
        swipeRefresh.setOnRefreshListener(this::loadStudio);

        // Setup the recycler view
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The intent model's status is set to an empty string before the first rows are built from
        // it.
        if (studio != null) {
            studio.status = "";
        }
        // Loaded before buildAdapterItems, since every placeholder row is given this animation.
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
        // On the first build hasFullContent is false, so the list starts with placeholder rows.
        adapter = new FlexibleAdapter<>(buildAdapterItems(), null);
        recyclerView.setAdapter(adapter);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        // Views are bound before loading, so favoriteButton exists before any fetch result updates
        // it.
        bindViews();
        loadStudio();
    }
}
