/*
 * Runs a live search over two kinds of result, sessions and studios, shown in one RecyclerView
 * through a FlexibleAdapter. Each edit that leaves text in the toolbar field fires a pair of
 * requests, one per kind. The replies land in sessionResult and studioResult, and once both are
 * in, showResults builds a preview with at most three rows under each section header. Tapping a
 * header's action opens that section alone by setting currentTab, and scrolling near its end
 * appends further pages. Back, from the toolbar or the system, returns from an open section to the
 * preview, and from the preview leaves the screen.
 */
package com.dorlalia.app.ui.module.dorlalia.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.model.SearchResponse;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BackPressHandler;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.custom.EditTextClearAble;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.items2.KeyedItem;
import com.dorlalia.app.ui.module.dorlalia.items2.LoadMoreItem;
import com.dorlalia.app.ui.module.dorlalia.items2.SearchTextItem;
import com.dorlalia.app.ui.module.dorlalia.items2.SectionHeaderItem;
import com.dorlalia.app.ui.module.dorlalia.items2.SessionThumbnailItem;
import com.dorlalia.app.ui.module.dorlalia.items2.StudioCompactItem;
import com.dorlalia.app.util2.KeyboardUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Receives taps on result rows and on header actions. The back-press hook lets the host close an
 * open section before leaving.
 */
public class SearchFragment extends BaseFragment implements BackPressHandler, BaseSectionItem.OnItemActionListener, SectionHeaderItem.SectionHeaderListener {

    private final int initialPageSize = 5;
    /**
     * Cap on preview rows per section in showResults. The loop adds a row and stops once the list
     * holds this many, so ten sessions give three rows.
     */
    private final int maxPreviewItems = 3;
    /**
     * The studio preview cap takes the same value, so both sections show the same number of rows.
     */
    private final int maxStudioPreview = maxPreviewItems;
    private FlexibleAdapter adapter;
    private SectionHeaderItem studioHeader;
    private SectionHeaderItem sessionHeader;
    private EditTextClearAble searchEditText;
    /**
     * Latest text of the search field, set on every edit. Load-more requests and the result rows
     * reuse it.
     */
    private String keyword;
    /**
     * First-page replies from the last fresh search. Load-more replies do not replace them, so
     * canLoadMore keeps comparing against the totalEntries of the first reply.
     */
    private SearchResponse studioResult;
    private SearchResponse sessionResult;
    /**
     * True from the start of a request until its reply is handled. The scroll listener starts no
     * new load while it is set.
     */
    private boolean loading;
    /**
     * Page requested for the open section. A fresh search and onSectionClick reset it to 1, and
     * the scroll listener advances it before each load-more.
     */
    private int page = 1;
    /**
     * Null while the two-section preview shows; otherwise the key of the section opened from its
     * header, "session" or "studio". Back navigation and load-more both branch on it.
     */
    private String currentTab;
    /**
     * Gate counters for onRequestDone. A fresh search adds one to pendingRequests, and each reply
     * adds one to completedRequests.
     */
    private int pendingRequests;
    private int completedRequests;
    /**
     * Flags keyed "session" and "studio". Each is true while that kind's fresh request is out and
     * false once its reply is stored.
     */
    private HashMap<String,Boolean> pendingMap = new HashMap<>();

    public SearchFragment() { }

