/*
 * Lists reviews in a RecyclerView with a loading footer and infinite scroll. A null entry in the
 * review list stands for the footer: getItemViewType maps it to a LoadingViewHolder, the owner
 * adds it with addReview(null) before fetching the next page, and removeLoadingFooter takes it
 * away. The scroll listener installed in onAttachedToRecyclerView calls OnLoadMoreListener once
 * per page, held back by loadingMore until removeLoadingFooter clears it. Tapping a row's heart
 * count toggles the favorite through UserActionHelper, and the reply is copied onto the same
 * Review object before that row is refreshed in place.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserActionHelper;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.animation.BounceAnimations;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.joda.time.DateTime;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes: 0 for a real review row, 1 for the loading footer that a null list entry
     * stands for.
     */
    private final int viewTypeReview = 0, viewTypeLoading = 1;
    /**
     * Set when the scroll listener asks for another page and cleared only by removeLoadingFooter,
     * so no second page request can start while one is loading.
     */
    private boolean loadingMore;
    private BaseActivity activity;
    private List<Review> reviews;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Captured in onAttachedToRecyclerView; replaceReview reads its item animator, so it relies on
     * the adapter having been attached first.
     */
    private RecyclerView recyclerView;


    public ReviewAdapter(BaseActivity activity, List<Review> reviews, OnLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.reviews = reviews;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(reviews);
    }

    @Override
    public int getItemViewType(int position) {
        Review review = reviews.get(position);
        if (review != null) {
            return viewTypeReview;
        }
        return viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeLoading) {
            return new LoadingViewHolder(activity, parent);
        }
        return new ReviewViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only review rows are bound, because the footer holder shows no data. The review is read
        // at the holder's current adapter position, and the click listener is set again on every
        // bind so it carries the review the row now shows.
        if (holder.getItemViewType() == viewTypeReview) {
            final ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
            final Review review = getReview(holder.getAdapterPosition());
            reviewViewHolder.bind(review.session, review);
            reviewViewHolder.heartCountView.setOnClickListener(v -> toggleReviewFavorite(review, reviewViewHolder, holder, v));
        }

    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        attachScrollListener();
    }

    /**
     * Toggle favorite
     */
    private void toggleReviewFavorite(Review review, final ReviewViewHolder viewHolder, final RecyclerView.ViewHolder holder, View v) {
        // The callback runs after the server replies, possibly after the row has scrolled away or
        // been recycled, which is why updateReviewState looks the review up again.
        UserActionHelper.toggleFavorite(
                activity,
                review,
                (freshReview, errorMessage) -> updateReviewState(review, viewHolder, holder, freshReview, errorMessage)
        );
    }

    /**
     * Update review state from the server
     *
     * @param staleReview  stale review
     * @param freshReview  fresh review
     * @param errorMessage error message
     */

    private void updateReviewState(Review staleReview, ReviewViewHolder viewHolder, RecyclerView.ViewHolder holder, Review freshReview, String errorMessage) {
        // A null fresh review means the toggle gave no result; the row is left as it was.
        if (freshReview == null) {
            return;
        }
        // The values are copied onto the object already in the list, so indexOf below can still
        // find it and every holder of that reference sees the new state.
        staleReview.favorited = freshReview.favorited;
        staleReview.favoritesCount = freshReview.favoritesCount;
        // The position is looked up when the response arrives, not captured at click time, because
        // rows may have moved and the holder may have been recycled in between. replaceReview
        // ignores positions that no longer hold a review.
        int position = reviews.indexOf(staleReview);
        // The bounce and activated state are set directly only while this holder still shows that
        // review; if the review now sits at index 4 but the holder has been recycled to index 9,
        // only replaceReview's rebind updates index 4.
        if (position >= 0 && holder.getAdapterPosition() == position) {
            if (staleReview.favorited) {
                BounceAnimations.companion.bounce(viewHolder.heartCountView);
            }
            viewHolder.heartCountView.setActivated(staleReview.favorited);
        }
        // If the review is no longer in the list, position is -1, getReview returns null and
        // replaceReview does nothing.
        replaceReview(staleReview, position);
    }

    /**
     * Add scroll listener to load more review when reach the end
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Compares against the item count minus pageSize / 2, using integer division.
                // With 20 items and a pageSize of 11 the target is 15. While the list scrolls down
                // any later position also fires; after a layout only the target does.
                if (!loadingMore && layoutManager != null && ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize / 2, dy)) {
                    // Set before the listener is called so further scroll events during the same
                    // fetch cannot trigger it again.
                    loadingMore = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Add review to bottom
     *
     * @param review new review
     */
    public void addReview(Review review) {
        // A null review adds the loading footer. The insert is announced at the new last index: a
        // list of 20 grows to 21 and index 20 is notified. The list must already exist, which
        // clearReviews guarantees.
        reviews.add(review);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Update a review and refresh list
     */
    public void replaceReview(Review review, int position) {
        // getReview also returns null for the footer slot, so the loading footer is never
        // overwritten.
        if (getReview(position) != null) { // prevent index out of bound exception
            reviews.set(position, review);
            // disable change animation
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            notifyItemChanged(position);

            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
    }

    /**
     * Set review list
     *
     * @param reviews to be displayed
     */
    public void setReviews(List<Review> reviews) {
        // An existing list instance is kept and refilled, so a list given to the constructor is
        // itself cleared; only the elements of the argument are copied. Null input leaves an empty
        // list, which is how clearReviews gives later addReview and appendReviews calls a list to
        // work on.
        if (this.reviews != null) {
            this.reviews.clear();
        } else {
            this.reviews = new ArrayList<>();
        }

        if (reviews != null) {
            this.reviews.addAll(reviews);
        }
        notifyDataSetChanged();
    }

    /**
     * Append review to the list
     *
     * @param reviews to be appended
     */
    public void appendReviews(List<Review> reviews) {
        // fromIndex is taken before adding, so with 20 items and 10 new ones the range starting at
        // 20 with a count of 10 is announced.
        int fromIndex = getItemCount();
        this.reviews.addAll(reviews);

        notifyItemRangeInserted(fromIndex, reviews.size());
    }

    /**
     * Clear all reviews
     */
    public void clearReviews() {
        setReviews(null);
    }

    /**
     * Get review at position
     *
     * @param position position of the review
     *
     * @return Review
     */
    public Review getReview(int position) {
        // Returns null both for an index outside the list and for the loading footer entry.
        if (position >= 0 && position < ListUtils.size(reviews)) {
            return reviews.get(position);
        }
        return null;
    }

    public void removeLoadingFooter() {
        // Cleared first, so infinite scroll can fire again even when no footer is present or the
        // removal throws; exceptions are swallowed.
        loadingMore = false;
        try {
            int index = getItemCount() - 1;
            if (ListUtils.isIndexValid(reviews, index)) {
                Review review = reviews.get(index);
                // Only a trailing null is removed, so calling this without a footer leaves real
                // reviews untouched.
                if (review == null) { // remove footer
                    removeReview(getItemCount() - 1);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Remove review at position
     *
     * @param position position of the review
     */
    public void removeReview(int position) {
        reviews.remove(position);
        notifyItemRemoved(position);
    }


    //==========================REVIEW VIEW HOLDER==========================================================//
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView statusView;
        TextView titleView;
        TextView timeView;
        TextView heartCountView;
        TextView contentView;
        MaterialRatingBar ratingBar;
        public View dividerView;

        RecyclerView photosRecycler;
        PhotoAdapter photoAdapter;
        LocalPhotoAdapter localPhotoAdapter;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            heartCountView = (TextView) itemView.findViewById(R.id.tv_heart_number);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_bar);
            dividerView = itemView.findViewById(R.id.view_horizontal_divider);

            // Photos are laid out three per row with 5dp gaps, converted to pixels for the current
            // display density before the decoration is built.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3);
            photosRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            photosRecycler.setLayoutManager(gridLayoutManager);

            int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, photosRecycler.getContext().getResources().getDisplayMetrics());
            photosRecycler.addItemDecoration(new SpacingItemDecoration(3, spacingInPixels, false));

            // Both adapters start without a list; bind picks one per review.
            photoAdapter = new PhotoAdapter(itemView.getContext(), null);
            localPhotoAdapter = new LocalPhotoAdapter(itemView.getContext(), null);
            photosRecycler.setAdapter(photoAdapter);
        }

        public void bind(Session session, Review review) {
            try {
                if (review.user != null) {
                    // An incognito review passes a null URL, so the default avatar is shown, and
                    // its name is replaced by the incognito string. When review.user is null,
                    // avatar and name keep whatever the recycled row showed before.
                    ImageUtils.loadImageOrDefault(itemView.getContext(), review.incognito ? null : review.user.avatarImageUrl, avatarView);
                    nameView.setText(StringUtils.safeText(review.incognito ? itemView.getContext().getResources().getString(R.string.user_incognito) : review.user.name));
                }
                // createdAt goes through Joda's DateTime constructor and is shown as hour:minute,
                // a dash, then day/month/year, in the locale returned by LanguageHelper.
                timeView.setText(new DateTime(review.createdAt).toString("HH:mm - dd/MM/yyyy", LanguageHelper.getLocale()));
                titleView.setText(StringUtils.safeText(session.name));
                StringUtils.setTextOrHide(contentView, review.content);
                ratingBar.setRating(review.rating);
                // Flagged reviews hide the heart count and status icon and show photos from local
                // files; the others show both views and remote photo URLs. The status icon is
                // enabled only when status equals "approved".
                if (!review.flagged) {
                    heartCountView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    heartCountView.setText(review.favoritesCount);
                    heartCountView.setActivated(review.favorited);
                    statusView.setEnabled("approved".equals(review.status));
                    // The adapter is set again on each bind because a recycled holder may last
                    // have shown a flagged review with the local-file adapter.
                    photosRecycler.setAdapter(photoAdapter);
                    photoAdapter.setPhotos(review.imageUrls);
                } else {
                    heartCountView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    photosRecycler.setAdapter(localPhotoAdapter);
                    localPhotoAdapter.setFiles(review.imageFiles);
                }

            } catch (Exception e) {
                // An exception stops binding partway and is only printed, so the rest of the row
                // keeps its earlier contents.
                e.printStackTrace();
            }
        }
    }

    //==========================CALLBACK==========================================================//

    public interface OnLoadMoreListener {
        /**
         * Called once per page while loadingMore is false; the owner must later call
         * removeLoadingFooter so the next page can be requested.
         */
        void onLoadMore();
    }
}
