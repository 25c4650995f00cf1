/*
 * Builds the rating section of the session-detail screen. It shows the average score, a star bar,
 * the total count, and five per-star progress bars that animate, plus the booking's own review
 * when one exists. getLayoutRes picks a layout by whether the booking has a review, and the
 * holder's bind fills it. bind posts bindSummary to run afterwards for the count bars. Tapping the
 * rating area opens ReviewAllActivity with the session. equals compares the average score and the
 * per-star counts.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.ServiceDetail;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.custom.ProgressBarAnimation;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.rating.ReviewAdapter;
import com.dorlalia.app.ui.module.dorlalia.rating.ReviewAllActivity;
import com.dorlalia.app.util2.NumberFormatter;

import java.util.Arrays;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingItem extends SessionDetailItem<RatingItem.RatingViewHolder, IHeader> {

    public RatingItem(Activity activity, Session session) {
        super(activity, session);
    }

    @Override
    public int getLayoutRes() {
        // Only the have-review layout is expected to contain icl_item_review, which bind looks for
        // before showing a review.
        return session.booking != null && session.booking.review != null
                ? R.layout.item_session_detail_rating_have_review
                : R.layout.item_session_detail_rating;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(o instanceof RatingItem){
            RatingItem other = (RatingItem) o;
            // If either course is null, the exception is printed and the items compare as unequal.
            // Only the same instance is then equal, via the identity check above.
            try {
                return session.course.ratingScore == other.session.course.ratingScore
                        && Arrays.equals(other.session.course.ratingScores, session.course.ratingScores);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public RatingViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexAdapter) {
        return new RatingViewHolder(view, flexAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RatingViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        try {
            holder.bind(session);
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class RatingViewHolder extends SectionViewHolder {

        MaterialRatingBar ratingBar;
        TextView scoreText, totalText;

        ProgressBar star1Bar,
                star2Bar,
                star3Bar,
                star4Bar,
                star5Bar;

        ReviewAdapter.ReviewViewHolder reviewHolder;

        public RatingViewHolder(View view, FlexibleAdapter flexAdapter) {
            super(view, flexAdapter);

            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_bar);
            scoreText = (TextView) itemView.findViewById(R.id.tv_rating_score);
            totalText = (TextView) itemView.findViewById(R.id.tv_total_rating);
            star1Bar = (ProgressBar) itemView.findViewById(R.id.pb_rating_score_1_star);
            star2Bar = (ProgressBar) itemView.findViewById(R.id.pb_rating_score_2_star);
            star3Bar = (ProgressBar) itemView.findViewById(R.id.pb_rating_score_3_star);
            star4Bar = (ProgressBar) itemView.findViewById(R.id.pb_rating_score_4_star);
            star5Bar = (ProgressBar) itemView.findViewById(R.id.pb_rating_score_5_star);
        }

        /**
         * Animates from 0 up to the given count. The fill is relative to the max that bindSummary
         * sets on the bar.
         */
        private void animateBar(ProgressBar progressBar, int progress) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0f, progress);
            anim.setDuration(itemView.getContext().getResources().getInteger(R.integer.anim_duration_slow));
            progressBar.startAnimation(anim);
        }

        private void openReviewAll(Session session, View view) {
            Intent intent = new Intent(activity, ReviewAllActivity.class);
            // The session is passed to ReviewAllActivity under the key "MODEL".
            intent.putExtra("MODEL", session);
            activity.startActivity(intent);
        }

        private void bindSummary(Session session) {
            try {
                // The total is the sum of every per-star count.
                int total = 0;
                for (int i = 0; i < session.course.ratingScores.length; i++) {
                    total += session.course.ratingScores[i];
                }


                // The displayed total is the real sum, taken before the zero guard below.
                totalText.setText(activity.getString(R.string.see_all_total_rating, total));
                // A zero total is raised to 1 so no bar gets a max of 0, and all bars then show
                // empty. For example, counts {1,0,2,3,4} give a total of 10, so the 3-star bar
                // gets max 10 and progress 2, which is 20% filled.
                if (total == 0) total = 1;
                star1Bar.setMax(total);
                star2Bar.setMax(total);
                star3Bar.setMax(total);
                star4Bar.setMax(total);
                star5Bar.setMax(total);

                // Needs at least five entries: index 0 feeds the 1-star bar and index 4 the 5-star
                // bar.
                animateBar(star1Bar, session.course.ratingScores[0]);
                animateBar(star2Bar, session.course.ratingScores[1]);
                animateBar(star3Bar, session.course.ratingScores[2]);
                animateBar(star4Bar, session.course.ratingScores[3]);
                animateBar(star5Bar, session.course.ratingScores[4]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void bind(Session session) {
            // The click listener is set again on every bind and captures the session being bound.
            itemView.findViewById(R.id.ln_rating)
                    .setOnClickListener(v -> openReviewAll(session, v));
            try {
                ServiceDetail service = session.course;
                // The whole section is hidden when there is no course or ratingScores is null or
                // empty.
                if (service != null && !org.apache.commons.lang3.ArrayUtils.isEmpty(service.ratingScores)) {
                    setChildrenVisibility(View.VISIBLE);
                    // The score is formatted by NumberFormatter and shown out of 5.
                    scoreText.setText(NumberFormatter.formatDecimal(service.ratingScore) + "/5");
                    ratingBar.setRating(service.ratingScore);

                    // Show the booking's review, if any
                    Review reviewItem = session.booking == null ? null : session.booking.review;
                    try {
                        if (reviewItem != null) {
                            if (itemView.findViewById(R.id.icl_item_review) != null) {
                                // A new ReviewViewHolder wraps the included review view on each
                                // bind. It is kept in a field so that a later bind without a
                                // review can hide it.
                                reviewHolder = new ReviewAdapter.ReviewViewHolder(itemView.findViewById(R.id.icl_item_review));
                                reviewHolder.itemView.setVisibility(View.VISIBLE);
                                reviewHolder.bind(session, reviewItem);
                                // INVISIBLE rather than GONE keeps the divider's space in the
                                // layout.
                                reviewHolder.dividerView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (reviewHolder != null) {
                                reviewHolder.itemView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {

                    }


                    // bindSummary is queued on the view's UI thread instead of running inline, so
                    // the bars are set and start animating after this bind returns.
                    itemView.post(() -> bindSummary(session));
                } else {
                    setChildrenVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
