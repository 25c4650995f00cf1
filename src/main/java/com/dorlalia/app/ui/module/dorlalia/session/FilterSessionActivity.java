/*
 * Shows a filter screen with five collapsible sections: time, place, category, amenity and gender.
 * Each is a two-column grid of checkable items, and the user's picks go back to the caller as a
 * result Intent. Earlier picks arrive as Intent extras and seed each adapter. Districts,
 * categories and amenities load from caches through callbacks, are sorted by the normalized name
 * of their first translation, and are passed to their adapters. The pendingLoads map tracks which
 * sections still wait for data; checkAllLoaded expands the visible sections and hides the progress
 * dialog only once none wait.
 */
package com.dorlalia.app.ui.module.dorlalia.session;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.helper.AmenityCache;
import com.dorlalia.app.helper.DistrictCache;
import com.dorlalia.app.helper.ServiceCache;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.comon.adapter.CategoryAdapter;
import com.dorlalia.app.ui.comon.adapter.CheckBoxAdapter;
import com.dorlalia.app.ui.comon.adapter.CheckableItemAdapter;
import com.dorlalia.app.ui.comon.adapter.CheckableResAdapter;
import com.dorlalia.app.ui.comon.adapter.CheckablePairAdapter;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.custom.RangeSeekBar;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Acts as the listener for all five adapters, but only the time-pair callback does anything; the
 * other check callbacks are empty.
 */
public class FilterSessionActivity extends ThemedActivity implements CheckBoxAdapter.OnItemCheckedListener, CategoryAdapter.OnCategoryCheckedListener, CheckableItemAdapter.ItemCheckedListener, CheckableResAdapter.ResCheckedListener, CheckablePairAdapter.PairCheckedListener {

    /**
     * These tab keys name a section both in toggleSection and as keys of pendingLoads.
     */
    private final int TAB_TIME = 0;
    private final int TAB_PLACE = 1;
    private final int TAB_CATEGORY = 2;
    private final int TAB_UTILITY = 3;
    private final int TAB_GENDER = 4;
    /**
     * Both defaults take the current date and replace only hour and minute. They bound the seek
     * bar (300 to 1320 minutes) and are the state that clearing restores.
     */
    private final DateTime defaultStartTime = new DateTime().withHourOfDay(5).withMinuteOfHour(0);
    private final DateTime defaultEndTime = new DateTime().withHourOfDay(22).withMinuteOfHour(0);
    /**
     * The seek bar step is in minutes, so the thumbs move in 10-minute steps such as 300, 310 and
     * 320.
     */
    private final int seekBarStep = 10;
    /**
     * Length in milliseconds of the expand-icon rotation in toggleSection.
     */
    private final int animationDuration = 300;

    private RangeSeekBar timeSeekBar;
    private TextView timeDetailView;

    private CheckablePairAdapter timeAdapter;
    private CheckableItemAdapter districtAdapter;
    private CategoryAdapter categoryAdapter;
    private CheckBoxAdapter amenityAdapter;
    private CheckableResAdapter genderAdapter;

    /**
     * Action flags sent by the caller. This may be null; every read checks for null first, so with
     * no list all sections stay visible and clearing also clears categories.
     */
    private List<String> actions;

    /**
     * When non-null, onCategoriesLoaded keeps only loaded categories whose id also appears in this
     * list.
     */
    private List<ServiceType> allowedCategories;

    /**
     * Maps each tab key to whether that section still waits for data. If a load reports an error,
     * its entry stays true, so checkAllLoaded never gets past its loop.
     */
    private HashMap<Integer, Boolean> pendingLoads = new HashMap<>();

    /**
     * These flags are set only in handleIntent. The init methods hide the matching headers when a
     * flag is false, and toggleSection ignores those tabs.
     */
    private boolean categoryVisible = true;
    private boolean genderVisible = true;
    private boolean placeVisible = true;
    private boolean amenityVisible = true;

