/*
 * Shows a paged list of sessions from fetchSessionsFiltered. The date, studio and filters are read
 * from the host activity each time a request is built. load(false) clears the list and starts
 * again at page 1, while onLoadMore adds a null placeholder row, moves to the next page and calls
 * load(true). Two counters make sure that, when requests overlap, only the response that arrives
 * last is applied. A broadcast receiver registered in onCreateView and unregistered in onDestroy
 * reloads the list when a shown session changes state. Picking a day on the timeline passes that
 * day to the host and then reloads.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.SessionListResponse;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.ViewStubFragment;
import com.dorlalia.app.ui.custom.DateTimeLineCustom;
import com.dorlalia.app.ui.custom.NoDataLayout;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.util2.ListUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged session list whose date and filters are read from the host activity. Only
 * DorlaLiaModuleActivity and SessionOnlyActivity supply them; any other host yields null for each.
 */
public class SessionListFragment extends ViewStubFragment implements SessionListAdapter.SessionActionListener {
    /**
     * When this value is in the "ACTIONS" argument list, initFragmentViews removes the root view's
     * padding.
     */
    public static String SHOW_LIST_ONLY_ACTION = "ACTION_SHOW_LIST_ONLY";
    private SwipeRefreshLayout refreshLayout;

    private SessionListAdapter sessionAdapter;
    private NoDataLayout noDataLayout;
    private TextView filterResultText;
    private DateTimeLineCustom dateTimeLine;
    /**
     * The page number counts from 1. onLoadMore raises it before load(true), load(false) resets
     * it, and it goes back one step when a load-more page comes back empty.
     */
    private int currentPage = 1;