    @Override
    protected void initViews() {
        ViewUtils.setTranslucentStatusBar(activity.getWindow());
        View v = rootView.findViewById(R.id.toolbar);
        // Pads the toolbar's top by the status bar height so that, with a translucent status bar,
        // the toolbar content is not drawn under it.
        ViewUtils.setViewPadding(v, v.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources()) + v.getPaddingTop(),
                v.getPaddingEnd(), v.getPaddingBottom());
        ViewUtils.setupKeyboardDismiss(activity,rootView.findViewById(R.id.recycler_view));
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setupScrollListener(recyclerView);
        // Starts with no items. The list is filled later through updateDataSet and
        // onLoadMoreComplete.
        adapter = new FlexibleAdapter<>(null);
        recyclerView.setAdapter(adapter);
        // Section headers show from the start and stay pinned at the top while their rows scroll.
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(activity,searchEditText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
        // The field is only assigned here, and onViewReady uses it, so that method relies on the
        // toolbar being ready first.
        searchEditText = toolbarLayout.searchEditText;
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(activity,searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, clearing included, goes through onKeywordChanged, so each
                // keystroke starts a new search.
                onKeywordChanged(s.toString());
            }
        });

        searchEditText.setOnEditorActionListener(this::onEditorAction);
    }

    private void onKeywordChanged(String keyword) {
        this.keyword = keyword;
        // Empty text clears the list without sending a request. Any other text starts a fresh
        // two-request search.
        if (!TextUtils.isEmpty(keyword)) {
            loadSearch(keyword,false);
        } else {
            adapter.clear();
        }
    }

    /**
     * pendingRequests counts each fresh search; onRequestDone shows results only once completedRequests
     * catches up. A fresh search resets to page 1 and closes any open section. A load-more request
     * fetches only currentTab, at the page the scroll listener already advanced, and its reply
     * goes to applyResults instead.
     */
    private void loadSearch(String keyword, boolean loadMore) {
        // Set for both kinds of request so the scroll listener waits for this one to finish.
        loading=true;
        if (!loadMore) {
            pendingRequests++;
            page = 1;
            currentTab = null;
            pendingMap.put("session",true);
            pendingMap.put("studio",true);
            // Both kinds ask for page 1 with the same page size. Each reply updates its own result
            // and its own flag.
            ApiRequests.searchStudiosAndSessions(activity,
                    ProductTypes.DEFAULT_TYPE_ID,
                    "session", keyword, page, AppConfig.pageSize, this::onSessionLoaded);
            ApiRequests.searchStudiosAndSessions(activity,
                    ProductTypes.DEFAULT_TYPE_ID,
                    "studio", keyword, page, AppConfig.pageSize, this::onStudioLoaded);
        } else {
            // Only the open section's kind is fetched, at the page already advanced, and
            // applyResults appends the reply.
            ApiRequests.searchStudiosAndSessions(activity,
                    ProductTypes.DEFAULT_TYPE_ID,
                    currentTab, keyword,page, AppConfig.pageSize, this::applyResults);
        }
    }
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled: it hides the keyboard and rebuilds the
        // preview from the stored results without a new request. Any other action returns false so
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideKeyboard(activity);
            showResults();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends one page to the open section, removing the LoadMoreItem footer first. If no section
     * is open any more, or the reply is null, nothing is appended. When the fragment is not added,
     * nothing changes at all, loading included.
     */
    private void applyResults(SearchResponse searchResponse, String mode) {
        if (isAdded()) {
            adapter.removeAllScrollableFooters();
            if (searchResponse != null && currentTab != null) {
                switch (currentTab) {
                    case "session":
                        adapter.onLoadMoreComplete(buildSessionItems(searchResponse));
                        break;
                    case "studio":
                        adapter.onLoadMoreComplete(buildStudioItems(searchResponse));
                        break;
                }
            }
            loading = false;
        }
    }
    private void setupScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loading && layoutManager != null) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // While the list scrolls down, any position at or past this point triggers a
                    // load, so a fast fling cannot skip it; after a layout only this one does.
                    // With pageSize 4 and 20 items, it fires once position 18 or later is the
                    // last one visible.
                    if (ListUtils.reachesLoadMore(lastVisiblePosition, adapter.getItemCount() - AppConfig.pageSize / 2, dy)) {
                        // In the preview currentTab is null, so neither branch runs and no page is
                        // loaded.
                        boolean canLoadMore = false;
                        if ("session".equals(currentTab)) {
                            // The item count minus one is used because the open section's header
                            // sits at index 0. With a header and 10 rows the count is 11, so 25
                            // entries still allow a load.
                            canLoadMore = sessionResult!=null
                                    && sessionResult.meta != null
                                    && sessionResult.meta.totalEntries > adapter.getItemCount() - 1;
                        } else if ("studio".equals(currentTab)) {
                            canLoadMore = studioResult!=null
                                    && studioResult.meta!=null
                                    && studioResult.meta.totalEntries > adapter.getItemCount() - 1;
                        }

                        if (canLoadMore) {
                            loading = true;
                            // The page is advanced before the request so loadSearch asks for the
                            // next one. The footer shows progress until applyResults removes it.
                            page++;
                            adapter.addScrollableFooter(new LoadMoreItem());
                            loadSearch(keyword, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * When isAdded() is false the reply is dropped, and neither the flag nor the counter changes.
     */
    private void onStudioLoaded(SearchResponse searchResponse, String keyword) {
        if (isAdded()) {
            this.studioResult = searchResponse;
            pendingMap.put("studio",false);
            onRequestDone();
        }
    }

    /**
     * Does the same steps as onStudioLoaded for the session reply: store it, clear its flag, then
     * try to show results.
     */
    private void onSessionLoaded(SearchResponse searchResponse, String keyword) {
        if (isAdded()) {
            this.sessionResult = searchResponse;
            pendingMap.put("session",false);
            onRequestDone();
        }
    }
    /**
     * Shows the preview only when the counter gate passes and no flag in pendingMap is still true.
     * For one fresh search pendingRequests is 1. The first reply brings completedRequests to 1,
     * resets both counters to 0, and returns on the other flag. The second reply brings
     * completedRequests to 1 against 0, passes, finds both flags false, and calls showResults.
     */
    private void onRequestDone() {
        completedRequests++;

        if (completedRequests < pendingRequests) return;

        pendingRequests = 0;
        completedRequests = 0;
        for (Map.Entry<String,Boolean> entry: pendingMap.entrySet()) {
            if (entry.getValue() == true) {
                return;
            }
        }
        showResults();
        loading = false;
    }

    /**
     * Rebuilds the preview from the stored replies and closes any open section. Studios come
     * first, then sessions, each header followed by up to three rows. Header totals come from each
     * reply's meta, not from the row count. Any exception is printed and not rethrown.
     */
    private void showResults() {
        try {
            currentTab = null;
            if (TextUtils.isEmpty(keyword)) {
                adapter.clear();
                return;
            }

            List<KeyedItem> items = new ArrayList<>();

            List<KeyedItem> sessionItems = new ArrayList<>();

            List<KeyedItem> studioItems = new ArrayList<>();

            int totalSession = 0;
            int totalStudio = 0;

            // With no reply stored for either kind, both totals stay 0 and the no-result row
            // follows.
            if (sessionResult == null && studioResult == null) {
                totalSession = 0;
                totalStudio = 0;
            } else {
                if (sessionResult != null && sessionResult.sessions != null) {
                    for (Session session:sessionResult.sessions) {
                        sessionItems.add(new SessionThumbnailItem(session,keyword,this));
                        if (sessionItems.size() >= maxPreviewItems) {
                            break;
                        }
                    }

                    // The header total comes from meta.type; any missing level counts as 0.
                    totalSession = sessionResult.meta==null ?0:(sessionResult.meta.type==null
                            ||sessionResult.meta.type.sessionCount==null?0:sessionResult.meta.type.sessionCount.count);
                }

                if (studioResult != null && studioResult.studios != null) {
                    for (Studio studio:studioResult.studios) {
                        studioItems.add(new StudioCompactItem(studio,keyword,this));
                        if (studioItems.size() >= maxStudioPreview) {
                            break;
                        }
                    }

                    totalStudio = studioResult.meta==null?0:(studioResult.meta.type==null
                            ||studioResult.meta.type.studioCount==null?0:studioResult.meta.type.studioCount.count);
                }
            }

            if (totalSession <= 0 && totalStudio <= 0) {
                // This row's "show_detail" action comes back through onItemAction and rebuilds the
                // preview. A random UUID gives each such row its own key.
                SearchTextItem searchTextItem = new SearchTextItem(null,
                        "show_detail", UUID.randomUUID().toString(),
                        getResources().getString(R.string.search_no_result, keyword), keyword, this);
                items.add(searchTextItem);
            } else {
                // Headers are built once and reused; later calls change only their totals and
                // action flags. When the product type is 2, the titles use the service and spa
                // strings.
                if (sessionHeader == null) {
                    String title = getResources().getString(ProductTypes.DEFAULT_TYPE_ID == 2
                            ? R.string.service : R.string.schedule_training);
                    sessionHeader = new SectionHeaderItem("session", title, 0, this);
                }

                if (studioHeader == null) {
                    String title = getResources().getString(ProductTypes.DEFAULT_TYPE_ID == 2
                            ? R.string.spa:R.string.studio);
                    studioHeader = new SectionHeaderItem("studio", title, 0, this);
                }
                sessionHeader.setTotal(totalSession);
                studioHeader.setTotal(totalStudio);

                // The header action, which opens the section through onSectionClick, shows only
                // when that section's total is above zero.
                sessionHeader.setShowAction(totalSession > 0);
                studioHeader.setShowAction(totalStudio > 0);

                items.add(studioHeader);
                items.addAll(studioItems);

                items.add(sessionHeader);
                items.addAll(sessionItems);
            }
            adapter.updateDataSet(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes an open section by rebuilding the preview and returns true. With no open section it
     * returns false so the caller can leave the screen.
     */
    private boolean reloadCurrentTab() {
        if (currentTab != null) {
            showResults();
            return true;
        }
        return false;
    }

    /**
     * Builds a row for every studio in the reply, with no preview cap, for the open section and
     * its load-more pages. If showResults has not made the studio header yet, it makes one here,
     * always with the studio title.
     */
    private List<KeyedItem> buildStudioItems(SearchResponse searchResponse) {
        List<KeyedItem> studioItems = new ArrayList<>();
        if (studioHeader == null) {
            studioHeader = new SectionHeaderItem("studio",
                    getResources().getString(R.string.studio),0,this);
        }
        if (searchResponse != null && searchResponse.studios != null) {
            for(Studio studio: searchResponse.studios) {
                studioItems.add(new StudioCompactItem(studio,keyword,this));
            }
        }
        return studioItems;
    }

    /**
     * Builds a row for every session in the reply, with no cap. If the session header is missing,
     * it is created here with the schedule title.
     */
    private List<KeyedItem> buildSessionItems(SearchResponse response) {
        List<KeyedItem> sessionItems = new ArrayList<>();
        if (sessionHeader == null) {
            sessionHeader = new SectionHeaderItem("session",
                    getResources().getString(R.string.schedule_training),0,this);
        }

        if (response != null && response.sessions != null) {
            for (Session session:response.sessions) {
                sessionItems.add(new SessionThumbnailItem(session,keyword,this));
            }
        }
        return sessionItems;
    }

    @Override
    public void onItemAction(Object model, String action, int position) {
        // "show_detail" from the no-result row rebuilds the preview; every other action goes to
        // the two-argument overload.
        switch (action) {
            case "show_detail":
                showResults();
                break;
            default:
                onItemAction(model,action);
                break;
        }
    }

    /**
     * Opens a session or a studio according to the model's runtime class. Any other model is
     * ignored.
     */
    private void onItemAction(Object model, String action) {
        if (model instanceof Session) {
            Session session = (Session)model;
            SessionHelper.openSession(activity,session);
        } else if (model instanceof Studio) {
            Studio studio = (Studio)model;
            StudioHelper.openStudio(activity,studio);
        }
    }

    @Override
    public void onSectionClick(String source) {
        List<KeyedItem> items = new ArrayList<>();
        currentTab = source;
        page = 1;
        KeyboardUtils.hideKeyboard(activity);
        switch (source) {
            case "session":
                sessionHeader.setShowAction(false);
                items.addAll(buildSessionItems(sessionResult));
                // The header goes in at index 0 after the rows, which is the position the scroll
                // listener's minus one counts on.
                items.add(0, sessionHeader);
                break;
            case "studio":
                studioHeader.setShowAction(false);
                items.addAll(buildStudioItems(studioResult));
                items.add(0, studioHeader);
                break;
        }
        adapter.updateDataSet(items);
    }

    private void onBackClick(View view) {
        KeyboardUtils.hideKeyboard(activity);
        // Back from the toolbar first closes an open section and only leaves the screen when none
        // is open.
        if (!reloadCurrentTab()) {
            goBack();
        }
    }

    @Override
    public boolean handleBackPress() {
        return reloadCurrentTab();
    }
}