    /**
     * Gender visibility depends only on the inherited serviceTypeId being 2; no action can turn it
     * on or off. The other three flags only ever go from true to false.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        actions = intent.getStringArrayListExtra("ACTIONS");

        genderVisible = serviceTypeId == 2;

        if (actions != null) {
            if (actions.contains("ACTION_HIDE_CATEGORY"))
                categoryVisible = false;

            if (actions.contains("ACTION_HIDE_PLACE"))
                placeVisible = false;

            if (actions.contains("ACTION_HIDE_AMENITY"))
                amenityVisible = false;
        }

        allowedCategories = intent.getParcelableArrayListExtra("LIST_CATEGORY_ABLE_SHOW");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_session;
    }

    /**
     * The progress dialog shown here is hidden either by checkAllLoaded or by a load callback that
     * gets an error. initTimeSection runs first and marks place, category and amenity as pending.
     * So when a later init method starts its load and the callback returns at once, the other
     * flags are already set and checkAllLoaded still waits for them.
     */
    @Override
    protected void setupViews() {
        showProgressDialog();

        initTimeSection();
        initPlaceSection();
        initCategorySection();
        initAmenitySection();
        initGenderSection();

        applyActionBarStyle();

        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_filter_result).setOnClickListener(this);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Clear, submit and the five section headers all go through this handler.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_clear: {
                // ACTION_NO_CLEAR_CATEGORY keeps the category picks when the user clears.
                if (actions == null || !actions.contains("ACTION_NO_CLEAR_CATEGORY"))
                    categoryAdapter.setCheckedItems((List<ServiceType>) null);

                districtAdapter.setCheckedItems((List<District>) null);
                timeAdapter.setCheckedItems((List<Pair<DateTime, DateTime>>) null);
                // Moves the seek bar back to 05:00 - 22:00 and rewrites its label through
                // applyRange.
                applyRange(new Pair<>(defaultStartTime, defaultEndTime));
                amenityAdapter.setCheckedItems((List<Amenity>) null);
                genderAdapter.setCheckedItems((List<Gender>) null);
            }
            break;

            case R.id.tv_filter_result: {
                submitFilter();
            }
            break;

            case R.id.ctl_filter_header_time: {
                toggleSection(TAB_TIME);
            }
            break;

            case R.id.ctl_filter_header_place: {
                toggleSection(TAB_PLACE);
            }
            break;

            case R.id.ctl_filter_header_category: {
                toggleSection(TAB_CATEGORY);
            }
            break;

            case R.id.ctl_filter_header_amenity: {
                toggleSection(TAB_UTILITY);
            }
            break;