    /**
     * Reloads from page 1 only for a sessionChangedState broadcast whose "ID" extra matches a
     * session now in the adapter (index not -1). Any exception here is caught and dropped.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    int index = SessionHelper.indexOfSession(intent.getStringExtra("ID"), sessionAdapter.getSessions());
                    if (AppBroadcastManager.sessionChangedState.equals(intent.getAction())) {
                        if (index != -1) {
                            load(false);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * A fresh load shows the spinner, hides the empty view, clears the rows, resets the page to 1
     * and puts the filter text into its loading state before the request goes out. Every call adds
     * one to pendingRequests, whether it is a fresh load or a load-more.
     */
    private void load(boolean isLoadMore) {
        if (!isLoadMore) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            noDataLayout.setVisibility(View.GONE);
            sessionAdapter.clearSessions();
            currentPage = 1;
            updateFilterResult(true, 0);
        }
        ++pendingRequests;
        ApiRequests.fetchSessionsFiltered(
                activity,
                getStudioId(),
                currentPage,
                AppConfig.pageSize,
                getSelectedDate(),
                getSelectedRanges(),
                getSelectedRange(),
                getDistricts(),
                getCategories(),
                getAmenities(),
                getGenders(),
                (response, err) -> {
                    onResultLoaded(isLoadMore, response, err);
                });
    }

    /**
     * Example: three quick loads set pendingRequests to 3. The first two responses return early
     * because 1 < 3 and 2 < 3. The third one is applied, and both counters go back to 0.
     */
    private int pendingRequests, completedRequests;

    /**
     * isLoading true shows the loading text, false shows the count. The text is visible only while
     * some filter is active.
     */
    private void updateFilterResult(boolean isLoading, int totalCount) {
        boolean hasFilter = hasActiveFilter();
        filterResultText.setVisibility(hasFilter ? View.VISIBLE : View.GONE);

        if (hasFilter) {
            if (isLoading) {
                filterResultText.setText(R.string.has_filter_result_loading);
            } else {
                filterResultText.setText(Html.fromHtml(getString(R.string.has_filter_result_records, totalCount)));
            }
        }
    }

    /**
     * An error message is shown, but processing continues, so the meta, the spinner and the empty
     * view are still updated. The load-more placeholder is removed before any new rows are added.
     */
    private void onResultLoaded(boolean isLoadMore, SessionListResponse response, String errorMessage) {
        try {
            // Only the last answer of overlapping requests updates the list
            if (++completedRequests < pendingRequests) {
                return;
            }
            pendingRequests = 0;
            completedRequests = 0;

            if (!TextUtils.isEmpty(errorMessage)) {
                activity.showError(errorMessage);
            }

            if (isLoadMore) {
                sessionAdapter.removeLoadingPlaceholder();
            }

            if (response != null && ListUtils.count(response.data) > 0) {
                List<Session> sessions = response.data;

                for (int i = 0; i < sessions.size(); i++) {
                    sessions.get(i).state = "";
                }

                if (isLoadMore) {
                    sessionAdapter.appendSessions(sessions);
                } else {
                    sessionAdapter.setSessions(sessions);
                }
            } else {
                // An empty load-more page moves the page back, so the next onLoadMore asks for the
                // same page again. Example: page 3 comes back empty, currentPage becomes 2, and
                // the next scroll asks for page 3 again. The page never goes below 1.
                if (isLoadMore) {
                    currentPage--;
                    if (currentPage <= 0) {
                        currentPage = 1;
                    }
                }
            }

            // The empty view and the count text use meta.totalEntries across all pages, not this page's
            // size. Without meta the empty view is hidden and the count is 0.
            if (response != null && response.meta != null) {
                noDataLayout.setVisibility(response.meta.totalEntries <= 0 ? View.VISIBLE : View.GONE);
                updateFilterResult(false, response.meta.totalEntries);
            } else {
                noDataLayout.setVisibility(View.GONE);
                updateFilterResult(false, 0);
            }

            // The refresh layout can be null if a response arrives before the views are set up, so
            // it is checked first.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SessionListFragment newInstance() {
        SessionListFragment fragment = new SessionListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The selected date is not part of this check, so changing only the date never shows the
     * filter result text. A null list and an empty list both count as no filter.
     */
    private boolean hasActiveFilter() {
        if (ListUtils.isNotEmpty(getSelectedRanges())
                || getSelectedRange() != null
                || ListUtils.isNotEmpty(getDistricts())
                || ListUtils.isNotEmpty(getCategories())
                || ListUtils.isNotEmpty(getAmenities())
                || ListUtils.isNotEmpty(getGenders())) {
            return true;
        }
        return false;
    }

    /**
     * Only SessionOnlyActivity supplies a studio id. Under DorlaLiaModuleActivity the request has
     * no studio restriction.
     */
    private String getStudioId() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return null;
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).studioId;
        } else {
            return null;
        }
    }

    /**
     * The list of time ranges, which the host returns from a getter or a field depending on its
     * type.
     */
    private List<Pair<DateTime, DateTime>> getSelectedRanges() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getRanges();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).rangesTime;
        } else {
            return null;
        }
    }

    /**
     * A single range, separate from the list above. Any non-null value counts as an active filter.
     */
    private Pair<DateTime, DateTime> getSelectedRange() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getRangeSeekBar();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).rangeSeekBar;
        } else {
            return null;
        }
    }

    private List<District> getDistricts() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getDistricts();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).districts;
        } else {
            return null;
        }
    }

    private List<ServiceType> getCategories() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getCategories();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).categories;
        } else {
            return null;
        }
    }

    private List<Amenity> getAmenities() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getAmenities();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).amenities;
        } else {
            return null;
        }
    }

    private List<Gender> getGenders() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getGenders();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).genders;
        } else {
            return null;
        }
    }

    /**
     * The day the list is fetched for, also used to set the timeline highlight.
     */
    private DateTime getSelectedDate() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getDate();
        } else if (getActivity() instanceof SessionOnlyActivity) {
            return ((SessionOnlyActivity) getActivity()).date;
        } else {
            return null;
        }
    }

    private void reloadList() {
        load(false);
    }

    /**
     * Passes the picked day to whichever host type is present. Under any other host the day goes
     * nowhere, so getSelectedDate, and with it the next request, keeps the old value.
     */
    private void selectDate(DateTime date) {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            ((DorlaLiaModuleActivity) getActivity()).onListDateChanged(date);
        }

        if (getActivity() instanceof SessionOnlyActivity) {
            ((SessionOnlyActivity) getActivity()).setDate(date);
        }
    }

    /**
     * The receiver is registered here and removed in onDestroy. Registration goes through
     * registerIfSignedIn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppBroadcastManager.getInstance(activity)
                .registerIfSignedIn(this, resultReceiver, new IntentFilter(AppBroadcastManager.sessionChangedState));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dorlalia_list;
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
    }

    @Override
    protected void setupFragmentViews(View view, Bundle savedInstanceState) {
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initFragmentViews(View view, Bundle savedInstanceState) {
        // Arguments are optional; when they are missing or have no actions, the padding is left as
        // it is.
        if (getArguments() != null) {
            List<String> actions = getArguments().getStringArrayList("ACTIONS");
            if (ListUtils.isNotEmpty(actions)) {
                if (actions.contains(SHOW_LIST_ONLY_ACTION)) {
                    view.setPadding(0, 0, 0, 0);
                }
            }
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        noDataLayout = (NoDataLayout) rootView.findViewById(R.id.no_data_layout);
        // When DEFAULT_TYPE_ID is 2, the spa empty message is used; any other value uses the
        // session message.
        noDataLayout.setMessage(ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.list_spa_empty_message : R.string.list_session_empty_message);
        filterResultText = (TextView) rootView.findViewById(R.id.tv_filter_result);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts with an empty list, and onResultLoaded fills it.
        sessionAdapter = new SessionListAdapter(activity, new ArrayList<>(), this);
        recyclerView.setAdapter(sessionAdapter);

        dateTimeLine = (DateTimeLineCustom) rootView.findViewById(R.id.date_time_line);
        // The timeline starts on the host's current date, before the first load.
        dateTimeLine.setItemSelected(getSelectedDate());
        dateTimeLine.setOnItemListener(new DateTimeLineCustom.OnItemListener() {
            @Override
            public String getTopLabel(TextView tvDate, DateTime day) {
                return null;
            }

            // Picking the day that is already selected returns false and does not reload. The
            // listener is removed while the host is told about the new day, so this callback
            // cannot run again during selectDate. It is then put back and the list is reloaded
            // from page 1.
            @Override public boolean onDateSelected(DateTime day, int position) {
                if (dateTimeLine.getItemSelected().equals(day)) {
                    return false;
                }
                dateTimeLine.setOnItemListener(null);
                selectDate(day);
                dateTimeLine.setOnItemListener(this);
                load(false);
                return true;
            }

            @Override
            public String getBottomLabel(TextView tvMonth, DateTime day) {
                try {
                    // Today gets the "today" label. Other days take a name from day_of_week_name
                    // at getDayOfWeek() - 1, so getDayOfWeek() of 1 reads entry 0. Any failure is logged and gives null.
                    if (day.toLocalDate().equals(new DateTime().toLocalDate())) {
                        return getString(R.string.today);
                    }
                    // Joda numbers the days from 1 (Monday) to 7 (Sunday), so Sunday reads index 6
                    // and the array needs seven entries.
                    int index = day.getDayOfWeek() - 1;
                    return getResources().getStringArray(R.array.day_of_week_name)[index];
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });

        // Pull-to-refresh always reloads from page 1 with the current filters.
        refreshLayout.setOnRefreshListener(this::reloadList);
        // Runs last, because refreshData needs the adapter, the empty view and the timeline
        // already set up.
        refreshData();
    }

    @Override
    public void onDestroy() {
        AppBroadcastManager.getInstance(activity).unregister(resultReceiver);
        super.onDestroy();
    }

    /**
     * The null session shows a loading row that onResultLoaded removes. Example: from page 1 this
     * asks for page 2 and appends the rows it gets.
     */
    @Override
    public void onLoadMore() {
        sessionAdapter.addSession((Session) null);
        currentPage++;
        load(true);
    }


    @Override
    public void onSessionClick(Session session, int position) {
        SessionHelper.openSession(activity, session);
    }

    @Override
    public void onCheckInClick(Session session, int position) {
        // Check-in is handed the session's own booking object.
        SessionHelper.showCheckIn(activity, session, session.booking);
    }

    /**
     * Only moves the timeline highlight and does not reload. Before the views exist, the call is
     * ignored.
     */
    public void setSelectedDate(DateTime date) {
        if (dateTimeLine != null) {
            dateTimeLine.setItemSelected(date);
        }
    }

    /**
     * Reloads from page 1 and then syncs the timeline to the host's date. The views must already
     * be set up, because dateTimeLine is used without a null check.
     */
    public void refreshData() {
        this.load(false);
        dateTimeLine.setItemSelected(getSelectedDate());
    }
}
