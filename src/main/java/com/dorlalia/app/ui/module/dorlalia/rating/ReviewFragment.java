/*
 * Shows a rating summary and a paged, sortable list of reviews for one ServiceDetail passed in the
 * "MODEL" argument. initFragmentViews wires the list, filter button and pull-to-refresh, binds the
 * summary, then loads page 1. Swipe-refresh and a new filter reload from page 1, while
 * ReviewAdapter's scroll callback adds a loading footer and fetches the next page. Every fetch
 * goes through loadReviews, whose counters let only the last response to arrive change the list
 * when requests overlap.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.ServiceDetail;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.request.GetReviewsRequest;
import com.dorlalia.app.ui.base.ViewStubFragment;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.util2.DialogHelper;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.NumberFormatter;

import java.util.Arrays;
import java.util.List;

import app.http.ResponseCallback;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ReviewFragment extends ViewStubFragment implements
        ReviewAdapter.OnLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private ReviewAdapter reviewAdapter;

    private ServiceDetail ratingSummary;

    /**
     * Number of the last page requested; starts at 1 and is set back to 1 by every reload.
     */
    private int page = 1;
    /**
     * requestCount counts fetches sent and completedCount the replies received since both were
     * last reset to 0.
     */
    private int requestCount, completedCount;


    private TextButtonCustom filterButton;
    private AlertDialog filterDialog;
    private int filterIndex=0;
    private TextAdapter filterAdapter;

    public static ReviewFragment newInstance(ServiceDetail serviceRating) {

        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("MODEL", serviceRating);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Load a page of reviews
     *
     * @param isAppending whether the page is appended to the current list
     */
    private void loadReviews(final boolean isAppending) {

        // A reload shows the spinner and empties the list at once, then restarts paging at 1.
        if (!isAppending) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            reviewAdapter.clearReviews();

            page = 1;

        }

        requestCount++;
        // This service's id goes in the slot before the null; the studio id slot after it is left
        // null.
        ApiRequests.fetchReviews(
                activity, page, AppConfig.pageSize,
                getCurrentFilterType(), ratingSummary.id,
                null, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response, String errorMessage) {
                        handleResult((List<Review>) response, errorMessage);
                    }

                    public void handleResult(List<Review> reviews, String errorMessage) {
                        // Replies overtaken by a later request are dropped: two quick filter
                        // changes make requestCount 2, the first reply brings completedCount to 1
                        // and returns, the second reaches 2, is applied, and both counters go back
                        // to 0.
                        completedCount++;
                        if (completedCount < requestCount) {
                            return;
                        }
                        completedCount = requestCount = 0;

                        // An error is shown but handling goes on, so the footer is still removed
                        // and the spinner still stopped.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            activity.showError(errorMessage);
                        }

                        if (isAppending) {
                            // Removing the footer also clears the adapter's loadingMore flag,
                            // which is what allows the next load-more.
                            reviewAdapter.removeLoadingFooter();
                        }

                        if (ListUtils.size(reviews) > 0) {
                            if (isAppending) {
                                reviewAdapter.appendReviews(reviews);
                            } else {
                                reviewAdapter.setReviews(reviews);
                            }
                        } else if (isAppending) {
                            // An empty appended page rolls page back, so the next load-more asks
                            // for the same page again: page 3 comes back empty, becomes 2, and the
                            // next scroll requests 3 again. The clamp keeps page at least 1.
                            page--;
                            if (page <= 0) {
                                page = 1;
                            }
                        }

                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Bind rating info to view
     */
    private void bindSummary() {

        try {
            // setupFilter runs first and uses filterButton, so initFragmentViews must assign that
            // view before calling this.
            setupFilter();
            if (ratingSummary != null) {

                TextView ratingScoreTV = (TextView) rootView.findViewById(R.id.tv_rating_score);
                TextView totalRatingTV = (TextView) rootView.findViewById(R.id.tv_total_rating);
                MaterialRatingBar ratingBar = (MaterialRatingBar) rootView.findViewById(R.id.rating_bar);

                ratingScoreTV.setText(NumberFormatter.formatDecimal(ratingSummary.ratingScore) + "/5");
                int total = 0;
                // The total shown is the sum of every entry in ratingScores, e.g. {1, 0, 3, 5, 11}
                // gives 20.
                for (int i = 0; i < ratingSummary.ratingScores.length; i++) {
                    total += ratingSummary.ratingScores[i];
                }

                totalRatingTV.setText(getString(R.string.total_rating, total));

                ratingBar.setRating(ratingSummary.ratingScore);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tbc_filter_review:
                DialogHelper.positionDialogBelow(activity, filterDialog, v);
                break;
        }
    }

    /**
     * Setup review filter
     */
    private void setupFilter() {

        String[] items = getResources().getStringArray(
                R.array.opntion_filter_review);
        final List<String> filters = Arrays.asList(items);

        filterButton.setText(filters.get(0));

        filterAdapter = new TextAdapter(
                activity, filters, position -> onFilterSelected(position));

        filterDialog = DialogHelper.createListDialog(
                activity, filterAdapter, null,
                new LinearLayoutManager(activity), null);
    }

    private String getCurrentFilterType() {
        // Maps the selected option index to a sort constant; any index outside 0 to 2 falls back
        // to SORT_CREATED_AT_DESC.
        switch (filterIndex) {
            case 0:
                return GetReviewsRequest.SORT_CREATED_AT_DESC;
            case 1:
                return GetReviewsRequest.SORT_FAVORITES_DESC;
            case 2:
                return GetReviewsRequest.SORT_RATING_DESC;
        }
        return GetReviewsRequest.SORT_CREATED_AT_DESC;
    }


    private void reloadReviews() {
        loadReviews(false);
    }

    /**
     * Handle filter selected
     */
    private void onFilterSelected(int position) {
        filterDialog.dismiss();

        // Choosing the option already selected only closes the dialog; a new option reloads from
        // page 1 and updates the button label.
        if (filterIndex != position) {
            filterIndex = position;
            loadReviews(false);
            filterButton.setText(filterAdapter.getItem(position));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupFragmentViews(View rv, Bundle savedInstanceState) {
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        // Adds the header corner-radius dimension to the existing top padding; the other sides
        // keep theirs.
        rootView.setPadding(rootView.getPaddingStart(), rootView.getPaddingTop() +
                        activity.getResources().getDimensionPixelOffset(R.dimen.corners_radius_header),
                rootView.getPaddingEnd(), rootView.getPaddingBottom());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_review;
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        // Reads the summary under the same "MODEL" key newInstance stores it under; loadReviews
        // dereferences it for the id.
        ratingSummary = state.getParcelable("MODEL");
    }

    @Override
    protected void initFragmentViews(View rv, Bundle state) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Starts without a list; the clearReviews call inside the first loadReviews gives it an
        // empty one before any review or footer is added.
        reviewAdapter = new ReviewAdapter(activity, null, this);
        recyclerView.setAdapter(reviewAdapter);

        filterButton = (TextButtonCustom) rootView.findViewById(R.id.tbc_filter_review);
        filterButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> reloadReviews());
        bindSummary();

        loadReviews(false);
    }


    @Override
    public void onLoadMore() {
        // The footer goes in before the fetch so removeLoadingFooter finds a trailing null to take
        // away when the page arrives.
        reviewAdapter.addReview(null);
        page++;
        loadReviews(true);
    }


}
