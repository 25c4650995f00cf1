/*
 * Shows one session list, for the studio whose ID arrives in the launch intent, under a toolbar
 * with a filter action and a count badge. Unlike the tabbed module screen, its filters are plain
 * per-instance public fields. The launch intent seeds them, FilterSessionActivity edits them, and
 * onActivityResult reads them back, refreshes the ready list fragment and recounts the badge.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.module.dorlalia.session.FilterSessionActivity;
import com.dorlalia.app.util2.FragmentUtil;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.ViewUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class SessionOnlyActivity extends ThemedActivity {
    private FrameLayout rightContainer;
    private SessionListFragment listFragment;
    public List<Pair<DateTime, DateTime>> rangesTime;
    public List<Gender> genders;
    public List<District> districts;
    public Pair<DateTime, DateTime> rangeSeekBar;
    public List<ServiceType> categories;
    public List<Amenity> amenities;
    /**
     * Starts at the time this activity object is created; setDate replaces it.
     */
    public DateTime date = new DateTime();
    public String studioId;

    public void setDate(DateTime date) {
        this.date = date;
    }

    /**
     * Reads every extra before assigning any field, so a failure while reading keeps the old
     * filters, and missing extras become null. The refresh and the badge update sit inside the
     * same try, so their exceptions are printed rather than thrown.
     */
    public void readFilters(Intent data) {
        try {
            List<Pair<DateTime, DateTime>> rg = (List<Pair<DateTime, DateTime>>) data.getSerializableExtra("DATA_RANGES_TIME");
            Pair<DateTime, DateTime> rs = (Pair<DateTime, DateTime>) data.getSerializableExtra("DATA_RANGES_TIME_SEEK_BAR");
            List<District> ds = data.getParcelableArrayListExtra("DATA_DISTRICTS");
            List<ServiceType> cs = data.getParcelableArrayListExtra("DATA_CATEGORIES");
            List<Amenity> as = data.getParcelableArrayListExtra("DATA_AMENITY");
            List<Gender> gs = data.getParcelableArrayListExtra("DATA_GENDER");

            this.rangesTime = rg;
            this.rangeSeekBar = rs;
            this.districts = ds;
            this.categories = cs;
            this.amenities = as;
            this.genders = gs;

            if (listFragment != null && listFragment.ready) {
                listFragment.refreshData();
            }

            updateBadge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_with_fragment;
    }

    @Override
    protected void setupViews() {
        // setup status background color
        ViewUtils.setTranslucentStatusBar(getWindow());
        View toolbar = findViewById(R.id.toolbar);
        ViewUtils.setViewPadding(toolbar,
                toolbar.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + toolbar.getPaddingTop(),
                toolbar.getPaddingEnd(),
                toolbar.getPaddingBottom());
        listFragment = SessionListFragment.newInstance();
        studioId = getIntent().getStringExtra("ID");
        // Seeds the filters from the launch intent, using the same keys the filter screen returns,
        // then passes all launch extras, including ID, to the list fragment as its arguments.
        readFilters(getIntent());
        listFragment.setArguments(getIntent().getExtras());
        FragmentUtil.showFragment(getSupportFragmentManager(),
                listFragment, false, false);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
        toolbarLayout.setRightAction(R.drawable.ic_filter);
        toolbarLayout.setRightActionClickListener(view -> openFilterScreen(view));
        String name = getIntent().getStringExtra("TITLE");
        toolbarLayout.setTitle(StringUtils.format((CharSequence) name));

        // Badge container; it must be set before any badge update reads it.
        rightContainer = (FrameLayout)toolbarLayout.findViewById(R.id.fl_toolbar_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There is no request code check and no tab switch: any RESULT_OK reply with data replaces
        // the filters.
        if (data != null && resultCode == RESULT_OK) {
            readFilters(data);
        }
    }

    private void openFilterScreen(View view) {
        try {
            Intent intent = createFilterIntent();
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
            View badge = LayoutInflater.from(this)
                    .inflate(R.layout.badge_filter, rightContainer, true);
            TextView total = (TextView) badge.findViewById(R.id.notifications_badge);
            total.setText(String.valueOf(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBadge() {
        int size = countFilters();
        // Same three-way rule as the tabbed screen: update the text when a badge exists and the
        // count is positive, remove the badge at 0, and inflate one when none exists and the count
        // is positive.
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
            // Removes the container's last child, which is the badge that showBadge attached at
            // the end.
            rightContainer.removeViewAt(rightContainer.getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts one per item in each list, plus one for a seek-bar pair; for example, one range, a
     * seek-bar pair and two categories give 1 + 1 + 2 = 4 when the rest are empty.
     */
    private int countFilters() {
        int size = 0;
        size += ListUtils.size(rangesTime);
        if (rangeSeekBar != null) {
            size++;
        }
        size += ListUtils.size(districts);
        size += ListUtils.size(categories);
        size += ListUtils.size(amenities);
        size += ListUtils.size(genders);
        return size;
    }


    public Intent createFilterIntent() {
        // Reuses and changes the activity's own intent instead of building a new one. setClass
        // retargets it at the filter screen, so that screen also gets the launch extras such as ID
        // and TITLE, and later getIntent calls see the component and filter extras written here.
        Intent intent = getIntent();
        intent.setClass(this, FilterSessionActivity.class);
        // The ArrayList casts need each list to be an ArrayList or null; otherwise a
        // ClassCastException reaches openFilterScreen, which prints it and does not start the
        // screen.
        intent.putExtra("DATA_RANGES_TIME", (ArrayList) rangesTime);
        intent.putExtra("DATA_RANGES_TIME_SEEK_BAR", rangeSeekBar);
        intent.putParcelableArrayListExtra("DATA_DISTRICTS", (ArrayList) districts);
        intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList) categories);
        intent.putParcelableArrayListExtra("DATA_AMENITY", (ArrayList) amenities);
        intent.putParcelableArrayListExtra("DATA_GENDER", (ArrayList) genders);
        return intent;
    }
}
