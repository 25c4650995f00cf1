/*
 * Runs a three-tab screen for browsing sessions of one service type and holds the filter state
 * that its list and map fragments share. Filters live in static fields split into two slots, one
 * for service type 2 and one for every other type, so they outlast this activity and are reached
 * only through the getters and setters, which pick the slot by serviceTypeId. The toolbar's filter
 * action sends the current slot to FilterSessionActivity. onActivityResult reads the returned
 * extras back, stores them, refreshes the ready fragments and recounts the toolbar badge. A bottom
 * sheet menu lists product types and blurs the screen while it shows. Broadcasts either close the
 * activity on sign-in or refresh the fragments.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.main.a.product.ProductAdapter;
import com.dorlalia.app.ui.module.dorlalia.search.SearchFragment;
import com.dorlalia.app.ui.module.dorlalia.session.FilterSessionActivity;
import com.dorlalia.app.util2.FragmentUtil;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.LocationUtils;
import com.dorlalia.app.util2.TabUtils;
import com.dorlalia.app.util2.ViewUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three tabs in a fixed order, 0 highlights, 1 list, 2 map. onBackPressed, onActivityResult
 * and showMapTab rely on these indices.
 */
public class DorlaLiaModuleActivity extends ThemedActivity implements HotTabFragment.HotTabListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HotTabFragment highlightsFragment;
    private SessionListFragment listFragment;
    private StudioMapFragment mapFragment;
    private BottomSheetDialog bottomSheet;
    private GridLayoutManager sheetLayoutManager;
    private ProductAdapter menuAdapter;
    private FrameLayout rightContainer;
    /**
     * With loggedInAtStart, lets the external receiver skip its first broadcast when the login
     * state has not changed since onCreate; it is cleared by that first broadcast.
     */
    private boolean firstResume = true;
    private boolean loggedInAtStart = false;

    // filters for every service type other than 2
    private static List<Pair<DateTime, DateTime>> rangesDefault;
    private static Pair<DateTime, DateTime> rangeSeekBarDefault;
    private static List<District> districtsDefault;
    private static List<ServiceType> categoriesDefault;
    private static List<Amenity> amenitiesDefault;
    private static List<Gender> gendersDefault;
    /**
     * Both date slots start at the time the class is loaded, not when an activity is created, and
     * keep whatever setDate stored across activity instances.
     */
    private static DateTime dateDefault = new DateTime();

    // filters for service type 2
    private static List<Pair<DateTime, DateTime>> rangesSecondary;
    private static Pair<DateTime, DateTime> rangeSeekBarSecondary;
    private static List<District> districtsSecondary;
    private static List<ServiceType> categoriesSecondary;

    private static List<Amenity> amenitiesSecondary;
    private static List<Gender> gendersSecondary;
    private static DateTime dateSecondary = new DateTime();

    /**
     * Used as the toolbar's right action; a tap opens the filter screen.
     */
    private View.OnClickListener filterClickListener = view -> openFilterScreen(view);


    public DorlaLiaModuleActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_we_fit_module;
    }

    @Override
    protected void setupViews() {
        // setup status background color
        ViewUtils.setTranslucentStatusBar(getWindow());
        // Pushes the toolbar content below the translucent status bar by adding the status bar
        // height to its top padding; for example, 16 px of padding plus a 24 px status bar gives
        // 40 px.
        View toolbar = findViewById(R.id.toolbar);
        ViewUtils.setViewPadding(toolbar,
                toolbar.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(),
                toolbar.getPaddingEnd(),
                toolbar.getPaddingBottom());

        setupTabs();

        View menuBtn = findViewById(R.id.button_home_menu);
        menuBtn.setOnClickListener(v -> onMenuClick(v));
        // Shows the count of filters already held in the static slots, which can be above 0 on a
        // fresh activity; rightContainer must be set by onToolbarReady before this runs.
        updateBadge();
    }

    /**
     * Builds the fragments, titles and icons as three parallel lists whose positions must line up,
     * since TabUtils receives them together; this order fixes the tab indices used elsewhere.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        List<Fragment> fragments = new ArrayList<>();
        // The activity listens to the highlights fragment so that fragment can switch to the map
        // tab through showMapTab.
        highlightsFragment = HotTabFragment.newInstance();
        highlightsFragment.setListener(this);
        listFragment = SessionListFragment.newInstance();
        mapFragment = StudioMapFragment.newInstance();
        fragments.add(highlightsFragment);
        fragments.add(listFragment);
        fragments.add(mapFragment);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.high_lights));
        titles.add(getString(R.string.list));
        titles.add(getString(R.string.maps));

        List<Drawable> icons = new ArrayList<>();
        icons.add(getResources().getDrawable(R.drawable.ic_star));
        icons.add(getResources().getDrawable(R.drawable.ic_menu));
        icons.add(getResources().getDrawable(R.drawable.ic_location));
        TabUtils.setupViewPagerTabs(this, viewPager, tabLayout, fragments, titles, icons);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // Only service types 1 and 2 get a product-specific search hint; any other type keeps the
        // layout's hint.
        if (serviceTypeId == 1) {
            toolbarLayout.searchEditText.setHint(getString(R.string.search_product_name, ProductTypes.ProductType.DORLALIA.getName()));
        } else if (serviceTypeId == 2) {
            toolbarLayout.searchEditText.setHint(getString(R.string.search_product_name, ProductTypes.ProductType.WEJOY.getName()));
        }
        toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
        toolbarLayout.setRightActionClickListener(filterClickListener);
        // The search field is made non-focusable with no cursor so a tap never starts typing; the
        // click listener opens SearchFragment instead.
        toolbarLayout.searchEditText.setFocusable(false);
        toolbarLayout.searchEditText.setCursorVisible(false);
        toolbarLayout.searchEditText.setOnClickListener(view -> openSearchFragment(view));

        // Container for the filter badge; every badge method reads it, so it must be set before
        // updateBadge runs.
        rightContainer = (FrameLayout) toolbarLayout.findViewById(R.id.fl_toolbar_right);
    }

    private void openSearchFragment(View view) {
        FragmentUtil.showFragment(getSupportFragmentManager(),
                new SearchFragment(), true, false);
    }

    private void onMenuClick(View view) {
        showBottomSheet();
    }

    /**
     * Builds the menu items afresh on each show, so the LOGIN entry follows the current user; any
     * exception is printed and the sheet is not shown.
     */
    private void showBottomSheet() {
        try {
            if (bottomSheet == null) {
                ensureBottomSheet();
            }

            // Copies the types into a new list so adding HOME and LOGIN never changes the list
            // that ProductTypes returns.
            List<ProductTypes.ProductType> items = new ArrayList<>(ProductTypes.getTypes());
            items.add(ProductTypes.ProductType.HOME);

            if (UserSession.getCurrentUser() == null) {
                items.add(ProductTypes.ProductType.LOGIN);
            }

            menuAdapter.setItems(items);
            // Caps the grid at four columns: three items give three columns, and seven items give
            // four columns over two rows.
            int spanCount = items.size() <= 4 ? items.size() : 4;
            sheetLayoutManager.setSpanCount(spanCount);
            bottomSheet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog, its close button and the menu grid once; later shows reuse them and
     * reset only the items and the span count.
     */
    private void ensureBottomSheet() {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(this, R.style.SheetDialog);
            bottomSheet.setContentView(R.layout.bottom_sheet_home_menu);
            bottomSheet.setOnShowListener(di -> onSheetShown(di));
            bottomSheet.setOnDismissListener(di -> onSheetDismissed(di));

            View closeBtn = bottomSheet.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener(v -> closeSheet(v));

            RecyclerView rc = (RecyclerView) bottomSheet.findViewById(R.id.rc_menu);
            // The initial span count is the number of product types; showBottomSheet overwrites it
            // before each show.
            sheetLayoutManager = new GridLayoutManager(this, ProductTypes.getTypes().size());
            rc.setLayoutManager(sheetLayoutManager);
            menuAdapter = new ProductAdapter(this, null, null);
            rc.setAdapter(menuAdapter);
        }
    }

    private void dismissBottomSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    private void onSheetShown(DialogInterface dialog) {
        blurBackground(true);
    }

    private void onSheetDismissed(DialogInterface dialog) {
        blurBackground(false);
    }

    /**
     * Uses the Blurry library to capture ctl_parent into iv_blur asynchronously. Unblurring
     * captures again at radius 0 and sampling 1 rather than clearing the image, and frl_blur
     * toggles the dim overlay.
     */
    private void blurBackground(boolean blurred) {
        if (blurred) {
            jp.wasabeef.blurry.Blurry.with(this).radius(10).sampling(4).async()
                    .capture(findViewById(R.id.ctl_parent))
                    .into((ImageView) findViewById(R.id.iv_blur));

            //apply dim
            findViewById(R.id.frl_blur).setVisibility(View.VISIBLE);
        } else {
            // remove blur
            jp.wasabeef.blurry.Blurry.with(this).radius(0).sampling(1).async()
                    .capture(findViewById(R.id.ctl_parent))
                    .into((ImageView) findViewById(R.id.iv_blur));

            //remove dim
            findViewById(R.id.frl_blur).setVisibility(View.GONE);
        }
    }

    private void closeSheet(View view) {
        dismissBottomSheet();
    }

    private void openFilterScreen(View view) {
        try {
            Intent intent = createFilterIntent();
            // Request code 2; the reply comes back through onActivityResult.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showBadge(int size) {
        try {
            // With attachToRoot true, inflate returns rightContainer itself, so the lookup below
            // finds the badge inside the container.
            View badge = LayoutInflater.from(this)
                    .inflate(R.layout.badge_filter, rightContainer, true);
            TextView total = (TextView) badge.findViewById(R.id.notifications_badge);
            total.setText(String.valueOf(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases: a badge with a count above 0 gets new text, a badge with a count of 0 is
     * removed, and a count above 0 with no badge inflates one; no badge and a count of 0 does
     * nothing.
     */
    private void updateBadge() {
        int size = countBadge();
        TextView view = (TextView) rightContainer.findViewById(R.id.notifications_badge);
        if (view != null) {
            if (size > 0) {
                view.setText(String.valueOf(size));
            } else {
                removeBadge();
            }
        } else if (size > 0) {
            showBadge(size);
        }
    }

    private void removeBadge() {
        try {
            // Removes whatever view is last in the container, which is the badge because showBadge
            // attaches it at the end; an empty container throws, and the exception is only
            // printed.
            rightContainer.removeViewAt(rightContainer.getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts each selected range, district, category, amenity and gender, plus one for a seek-bar
     * pair. Example: two ranges, a seek-bar pair, one district and three genders, with the other
     * lists empty, gives 2 + 1 + 1 + 3 = 7.
     */
    private int countBadge() {
        int size = 0;
        size += ListUtils.size(getRanges());
        if (getRangeSeekBar() != null) {
            size++;
        }
        size += ListUtils.size(getDistricts());
        size += ListUtils.size(getCategories());
        size += ListUtils.size(getAmenities());
        size += ListUtils.size(getGenders());
        return size;
    }

    @Override
    public void onBackPressed() {
        // Back from the list or map tab returns to highlights; only from highlights does it leave
        // the activity.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result with data and RESULT_OK is treated as
        // filter output.
        if (data != null && resultCode == RESULT_OK) {
            // Moves off highlights to the list tab so the filtered results are visible; the map
            // tab is left as it is.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1);
            }
            readFilters(data);
        }
    }

    /**
     * Closes this activity when a sign-in broadcast arrives; any other action is ignored and
     * exceptions are swallowed.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (AppBroadcastManager.signIn.equals(intent.getAction())) {
                        finish();
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(AppBroadcastManager.signIn);
        AppBroadcastManager.getInstance(this).register(finishReceiver, broadcastFilter);
        // UserSession.isLoggedIn is sampled once at creation for comparison in the first external
        // broadcast.
        loggedInAtStart = UserSession.isLoggedIn();
        setExternalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first broadcast is ignored when UserSession.isLoggedIn still matches its value at
                // creation. Every later broadcast refreshes each ready fragment whenever it
                // returns true.
                if (firstResume) {
                    firstResume = false;
                    if (UserSession.isLoggedIn() == loggedInAtStart) {
                        return;
                    }
                }
                // Only a logged-in state triggers refreshes, and only fragments whose ready flag
                // is set are touched.
                if (UserSession.isLoggedIn()) {
                    if (highlightsFragment != null && highlightsFragment.ready) {
                        highlightsFragment.refreshData();
                    }
                    if (listFragment != null && listFragment.ready) {
                        listFragment.refreshData();
                    }
                    if (mapFragment != null && mapFragment.ready) {
                        mapFragment.reloadData();
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Unregisters the sign-in receiver, matching the registration in onCreate.
        AppBroadcastManager.getInstance(this).unregister(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are not inspected. The current permission state alone
        // decides whether the ready map enables its location features and the ready highlights
        // fragment requests a location.
        if (LocationUtils.hasLocationPermission(this)) {
            if (mapFragment != null && mapFragment.ready) {
                mapFragment.enableMapFeatures();
            }
            if (highlightsFragment != null && highlightsFragment.ready) {
                highlightsFragment.requestLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared static default type from the launch extra, falling back to 1, on every
        // resume, so it matches this screen's extra each time the screen returns to the
        // foreground.
        ProductTypes.DEFAULT_TYPE_ID = getIntent().getIntExtra("SERVICE_TYPE_ID", 1);
    }

// -------------- filters -------------- //

    public List<Pair<DateTime, DateTime>> getRanges() {
        // Every getter and setter below chooses the slot the same way: service type 2 uses the
        // secondary fields and any other value uses the default ones. Because the fields are
        // static, values set here remain for the next activity that uses the same slot.
        if (serviceTypeId == 2) {
            return rangesSecondary;
        } else {
            return rangesDefault;
        }
    }
    public Pair<DateTime, DateTime> getRangeSeekBar() {
        if (serviceTypeId == 2) {
            return rangeSeekBarSecondary;
        } else {
            return rangeSeekBarDefault;
        }
    }
    public List<District> getDistricts() {
        if (serviceTypeId == 2) {
            return districtsSecondary;
        } else {
            return districtsDefault;
        }
    }
    public List<ServiceType> getCategories() {
        if (serviceTypeId == 2) {
            return categoriesSecondary;
        } else {
            return categoriesDefault;
        }
    }
    public List<Amenity> getAmenities() {
        if (serviceTypeId == 2) {
            return amenitiesSecondary;
        } else {
            return amenitiesDefault;
        }
    }
    public List<Gender> getGenders() {
        if (serviceTypeId == 2) {
            return gendersSecondary;
        } else {
            return gendersDefault;
        }
    }

    /**
     * Unlike the other filters, the date is neither counted in the badge nor sent to the filter
     * screen.
     */
    public DateTime getDate() {
        if (serviceTypeId == 2) {
            return dateSecondary;
        } else {
            return dateDefault;
        }
    }

    /**
     * A null argument clears that filter for the current slot; lists are stored as given, not
     * copied.
     */
    public void setRanges(List<Pair<DateTime, DateTime>> pairs) {
        if (serviceTypeId == 2) {
            rangesSecondary = pairs;
        } else {
            rangesDefault = pairs;
        }
    }
    public void setRangeSeekBar(Pair<DateTime, DateTime> pair) {
        if (serviceTypeId == 2) {
            rangeSeekBarSecondary = pair;
        } else {
            rangeSeekBarDefault = pair;
        }
    }
    public void setDistricts(List<District> pairs) {
        if (serviceTypeId == 2) {
            districtsSecondary = pairs;
        } else {
            districtsDefault = pairs;
        }
    }
    public void setCategories(List<ServiceType> list) {
        if (serviceTypeId == 2) {
            categoriesSecondary = list;
        } else {
            categoriesDefault = list;
        }
    }
    public void setAmenities(List<Amenity> list) {
        if (serviceTypeId == 2) {
            amenitiesSecondary = list;
        } else {
            amenitiesDefault = list;
        }
    }
    public void setGenders(List<Gender> list) {
        if (serviceTypeId == 2) {
            gendersSecondary = list;
        } else {
            gendersDefault = list;
        }
    }
    public void setDate(DateTime date) {
        if (serviceTypeId == 2) {
            dateSecondary = date;
        } else {
            dateDefault = date;
        }
    }

    @Override
    public void showMapTab() {
        // Index 2 is the map tab; the highlights fragment calls this through HotTabListener.
        viewPager.setCurrentItem(2);
    }


    /**
     * Both date handlers store into the slot for the current service type. This one pushes the
     * date to the map and onMapDateChanged pushes it to the list.
     */
    public void onListDateChanged(DateTime date) {
        setDate(date);
        if (mapFragment != null && mapFragment.ready) {
            mapFragment.setSelectedDate(getDate());
        }
    }

    public void onMapDateChanged(DateTime date) {
        setDate(date);
        if (listFragment != null && listFragment.ready) {
            listFragment.setSelectedDate(getDate());
        }
    }

    /**
     * Expects the same keys that createFilterIntent writes. The casts are unchecked; all six
     * extras are read before applyFilters runs, so a failure while reading is printed and leaves
     * every filter unchanged.
     */
    public void readFilters(Intent data) {
        try {
            applyFilters((List<Pair<DateTime, DateTime>>) data.getSerializableExtra("DATA_RANGES_TIME"),
                    (Pair<DateTime, DateTime>) data.getSerializableExtra("DATA_RANGES_TIME_SEEK_BAR"),
                    data.getParcelableArrayListExtra("DATA_DISTRICTS"),
                    data.getParcelableArrayListExtra("DATA_CATEGORIES"),
                    data.getParcelableArrayListExtra("DATA_AMENITY"),
                    data.getParcelableArrayListExtra("DATA_GENDER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyFilters(List<Pair<DateTime, DateTime>> rg, Pair<DateTime, DateTime> rs,
                              List<District> ds,
                              List<ServiceType> cs,
                              List<Amenity> as,
                              List<Gender> gs) {
        // Missing extras arrive as null and clear that filter. Values are stored before the
        // refreshes, so the badge count, and anything that reads the getters during a refresh,
        // sees the new values.
        setRanges(rg);
        setRangeSeekBar(rs);
        setDistricts(ds);
        setCategories(cs);
        setAmenities(as);
        setGenders(gs);

        // Only the list and the map are refreshed here, not the highlights fragment.
        if (listFragment != null && listFragment.ready) {
            listFragment.refreshData();
        }

        if (mapFragment != null && mapFragment.ready) {
            mapFragment.reloadData();
        }

        updateBadge();
    }

    public Intent createFilterIntent() {
        Intent intent = new Intent(this, FilterSessionActivity.class);
        // The ArrayList casts require each list to be an ArrayList or null. Any other List type
        // throws, which openFilterScreen catches, and the filter screen does not open.
        intent.putExtra("DATA_RANGES_TIME", (ArrayList) getRanges());
        intent.putExtra("DATA_RANGES_TIME_SEEK_BAR", getRangeSeekBar());
        intent.putParcelableArrayListExtra("DATA_DISTRICTS", (ArrayList) getDistricts());
        intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList) getCategories());
        intent.putParcelableArrayListExtra("DATA_AMENITY", (ArrayList) getAmenities());
        intent.putParcelableArrayListExtra("DATA_GENDER", (ArrayList) getGenders());
        return intent;
    }
}
