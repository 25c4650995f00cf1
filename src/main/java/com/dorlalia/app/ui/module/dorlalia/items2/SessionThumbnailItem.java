/*
 * Renders one class session as a row with course thumbnail, studio name, start time, length,
 * category icon and a title highlighted by the search keywords. bindViewHolder hands the session
 * and keyword to the holder, whose bind fills each view in turn inside a try, so a failure stops
 * the rest of the row without crashing. A row tap reports the session and key to the listener.
 * Items are equal when their session ids match.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import java.util.List;
import java.util.concurrent.TimeUnit;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

/**
 * Session row. Every instance has key "session"; the keyword argument is passed to bind as the
 * highlight keywords.
 */
public class SessionThumbnailItem extends KeyedItem<SessionThumbnailItem.SessionThumbnailViewHolder, IHeader> {
    private Session session;

    /**
     * keyword may be null or empty, in which case the title is shown without highlighting.
     */
    public SessionThumbnailItem(Session session,String keyword, OnItemActionListener listener) {
        super("session");
        this.session=session;
        this.keyword=keyword;
        this.listener=listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_thumbnail_vertical;
    }

    private String keyword;
    private OnItemActionListener listener;

    @Override
    public SessionThumbnailViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SessionThumbnailViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SessionThumbnailViewHolder holder, int position, List<Object> payloads) {
        // keyword becomes the keywords that highlightTitle searches for in the session name.
        holder.bind(session,this.keyword);
    }

    public class SessionThumbnailViewHolder extends SectionViewHolder {
        /**
         * These initializers run after the super constructor returns, so itemView is already set
         * when findViewById is called.
         */
        ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView addressView = (TextView) itemView.findViewById(R.id.tv_address);
        LinearLayout ratingLayout = (LinearLayout) itemView.findViewById(R.id.ln_rating);
        TextView timeView = (TextView) itemView.findViewById(R.id.tv_time);
        TextView durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        ImageView categoryIcon = (ImageView) itemView.findViewById(R.id.iv_cate);

        public SessionThumbnailViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
        }

        private void onSessionClick(Session session, View view){
            if (listener!=null){
                // key is the enclosing item's field, so every report from this method carries
                // "session".
                listener.onItemAction(session,key,getFlexibleAdapterPosition());
            }
        }

        private void onFavoritedClick(Session session, View view){
            if (listener!=null){
                listener.onItemAction(session,"session_by_favorited",getFlexibleAdapterPosition());
            }
        }

        public void bind(Session session,String keywords) {
            try {
                //Thumbnail
                if (session.course != null && session.course.imageLink != null) {
                    ImageUtils.loadImage(itemView.getContext(), session.course.imageLink, thumbnailView);
                } else {
                    ImageUtils.loadImage(itemView.getContext(), R.drawable.img_placeholder, thumbnailView);
                }
                //Address
                addressView.setText(session.studio.name);

                itemView.setOnClickListener(view -> onFavoritedClick(session, view));

                //Time
                org.joda.time.DateTime startTime = new org.joda.time.DateTime(session.startAt);
                org.joda.time.DateTime endTime = new org.joda.time.DateTime(session.endAt);

                // Formats as hour:minute then day/month, using the locale from LanguageHelper.
                timeView.setText(startTime.toString("HH:mm - dd/MM", LanguageHelper.getLocale()));
                // The value TimeUtils returns for the two millisecond bounds with TimeUnit.MINUTES
                // gets the minutes suffix appended and then fills the duration_string placeholder.
                durationView.setText(itemView.getContext().getResources()
                        .getString(R.string.duration_string, TimeUtils.convertTime(startTime.getMillis(), endTime.getMillis(), TimeUnit.MINUTES) + itemView.getContext().getResources().getString(R.string.minutes)));
                //Star rating
                ratingLayout.setVisibility(View.GONE);

                //Session content click
                itemView.setOnClickListener(view -> onSessionClick(session,view));

                //Category icon
                try {
                    // A separate try keeps an icon failure from skipping the title highlight
                    // below; only the first category's code picks the icon.
                    if (session.course == null || !ListUtils.isNotEmpty(session.course.categories)) {
                        // Clearing the drawable stops a reused holder from showing a previous
                        // session's icon.
                        categoryIcon.setImageDrawable(null);
                    } else {
                        CategoryResources categoryResources = new CategoryResources(itemView.getContext(), session.course.categories.get(0).code);
                        ImageUtils.loadImage(itemView.getContext(), categoryResources.getCircleIcon(), categoryIcon);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //Highlight name contanins search text
                highlightTitle(session.name,keywords);
            } catch (Exception e) {
                // Any failure above is only logged; views not yet reached keep whatever they
                // showed before.
                e.printStackTrace();
            }
        }

        /**
         * name receives the search keywords, and title is the session name to display.
         */
        private void highlightTitle(String title,String name){
            //Highlight name
            try {
                // With no keywords the title is shown plain, and the text colour is left as it
                // was.
                if (TextUtils.isEmpty(name)){
                    titleView.setText(title);
                    return;
                }

                //Highlight name contanins search text
                final SpannableString spannableString = new SpannableString(title);
                //init normal title color
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black_text_color_selector));

                // Spans use offsets from this normalized copy on the original title.
                String normalizedTitle = StringUtils.normalize(title);
                // Splitting on single spaces turns doubled spaces into empty keys, which are
                // skipped.
                String[] keys = StringUtils.normalize(name).split(" ");

                for (int i = 0; i < keys.length; i++){
                    // Skipping empty keys keeps the search loop from matching the empty string at
                    // offset after offset.
                    if (keys[i].isEmpty()){
                        continue;
                    }
                    int index = -1;
                    do {
                        // After a hit at i the next search starts at i + 2; key "an" in "banana"
                        // marks 1–3 and 3–5.
                        index = normalizedTitle.indexOf(keys[i], ++index);
                        if (index == -1){
                            break;
                        }
                        spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.pink)), index, index + keys[i].length(), 18);
                        index++;
                    } while (true);
                }
                titleView.setText(spannableString);

            }catch (Exception ex){
                // Any exception while normalizing or setting spans leaves the plain title.
                titleView.setText(title);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SessionThumbnailItem) {
            SessionThumbnailItem other = (SessionThumbnailItem) o;

            // Equality joins the key "session" with the session id, so rows for the same session
            // are equal whatever their keyword.
            return other.key.concat(other.session.sessionId).equals(this.key.concat(this.session.sessionId));
        }

        return false;
    }
}
