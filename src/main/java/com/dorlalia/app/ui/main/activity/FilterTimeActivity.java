/*
 * Lets the user choose a service, its categories and a time range, and hands them back to the
 * calling screen as result extras. handleIntent reads the current choice from the incoming intent,
 * and setupViews builds the service and time list dialogs and asks ServiceCache for the services.
 * setupViews also picks the starting time preset from the length of the passed range. The preset
 * list, the two date pickers and the clear button all write the shared selectedRange, and the
 * service dialog writes selectedService. submitResult checks the range and returns everything
 * under the same three keys that handleIntent reads.
 */
package com.dorlalia.app.ui.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import org.joda.time.DateTime;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ServiceCache;
import com.dorlalia.app.model2.Category;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.CategoryAdapter;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.DialogHelper;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FilterTimeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextButtonCustom fromButton;
    private TextButtonCustom toButton;
    /**
     * Positions 0 to 3 match the cases in applyTimePreset: all, 7 days, 30 days and custom.
     */
    private List<String> timeLabels;
    /**
     * onServiceSelected maps position 0 to "no service", and updateDetailViews shows the title at
     * index 0 when nothing is selected, so the entry at index 0 stands for all services.
     */
    private List<Category> services = new ArrayList<>();
    private Category selectedService;
    /**
     * first is the start and second the end of the range; null means no time limit, which is
     * preset 0.
     */
    private Pair<DateTime, DateTime> selectedRange;
    private TextAdapter serviceAdapter;
    private AlertDialog serviceDialog;
    private TextButtonCustom serviceButton;
    private TextAdapter timeAdapter;
    private AlertDialog timeDialog;
    private TextButtonCustom timeButton;
    private CategoryAdapter categoryAdapter;

    /**
     * Keeps list order, so a position in the service dialog is also an index into services; a null
     * list gives an empty list.
     */
    private List<String> toServiceNames(List<Category> serviceList) {
        List<String> serviceNames = new ArrayList<>();
        if (serviceList != null) {
            for (Category service : serviceList) {
                serviceNames.add(service.title);
            }
        }
        return serviceNames;
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Wired to the "to" button's picker. It sets the range's second end and the "to" label. The
     * picker month is zero-based and is turned into the one-based month of DateTime. A missing
     * range is created first, with both ends from the no-argument constructor.
     */
    private void onEndDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        DateTime dateTime = new DateTime();
        // Moves the time to the last millisecond of the day (23:59:59.999), so the chosen end day
        // is included in the range.
        dateTime = dateTime.withDate(year, month + 1, dayOfMonth).millisOfDay().withMaximumValue();
        toButton.setText(dateTime.toString(DatePatterns.DAY_MONTH, LanguageHelper.getLocale()));
        if (selectedRange == null) {
            // Both ends start at the current time; the end not yet picked keeps that value until
            // its own picker is used.
            selectedRange = new Pair<>(new DateTime(), new DateTime());
        }
        selectedRange.second = dateTime;
    }

    /**
     * Callback for ServiceCache.getServices. On error the placeholder list from setupViews stays
     * in place; on success the dialog names are replaced and the grid shows the categories of the
     * selected service, or of the first entry when none is selected.
     */
    private void onServicesLoaded(List<Category> serviceList, String errorMessage) {
        if (errorMessage != null) {
            hideProgress();
            showError(errorMessage);
            return;
        }
        services = serviceList;
        serviceAdapter.setItems(toServiceNames(services));
        if(ListUtils.isNotEmpty(services)) {
            categoryAdapter.setItems((selectedService == null ? services.get(0) : selectedService).items);
        }
    }

    /**
     * Returns defaultValue when there is no range or both ends are null. A range with one end
     * missing, or with first.isAfter(second) true, shows a warning and returns false.
     */
    private boolean isRangeValid(Pair<DateTime, DateTime> selectedRange, boolean defaultValue) {
        if(selectedRange == null || (selectedRange.first == null && selectedRange.second == null)) {
            return defaultValue;
        }
        int warningMessageId ;
        if(selectedRange.first == null) {
            warningMessageId = R.string.start_time_empty_message;
        } else if(selectedRange.second == null) {
            warningMessageId = R.string.end_time_empty_message;
        } else if(selectedRange.first.isAfter(selectedRange.second)) {
            warningMessageId = R.string.range_time_invalid_message;
        }else {
            return true;
        }
        showWarning(warningMessageId);
        return false;
    }

    private void onStartDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        DateTime dateTime = new DateTime();
        // Starts at midnight, so with onEndDateSet's end of day, picking the same date in both
        // pickers covers that whole day.
        dateTime = dateTime.withDate(year, month + 1, dayOfMonth).withTimeAtStartOfDay();
        fromButton.setText(dateTime.toString(DatePatterns.DAY_MONTH, LanguageHelper.getLocale()));
        if (selectedRange == null) {
            selectedRange = new Pair<>(new DateTime(), new DateTime());
        }
        selectedRange.first = dateTime;
    }

    /**
     * resetCategories clears the checked categories. It is true after a service change or a clear,
     * and false in setupViews so that the categories passed by the caller stay checked.
     */
    private void updateDetailViews(boolean resetCategories) {
        if(selectedService == null) {
            findViewById(R.id.tv_detail).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Needs services to be non-empty; setupViews puts in a one-entry placeholder before
            // the first call.
            serviceButton.setText(services.get(0).title);
            categoryAdapter.setItems((List) null);
        } else {
            findViewById(R.id.tv_detail).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            serviceButton.setText(selectedService.title);
            categoryAdapter.setItems(selectedService.items);
        }
        if(resetCategories) {
            categoryAdapter.setCheckedItems((List) null);
        }
    }

    /**
     * Index 0 clears the range, 1 and 2 set it to the last 7 or 30 days ending now, and any other
     * index keeps the range and shows the custom date row. For example, with now at the 10th
     * 14:00, index 1 gives the 3rd 14:00 to the 10th 14:00.
     */
    private void applyTimePreset(int selectedTimeIndex) {
        timeButton.setText(timeLabels.get(selectedTimeIndex));
        boolean isCustomDateRange = false;
        boolean isAll = false;
        DateTime now = new DateTime();
        DateTime fromTime = null;
        switch (selectedTimeIndex) {
            case 0:
                isAll = true;
                break;
            case 1:
                fromTime = now.plusDays(-7);
                break;
            case 2:
                fromTime = now.plusDays(-30);
                break;
            default:
                isCustomDateRange = true;
                break;
        }
        if(isCustomDateRange) {
            findViewById(R.id.ctl_filter_time_detail).setVisibility(View.VISIBLE);
            // When the custom preset comes from the time dialog, onTimeSelected has already
            // cleared the range, so the date buttons start blank.
            if(selectedRange == null) {
                fromButton.setText(null);
                toButton.setText(null);
            } else {
                fromButton.setText(selectedRange.first.toString(DatePatterns.DAY_MONTH, LanguageHelper.getLocale()));
                toButton.setText(selectedRange.second.toString(DatePatterns.DAY_MONTH, LanguageHelper.getLocale()));
            }
        } else {
            findViewById(R.id.ctl_filter_time_detail).setVisibility(View.GONE);
            if (isAll) {
                selectedRange = null;
            } else {
                selectedRange = new Pair<>(fromTime, now);
            }
        }
    }

    /**
     * Clearing the range first makes the custom preset start empty, and the date pickers then open
     * at today.
     */
    private void onTimeSelected(int selectedTimeIndex) {
        timeDialog.dismiss();
        selectedRange = null;
        applyTimePreset(selectedTimeIndex);
    }

    private void onServiceSelected(int selectedServiceIndex) {
        serviceDialog.dismiss();
        // Position 0 is the "all" entry and means no service filter.
        selectedService = selectedServiceIndex == 0 ? null : services.get(selectedServiceIndex);
        updateDetailViews(true);
    }

    /**
     * An invalid range shows a warning and keeps the screen open; a missing range passes because
     * the default is true.
     */
    private void submitResult() {
        if(!isRangeValid(selectedRange, true)){
            return;
        }
        // A range can only get here with one end null if both are null, because isRangeValid
        // rejects a single missing end; such a range is sent as null, meaning no time limit.
        if(selectedRange != null && (selectedRange.first == null || selectedRange.second == null)) {
            selectedRange = null;
        }
        List<ServiceType> serviceTypes = categoryAdapter.getCheckedItems();
        Intent result = new Intent();
        result.putExtra("DATA_TYPE_SERVICE", selectedService);
        result.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList)serviceTypes);
        result.putExtra("DATA_RANGES_TIME", selectedRange);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Reads the same keys that submitResult writes, so reopening the screen restores the
        // previous choice.
        selectedService = (Category) getIntent().getParcelableExtra("DATA_TYPE_SERVICE");
        selectedRange = (Pair<DateTime, DateTime>) getIntent().getSerializableExtra("DATA_RANGES_TIME");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_time;
    }

    @Override
    protected void setupViews() {
        serviceButton = (TextButtonCustom) findViewById(R.id.twi_filter_service);
        serviceButton.setOnClickListener(this);
        timeButton = (TextButtonCustom) findViewById(R.id.tbc_filter_time);
        timeButton.setOnClickListener(this);
        // One-entry placeholder for "all" until onServicesLoaded replaces the list.
        services = Arrays.asList(new Category(0, getResources().getString(R.string.service_all), null));
        serviceAdapter = new TextAdapter(this, toServiceNames(services), (position -> onServiceSelected(position)));
        serviceDialog = DialogHelper.createListDialog(this, serviceAdapter, null, new LinearLayoutManager(this), null);
        timeLabels = Arrays.asList(getString(R.string.time_all_past), getString(R.string.time_7_day_past),
                getString(R.string.time_30_day_past), getString(R.string.time_choose));
        timeAdapter = new TextAdapter(this, timeLabels, (position -> onTimeSelected(position)));
        timeDialog = DialogHelper.createListDialog(this, timeAdapter, null, new LinearLayoutManager(this), null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        int spacingBetweenOptions = getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        // Two-column category grid with the same spacing between options.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, spacingBetweenOptions, false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ArrayList<ServiceType> selectedCategories = getIntent().getParcelableArrayListExtra("DATA_CATEGORIES");
        // The categories passed by the caller become the initially checked items; the adapter must
        // exist before the ServiceCache callback uses it.
        categoryAdapter = new CategoryAdapter(this, null, selectedCategories, null);
        ServiceCache.getServices((serviceList, errorMessage) -> {
            onServicesLoaded(serviceList, errorMessage);
        });
        recyclerView.setAdapter(categoryAdapter);
        fromButton = (TextButtonCustom) findViewById(R.id.tbc_filter_time_select_from);
        fromButton.setOnClickListener(this);
        toButton = (TextButtonCustom) findViewById(R.id.tbc_filter_time_select_to);
        toButton.setOnClickListener(this);
        // False keeps the checked categories that came with the intent.
        updateDetailViews(false);
        // Select the preset that matches the length of the passed range
        if (selectedRange == null) {
            applyTimePreset(0);
        } else {
            try {
                // A range of exactly 7 or 30 days maps back to its preset, and any other length
                // maps to custom. If the conversion throws, for example on a null end, the screen
                // falls back to all. A 7-day range restored here is rebuilt by applyTimePreset to
                // end at the current time.
                long differentDays = TimeUtils.convertTime(selectedRange.first.getMillis(), selectedRange.second.getMillis(), TimeUnit.DAYS);
                if (differentDays == 7) {
                    applyTimePreset(1);
                } else if (differentDays == 30) {
                    applyTimePreset(2);
                } else {
                    applyTimePreset(3);
                }
            } catch (Exception e) {
                applyTimePreset(0);
            }
        }
        findViewById(R.id.tv_filter_result).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // Back leaves without setting a result.
        this.toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tbc_filter_time:
                // Both list dialogs open positioned below the button that was tapped.
                DialogHelper.positionDialogBelow(this, timeDialog, view);
                break;
            case R.id.twi_filter_service:
                DialogHelper.positionDialogBelow(this, serviceDialog, view);
                break;
            // The "from" picker reports through onStartDateSet, which writes the range's first end.
            case R.id.tbc_filter_time_select_from:
                DateTime dateTime ;
                // The picker opens at today when there is no range, otherwise at the stored start
                // date.
                if( selectedRange == null ) {
                    dateTime = new DateTime();
                } else {
                    dateTime = selectedRange.first;
                }
                new DatePickerDialog(this, (DatePicker picker, int year, int monthOfYear, int dayOfMonth) -> {
                    onStartDateSet(picker, year, monthOfYear, dayOfMonth);
                }, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth()).show();
                break;
            // The "to" picker reports through onEndDateSet, which writes the range's second end.
            case R.id.tbc_filter_time_select_to:
                DateTime dateTimeEnd ;
                if( selectedRange == null ) {
                    dateTimeEnd = new DateTime();
                } else {
                    dateTimeEnd = selectedRange.second;
                }
                new DatePickerDialog(this, (DatePicker picker, int year, int monthOfYear, int dayOfMonth) -> {
                    onEndDateSet(picker, year, monthOfYear, dayOfMonth);
                }, dateTimeEnd.getYear(), dateTimeEnd.getMonthOfYear() - 1, dateTimeEnd.getDayOfMonth()).show();
                break;
            case R.id.tv_filter_result:
                submitResult();
                break;
            case R.id.tv_clear:
                // Clear resets service, categories and range to "all" but stays on screen; the
                // user still has to submit.
                selectedService = null;
                selectedRange = null;
                updateDetailViews(true);
                applyTimePreset(0);
                break;
        }
    }
}
