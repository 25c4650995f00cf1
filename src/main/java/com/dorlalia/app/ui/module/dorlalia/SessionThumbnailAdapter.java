/*
 * Shows sessions as thumbnail cards with course image, title, studio name, start time, duration
 * and category icon, and passes taps to an optional listener. Binding runs entirely inside one try
 * block. A session missing its studio, course or first category therefore stops binding at that
 * step and prints the stack trace. The showRating flag, fixed at construction, shows or hides the
 * rating block for every row. setSessions swaps the list reference and refreshes all rows.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter showing a list of favorited sessions.
 */

public class SessionThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Session> sessions;
    private BaseSectionItem.OnItemActionListener listener;
    /**
     * Fixed at construction, and applied the same way to every row.
     */
    private boolean showRating;

    public SessionThumbnailAdapter(Context context, List<Session> sessions, boolean showRating,
                                   BaseSectionItem.OnItemActionListener listener) {
        super();
        this.context = context;
        this.sessions = sessions;
        this.listener = listener;
        this.showRating = showRating;
    }

    private void onItemClick(Session session, RecyclerView.ViewHolder holder, View view) {
        if (listener != null) {
            // Taps are reported under the action key "session_by_favorited" with holder.getAdapterPosition() read
            // at click time. Nothing happens without a listener.
            listener.onItemAction(session, "session_by_favorited", holder.getAdapterPosition());
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_session_thumbnail_vertical, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final Session session = sessions.get(position);
            ThumbnailViewHolder categoryViewHolder = (ThumbnailViewHolder) holder;

            // The image loads only when the course has a link. Otherwise the thumbnail view is
            // left untouched.
            if (session.course != null && session.course.imageLink != null) {
                ImageUtils.loadImage(context, session.course.imageLink, categoryViewHolder.thumbnail);
            }
            categoryViewHolder.titleText.setText(session.name);
            // A null studio throws here. The rest of the row, including the click listener, then
            // stays unset for this bind.
            categoryViewHolder.addressText.setText(session.studio.name);

            // The holder is captured here, and its adapter position is read at tap time.
            holder.itemView.setOnClickListener(view -> onItemClick(session, holder,  view));

            org.joda.time.DateTime startTime = new org.joda.time.DateTime(session.startAt);
            org.joda.time.DateTime endTime = new org.joda.time.DateTime(session.endAt);
            // The pattern "HH:mm - dd/MM" is applied in the app's locale. For example, 14:30 on 5
            // March shows as "14:30 - 05/03".
            categoryViewHolder.timeText.setText(startTime.toString("HH:mm - dd/MM", LanguageHelper.getLocale()));
            // duration_string receives one argument: the span in minutes followed by the minutes
            // string.
            categoryViewHolder.durationText.setText(context.getResources().getString(R.string.duration_string,
                    TimeUtils.convertTime(startTime.getMillis(), endTime.getMillis(), TimeUnit.MINUTES)
                            + context.getResources().getString(R.string.minutes)));
            // A course with no categories throws here, after the time and duration are already
            // set. The rating layout visibility below is then not updated.
            CategoryResources categoryResources = new CategoryResources(context, session.course.categories.get(0).code);
            ImageUtils.loadImage(context, categoryResources.getCircleIcon(),
                    categoryViewHolder.categoryIcon);

            // The rating block is shown or hidden for every row according to showRating.
            categoryViewHolder.ratingLayout.setVisibility(showRating ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list reference without copying.
     */
    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView addressText;
        LinearLayout ratingLayout;
        TextView timeText;
        TextView durationText;
        ImageView categoryIcon;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.ln_rating);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            categoryIcon = (ImageView) itemView.findViewById(R.id.iv_cate);
        }
    }

}