            case R.id.ctl_filter_header_gender: {
                toggleSection(TAB_GENDER);
            }
            break;
        }
    }

    /**
     * Builds the time section from fixed preset ranges plus the range seek bar. It also sets the
     * pendingLoads entries that the other sections later clear.
     */
    private void initTimeSection() {
        findViewById(R.id.ctl_filter_header_time).setOnClickListener(this);

        timeSeekBar = (RangeSeekBar) findViewById(R.id.seek_bar_time);
        timeDetailView = (TextView) findViewById(R.id.tv_set_up_time_detail);
        // The seek bar works on a single int built as hour * 60 + minute; showTimeRange and
        // submitFilter split it back with / 60 and % 60.
        timeSeekBar.setRangeValues(defaultStartTime.getHourOfDay() * 60 + defaultStartTime.getMinuteOfHour(),
                defaultEndTime.getHourOfDay() * 60 + defaultEndTime.getMinuteOfHour(), seekBarStep);

        timeSeekBar.setNotifyWhileDragging(true);

        // The caller may send back the seek-bar range from an earlier submit; when absent, the
        // full default range is used.
        Pair<DateTime, DateTime> oldedtTime = (Pair<DateTime, DateTime>) getIntent().getSerializableExtra("DATA_RANGES_TIME_SEEK_BAR");
        if (oldedtTime == null) // Set default time
            oldedtTime = new Pair<>(defaultStartTime, defaultEndTime);

        // While dragging, the label updates on every change because notify-while-dragging is on.
        timeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar bar, Number min, Number max) {
                showTimeRange(min.intValue(), max.intValue());
            }
        });

        applyRange(oldedtTime);

        RecyclerView rcTime = (RecyclerView) findViewById(R.id.rc_time);
        int margin_small = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        rcTime.addItemDecoration(new SpacingItemDecoration(2, margin_small, false));
        rcTime.setLayoutManager(new GridLayoutManager(this, 2));

        // The presets are built in place and never loaded, so the time flag is false again before
        // checkAllLoaded runs.
        pendingLoads.put(TAB_TIME, true);

        // These four presets cover 05:00 to 22:00 in slots that meet at 10:00, 14:30 and 17:00,
        // but they are added out of time order.
        List<Pair<DateTime, DateTime>> timesTest = new ArrayList<>();

        timesTest.add(new Pair<>(new DateTime().withHourOfDay(5).withMinuteOfHour(0),
                new DateTime().withHourOfDay(10).withMinuteOfHour(0)
        ));

        timesTest.add(new Pair<>(
                new DateTime().withHourOfDay(14).withMinuteOfHour(30),
                new DateTime().withHourOfDay(17).withMinuteOfHour(0))
        );

        timesTest.add(new Pair<>(new DateTime().withHourOfDay(10).withMinuteOfHour(0),
                new DateTime().withHourOfDay(14).withMinuteOfHour(30)
        ));

        timesTest.add(new Pair<>(
                new DateTime().withHourOfDay(17).withMinuteOfHour(0),
                new DateTime().withHourOfDay(22).withMinuteOfHour(0))
        );

        // Presets checked in an earlier submit come back through DATA_RANGES_TIME and start out
        // checked.
        timeAdapter = new CheckablePairAdapter(this, timesTest,
                (ArrayList<Pair<DateTime, DateTime>>) getIntent().getSerializableExtra("DATA_RANGES_TIME"), this);
        rcTime.setAdapter(timeAdapter);

        // The time section is toggled at once because it is the only section with no data to wait
        // for.
        toggleSection(TAB_TIME);

        pendingLoads.put(TAB_TIME, false);
        pendingLoads.put(TAB_PLACE, true);
        pendingLoads.put(TAB_CATEGORY, true);
        pendingLoads.put(TAB_UTILITY, true);
        // Gender is marked not pending because its items come from Gender.VALUES rather than a
        // load.
        pendingLoads.put(TAB_GENDER, false);

        // Place, category and amenity are still marked pending at this point, so this call returns
        // without toggling anything.
        checkAllLoaded();
    }

    /**
     * Turns each end of the pair into minutes since midnight, so 14:30 becomes 14 * 60 + 30 = 870.
     * Any exception, such as a null end, is printed and the seek bar is left as it was.
     */
    private void applyRange(Pair<DateTime, DateTime> time) {
        try {
            int min = time.first.getHourOfDay() * 60 + time.first.getMinuteOfHour();
            int max = time.second.getHourOfDay() * 60 + time.second.getMinuteOfHour();
            timeSeekBar.setSelectedMinValue(min);
            timeSeekBar.setSelectedMaxValue(max);
            showTimeRange(min, max);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The adapter starts with no items and only the earlier checked districts; its items arrive
     * later in onDistrictsLoaded.
     */
    private void initPlaceSection() {
        findViewById(R.id.ctl_filter_header_place).setOnClickListener(this);

        RecyclerView rcPlace = (RecyclerView) findViewById(R.id.rc_place);
        int margin_small = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        rcPlace.addItemDecoration(new SpacingItemDecoration(2, margin_small, false));
        rcPlace.setLayoutManager(new GridLayoutManager(this, 2));

        districtAdapter = new CheckableItemAdapter(this, null,
                getIntent().getParcelableArrayListExtra("DATA_DISTRICTS"), this);
        rcPlace.setAdapter(districtAdapter);

        loadDistricts();

        // Only the header is hidden here; the place container is never toggled, because
        // toggleSection skips the place tab when placeVisible is false.
        findViewById(R.id.ctl_filter_header_place).setVisibility(!placeVisible ? View.GONE : View.VISIBLE);
    }

    private void initCategorySection() {
        findViewById(R.id.ctl_filter_header_category).setOnClickListener(this);

        RecyclerView rcCategory = (RecyclerView) findViewById(R.id.rc_category);
        int margin_small = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        rcCategory.addItemDecoration(new SpacingItemDecoration(2, margin_small, false));
        rcCategory.setLayoutManager(new GridLayoutManager(this, 2));

        categoryAdapter = new CategoryAdapter(this, null,
                getIntent().getParcelableArrayListExtra("DATA_CATEGORIES"), this);
        rcCategory.setAdapter(categoryAdapter);

        // When serviceTypeId is 2, the category header shows the service string instead.
        if (serviceTypeId == 2) {
            TextView tvHeader = (TextView) findViewById(R.id.tv_header_category);
            tvHeader.setText(R.string.service);
        }

        loadCategories();

        findViewById(R.id.ctl_filter_header_category).setVisibility(!categoryVisible ? View.GONE : View.VISIBLE);
    }

    private void initAmenitySection() {
        findViewById(R.id.ctl_filter_header_amenity).setOnClickListener(this);

        RecyclerView rcAmenity = (RecyclerView) findViewById(R.id.rc_amenity);
        int margin_small = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        rcAmenity.addItemDecoration(new SpacingItemDecoration(2, margin_small, false));
        rcAmenity.setLayoutManager(new GridLayoutManager(this, 2));

        amenityAdapter = new CheckBoxAdapter(this, null,
                getIntent().getParcelableArrayListExtra("DATA_AMENITY"), this);
        rcAmenity.setAdapter(amenityAdapter);

        loadAmenities();

        findViewById(R.id.ctl_filter_header_amenity).setVisibility(!amenityVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The gender items are fixed to Gender.VALUES, and this section starts no load.
     */
    private void initGenderSection() {
        findViewById(R.id.ctl_filter_header_gender).setOnClickListener(this);

        RecyclerView rcGender = (RecyclerView) findViewById(R.id.rc_gender);
        int margin_small = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        rcGender.addItemDecoration(new SpacingItemDecoration(2, margin_small, false));
        rcGender.setLayoutManager(new GridLayoutManager(this, 2));

        genderAdapter = new CheckableResAdapter(this, Gender.VALUES,
                getIntent().getParcelableArrayListExtra("DATA_GENDER"), this);
        rcGender.setAdapter(genderAdapter);

        findViewById(R.id.ctl_filter_header_gender).setVisibility(!genderVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The cache hands either the districts or an error string to onDistrictsLoaded.
     */
    private void loadDistricts() {
        DistrictCache.load(this, (districts, error) -> onDistrictsLoaded(districts, error));
    }

    private void loadCategories() {
        ServiceCache.load(serviceTypeId, (categories, error) -> onCategoriesLoaded(categories, error));
    }

    private void loadAmenities() {
        AmenityCache.load(serviceTypeId, (amenities, error) -> onAmenitiesLoaded(amenities, error));
    }

    /**
     * Returns while any entry is still true. After that it toggles each visible section once,
     * gender included, which expands any section that was collapsed.
     */
    private void checkAllLoaded() {
        for (Map.Entry<Integer, Boolean> entry : pendingLoads.entrySet()) {
            if (entry.getValue()) // Still loading
                return;
        }

        if (placeVisible)
            toggleSection(TAB_PLACE); // Show after loaded

        if (categoryVisible)
            toggleSection(TAB_CATEGORY); // Show after loaded

        if (amenityVisible)
            toggleSection(TAB_UTILITY); // Show after loaded

        if (genderVisible)
            toggleSection(TAB_GENDER); // Show after loaded

        hideProgress();
    }

    /**
     * When serviceTypeId is 2, the bottom action bar gets a white background and the clear label
     * uses the highlight color selector.
     */
    private void applyActionBarStyle() {
        if (serviceTypeId == 2) {
            findViewById(R.id.ctl_action_bottom).setBackgroundColor(Color.WHITE);
            TextView tvClear = (TextView) findViewById(R.id.tv_clear);
            tvClear.setTextColor(ContextCompat.getColorStateList(this, R.color.text_high_light_color_selector));
        }
    }

    /**
     * Reads every adapter's checked items and returns them with RESULT_OK, then closes the screen.
     */
    private void submitFilter() {
        List<Pair<DateTime, DateTime>> times = timeAdapter.getCheckedItems();
        List<District> districts = districtAdapter.getCheckedItems();
        List<ServiceType> categories = categoryAdapter.getCheckedItems();
        List<Amenity> amenities = amenityAdapter.getCheckedItems();
        List<Gender> genders = genderAdapter.getCheckedItems();

        Pair<DateTime, DateTime> time = null;
        // The seek bar counts only when no preset is checked. For example, thumbs at 330 and 1200
        // give 330 / 60 = 5, 330 % 60 = 30 for 05:30, and 20:00 for the end.
        if (ListUtils.count(times) <= 0) {
            DateTime min = new DateTime().withHourOfDay(timeSeekBar.getSelectedMinValue().intValue() / 60).withMinuteOfHour(timeSeekBar.getSelectedMinValue().intValue() % 60);
            DateTime max = new DateTime().withHourOfDay(timeSeekBar.getSelectedMaxValue().intValue() / 60).withMinuteOfHour(timeSeekBar.getSelectedMaxValue().intValue() % 60);

            time = new Pair<>(min, max);

            // The defaults are compared through hour and minute rather than equals, so any new
            // instance holding the same values counts as the default.
            if (min.getHourOfDay() == defaultStartTime.getHourOfDay() && min.getMinuteOfHour() == defaultStartTime.getMinuteOfHour()
                    && max.getHourOfDay() == defaultEndTime.getHourOfDay() && max.getMinuteOfHour() == defaultEndTime.getMinuteOfHour())
                time = null;
        }

        // A null seek-bar pair tells the caller that no custom range applies, either because
        // presets were chosen or because the default range was left unchanged.
        Intent data = new Intent();
        data.putExtra("DATA_RANGES_TIME", (ArrayList<Pair<DateTime, DateTime>>) times);
        data.putExtra("DATA_RANGES_TIME_SEEK_BAR", time);
        data.putParcelableArrayListExtra("DATA_DISTRICTS", (ArrayList<District>) districts);
        data.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList<ServiceType>) categories);
        data.putParcelableArrayListExtra("DATA_AMENITY", (ArrayList<Amenity>) amenities);
        data.putParcelableArrayListExtra("DATA_GENDER", (ArrayList<Gender>) genders);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Flips the section between shown and gone and turns its arrow icon to match.
     */
    private void toggleSection(int tab) {
        View target = null;
        View expandIcon = null;

        switch (tab) {
            case TAB_TIME: {
                target = findViewById(R.id.view_container_time);
                expandIcon = findViewById(R.id.iv_expand_time);
            }
            break;

            case TAB_PLACE: {
                if (placeVisible) {
                    target = findViewById(R.id.view_container_place);
                    expandIcon = findViewById(R.id.iv_expand_place);
                }
            }
            break;

            case TAB_CATEGORY: {
                if (categoryVisible) {
                    target = findViewById(R.id.view_container_category);
                    expandIcon = findViewById(R.id.iv_expand_category);
                }
            }
            break;

            case TAB_UTILITY: {
                if (amenityVisible) {
                    target = findViewById(R.id.view_container_amenity);
                    expandIcon = findViewById(R.id.iv_expand_utility);
                }
            }
            break;

            case TAB_GENDER: {
                if (genderVisible) {
                    target = findViewById(R.id.view_container_gender);
                    expandIcon = findViewById(R.id.iv_expand_gender);
                }
            }
            break;
        }

        // target stays null for a hidden section or an unknown tab, so the call does nothing.
        if (target == null || expandIcon == null)
            return;

        // Collapsing turns the icon from 180 back to 0 degrees, and expanding turns it from 0 to
        // 180. setFillAfter keeps the icon at its final angle after the animation ends.
        if (target.getVisibility() == View.VISIBLE) { // Is expanding
            RotateAnimation rotate = new RotateAnimation(180, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(animationDuration);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            expandIcon.startAnimation(rotate);

            target.setVisibility(View.GONE);
        } else {
            RotateAnimation rotate = new RotateAnimation(0, 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(animationDuration);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            expandIcon.startAnimation(rotate);

            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the normalized first-translation names, ignoring case. Any exception, such as an
     * empty translation list or a null name, returns 0, so that pair sorts as equal.
     */
    private static int compareDistricts(District lhs, District rhs) {
        try {
            String str1 = StringUtils.normalize(lhs.translations.get(0).name);
            String str2 = StringUtils.normalize(rhs.translations.get(0).name);
            return str1.compareToIgnoreCase(str2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Works the same way but reads categoryTranslations; a failure also gives 0.
     */
    private static int compareCategories(ServiceType lhs, ServiceType rhs) {
        try {
            String str1 = StringUtils.normalize(lhs.categoryTranslations.get(0).name);
            String str2 = StringUtils.normalize(rhs.categoryTranslations.get(0).name);
            return str1.compareToIgnoreCase(str2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Works the same way for amenity translations.
     */
    private static int compareAmenities(Amenity lhs, Amenity rhs) {
        try {
            String str1 = StringUtils.normalize(lhs.translations.get(0).name);
            String str2 = StringUtils.normalize(rhs.translations.get(0).name);
            return str1.compareToIgnoreCase(str2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits minutes since midnight into hours and minutes with zero padding; 870 and 1020 give
     * "14:30 - 17:00".
     */
    private void showTimeRange(int min, int max) {
        int startHour = min / 60;
        int startMin = min % 60;

        int endHour = max / 60;
        int endMin = max % 60;

        String time = String.format("%02d", startHour) + ":" + String.format("%02d", startMin) + " - " + String.format("%02d", endHour) + ":" + String.format("%02d", endMin);
        timeDetailView.setText(time);
    }

    /**
     * On an error, the progress dialog is hidden and the error shown, but the place flag stays
     * pending. A null response is not sorted but still goes to the adapter, and then the flag is
     * cleared.
     */
    private void onDistrictsLoaded(List<District> response, String error) {
        try {
            if (error != null) {
                hideProgress();
                showError(error);
                return;
            }

            if (response != null)
                Collections.sort(response, (lhs, rhs) -> compareDistricts(lhs, rhs));

            districtAdapter.setItems(response);
            pendingLoads.put(TAB_PLACE, false);
            checkAllLoaded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the district and amenity callbacks, this one has no try/catch around its work.
     */
    private void onCategoriesLoaded(List<ServiceType> response, String error) {
        if (error != null) {
            hideProgress();
            showError(error);
            return;
        }

        List<ServiceType> overallCategories = response;

        // The result follows allowedCategories. For a response A, B, C and an allowed list C, A,
        // it keeps C and A and then sorts them by name. Allowed ids missing from the response are
        // dropped, and an id listed twice adds its category twice. An empty allowed list gives an
        // empty result.
        if (allowedCategories != null) {
            // Categories are keyed by id; if the response repeats an id, the later entry replaces
            // the earlier one.
            HashMap<String, ServiceType> hash = new HashMap<>();

            if (overallCategories != null) {
                for (ServiceType temp : overallCategories)
                    hash.put(temp.id, temp);
            }

            overallCategories = new ArrayList<>();

            for (ServiceType temp : allowedCategories) {
                if (hash.containsKey(temp.id))
                    overallCategories.add(hash.get(temp.id));
            }

            Collections.sort(overallCategories, (lhs, rhs) -> compareCategories(lhs, rhs));
        } else {
            if (overallCategories != null)
                Collections.sort(overallCategories, (lhs, rhs) -> compareCategories(lhs, rhs));
        }

        categoryAdapter.setItems(overallCategories);
        pendingLoads.put(TAB_CATEGORY, false);
        checkAllLoaded();
    }

    /**
     * Follows the same error, sort and flag steps as onDistrictsLoaded, for the amenity section.
     */
    private void onAmenitiesLoaded(List<Amenity> response, String error) {
        try {
            if (error != null) {
                hideProgress();
                showError(error);
                return;
            }

            if (response != null)
                Collections.sort(response, (lhs, rhs) -> compareAmenities(lhs, rhs));

            amenityAdapter.setItems(response);
            pendingLoads.put(TAB_UTILITY, false);
            checkAllLoaded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Override
     */

    @Override
    public void onItemCheckedChanged(ServiceType service, int position, boolean isChecked) {
    }

    /**
     * These check callbacks do nothing; submitFilter reads the selections straight from the
     * adapters.
     */
    @Override
    public void onItemCheckedChanged(Amenity amenity, int position, boolean isChecked) {
    }

    @Override
    public void onItemChecked(District item, int position, boolean isChecked) {
    }

    @Override
    public void onItemChecked(Gender item, int position, boolean isChecked) {
    }

    /**
     * The seek bar is disabled while any preset is checked, since submitFilter then ignores its
     * range.
     */
    @Override
    public void onItemChecked(Pair<DateTime, DateTime> item, int position, boolean isChecked) {
        timeSeekBar.setEnabled(ListUtils.count(timeAdapter.getCheckedItems()) <= 0);
    }


}
