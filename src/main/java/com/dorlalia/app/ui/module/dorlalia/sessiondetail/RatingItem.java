/*
 * Shows a studio's average rating, the number of ratings and one bar per star level, and opens the
 * review screen when the rating block is tapped. bindViewHolder calls RatingViewHolder.bindRating,
 * which sets the score text and rating bar at once. bindRating then posts updateRatingBars, which
 * sums ratingScores and animates the five bars against that sum. ratingScores is read by index 0
 * to 4 for one to five stars.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.custom.ProgressBarAnimation;
import com.dorlalia.app.ui.module.dorlalia.rating.ReviewStudioActivity;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.NumberFormatter;

import java.util.Arrays;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingItem extends DetailItem<RatingItem.RatingViewHolder, IHeader> {

    public RatingItem(Activity activity, Studio model) {
        super(activity, model);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_rating;
    }

    @Override
    public RatingViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new RatingViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RatingViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        try
        {
            // With a null model the super call has already hidden the section, and bindRating's
            // own catch absorbs the failure.
            holder.bindRating(model);
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);

        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof RatingItem) {
            RatingItem other = (RatingItem) object;
            try
            {
                // If either model is null this comparison throws, which is printed and treated as
                // not equal.
                return other.model.ratingScore == model.ratingScore && Arrays.equals(other.model.ratingScores, model.ratingScores);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public class RatingViewHolder extends SectionViewHolder {

        MaterialRatingBar ratingBar;
        TextView scoreView;
        TextView totalView;

        /**
         * One bar per star level, filled from ratingScores[0] for one star up to ratingScores[4]
         * for five.
         */
        ProgressBar oneStarBar;
        ProgressBar twoStarBar;
        ProgressBar threeStarBar;
        ProgressBar fourStarBar;
        ProgressBar fiveStarBar;

        public RatingViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            scoreView = itemView.findViewById(R.id.tv_rating_score);
            totalView = itemView.findViewById(R.id.tv_total_rating);

            oneStarBar = itemView.findViewById(R.id.pb_rating_score_1_star);
            twoStarBar = itemView.findViewById(R.id.pb_rating_score_2_star);
            threeStarBar = itemView.findViewById(R.id.pb_rating_score_3_star);
            fourStarBar = itemView.findViewById(R.id.pb_rating_score_4_star);
            fiveStarBar = itemView.findViewById(R.id.pb_rating_score_5_star);
        }

        /**
         * A new animation with 0 and score as its bounds is started on every call, lasting the
         * slow duration from resources.
         */
        private void animateBar(ProgressBar progressBar, int score) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, score);
            anim.setDuration(itemView.getContext().getResources().getInteger(R.integer.anim_duration_slow));
            progressBar.startAnimation(anim);
        }

        private void openReviewStudio(Studio model, View v) {
            Intent intent = new Intent(activity, ReviewStudioActivity.class);
            intent.putExtra("MODEL", model);
            activity.startActivity(intent);
        }

        private void updateRatingBars(Studio model) {
            try {
                // The total is the sum of all entries; for example, [1, 0, 2, 3, 4] gives 10.
                int total = 0;
                for (int i = 0; i < model.ratingScores.length; i++) {
                    total += model.ratingScores[i];
                }

                // The text shows the real total, including 0, before it is raised for the bars.
                totalView.setText(activity.getString(R.string.see_all_total_rating, total));

                // Keep the bars' max above zero
                if (total == 0) total = 1;

                // With total 10, each bar's max is 10, so the five-star bar fills to 4 of 10; with
                // no ratings the max is 1 and every bar stays at 0.
                oneStarBar.setMax(total);
                twoStarBar.setMax(total);
                threeStarBar.setMax(total);
                fourStarBar.setMax(total);
                fiveStarBar.setMax(total);

                // An array shorter than five entries throws here after the earlier bars have
                // started, and the catch drops the rest.
                animateBar(oneStarBar, model.ratingScores[0]);
                animateBar(twoStarBar, model.ratingScores[1]);
                animateBar(threeStarBar, model.ratingScores[2]);
                animateBar(fourStarBar, model.ratingScores[3]);
                animateBar(fiveStarBar, model.ratingScores[4]);
            }catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        public void bindRating(Studio model) {
            try {
                View view = itemView.findViewById(R.id.ln_rating);
                // The click listener is set before the check, so the rating block opens the review
                // screen even when its children are hidden.
                view.setOnClickListener(v -> openReviewStudio(model, v));
                // ArrayUtils.isEmpty is true for both a null and a zero-length array.
                if (!org.apache.commons.lang3.ArrayUtils.isEmpty(model.ratingScores)) {
                    setChildrenVisibility(View.VISIBLE);
                    scoreView.setText(NumberFormatter.formatDecimal(model.ratingScore) + "/5");
                    ratingBar.setRating(model.ratingScore);
                    // Posted to the view's message queue, so the bar setup and animations run
                    // after this bind has returned, using the model captured here.
                    itemView.post(() -> updateRatingBars(model));
                } else {
                    setChildrenVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
