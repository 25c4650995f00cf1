/*
 * Renders the top header of a session detail list: start time, duration, session name, studio
 * name, category logo and a stack of highlighted info lines. It builds on SessionDetailItem, whose
 * bind runs first and which provides the activity and session fields used here. bindViewHolder
 * collects up to two StyledTextBuilder lines, one for course progress and one for the studio's
 * first booking quota. It then empties the info layout and inflates one row per line.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.category.CategoryResources;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionTopItem extends SessionDetailItem {

    /**
     * Looks up its views once per inflated row. Binding only sets their content.
     */
    public class TopViewHolder extends SectionViewHolder {
        ImageView logoView;
        TextView descriptionText;
        TextView durationText;
        LinearLayout sessionInfoLayout;
        TextView timeText;
        TextView titleText;

        public TopViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.sessionInfoLayout = (LinearLayout) this.itemView.findViewById(R.id.ln_session_info);
            this.timeText = (TextView) this.itemView.findViewById(R.id.tv_time);
            this.durationText = (TextView) this.itemView.findViewById(R.id.tv_duration);
            this.titleText = (TextView) this.itemView.findViewById(R.id.tv_title);
            this.descriptionText = (TextView) this.itemView.findViewById(R.id.tv_description);
            this.logoView = (ImageView) this.itemView.findViewById(R.id.iv_logo);
        }
    }

    public SessionTopItem(Activity activity, Session session) {
        super(activity, session);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_top;
    }

    public TopViewHolder newViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TopViewHolder(view, adapter);
    }

    /**
     * Framework entry point. The cast holds because createViewHolder always builds a
     * TopViewHolder.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (TopViewHolder) holder, position, payloads);
    }

    /**
     * Overrides the SessionDetailItem overload, so a bind through the base type also reaches the
     * TopViewHolder version.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (TopViewHolder) holder, position, payloads);
    }

    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TopViewHolder holder, int position, List<Object> payloads) {
        // The base bind runs first. For a null session, everything below is skipped except the
        // divider update.
        super.bindViewHolder(adapter, holder, position, payloads);
        try {
            if (this.session != null) {
                DateTime startDateTime = new DateTime(this.session.startAt);
                DateTime endDateTime = new DateTime(this.session.endAt);
                holder.timeText.setText(startDateTime.toString(DatePatterns.TIME_WEEKDAY_DATE, LanguageHelper.getLocale()));
                holder.durationText.setText(this.activity.getResources().getString(R.string.duration_string, new Object[]{TimeUtils.convertTime(startDateTime.toDate(), endDateTime.toDate(), TimeUnit.MINUTES) + this.activity.getResources().getString(R.string.minutes)}));
                holder.titleText.setText(this.session.name);
                // The description is set only for a non-empty studio name. Otherwise the view
                // is cleared.
                if (!(this.session.studio == null || TextUtils.isEmpty(this.session.studio.name))) {
                    holder.descriptionText.setText(this.session.studio.name);
                } else {
                    holder.descriptionText.setText("");
                }
                CategoryResources categoryResources;
                List mInfos = new ArrayList();
                int accentColor;
                // Cleared first so a recycled row does not keep another session's logo when no
                // category icon is loaded below.
                holder.logoView.setImageDrawable(null);
                if (this.session.course != null) {
                    TypedValue typedValue = new TypedValue();
                    // Course progress appears only for a positive index. For example, index 3 of
                    // 10 sessions gives the info text, then "3/10" in the theme's colorPrimary,
                    // then the course suffix.
                    if (this.session.index > 0) {
                        this.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        accentColor = typedValue.data;
                        StyledTextBuilder infoBuilder = new StyledTextBuilder();
                        infoBuilder.append(this.activity.getString(R.string.info_session));
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(this.session.index);
                        stringBuilder.append("/");
                        stringBuilder.append(this.session.course.totalSessions);
                        infoBuilder.append(stringBuilder.toString(), new ForegroundColorSpan(accentColor));
                        infoBuilder.append(this.activity.getString(R.string.info_of_course));
                        mInfos.add(infoBuilder);
                    }
                    if (!ListUtils.isEmpty(this.session.course.categories)) {
                        categoryResources = new CategoryResources(this.activity, this.session.course.categories.get(0).code);
                        ImageUtils.loadImage(this.activity, categoryResources.getCircleIcon(), holder.logoView);
                    }
                }
                // Only the first quota is shown. Example: remaining 2, quota 8 shows "2/8" in
                // colorControlHighlight, followed by the start month's name.
                if (this.session.studio != null && ListUtils.isNotEmpty(this.session.studio.limitationPayload)) {
                    TypedValue typedValue2 = new TypedValue();
                    this.activity.getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue2, true);
                    accentColor = typedValue2.data;
                    StyledTextBuilder builder2 = new StyledTextBuilder();
                    builder2.append(this.activity.getString(R.string.info_you_can_booking));
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(this.session.studio.limitationPayload.get(0).remaining);
                    stringBuilder2.append("/");
                    stringBuilder2.append(this.session.studio.limitationPayload.get(0).quota);
                    builder2.append(stringBuilder2.toString(), new ForegroundColorSpan(accentColor));
                    // The spa or studio wording here follows ProductTypes.DEFAULT_TYPE_ID, not the
                    // session's own service type.
                    builder2.append(this.activity.getString(ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.info_session_of_this_spa : R.string.info_session_of_this_studio, new Object[]{startDateTime.toString("MMMM", LanguageHelper.getLocale())}));
                    mInfos.add(builder2);
                }
                // Old rows are removed before new ones are added, so rebinding the same holder
                // does not stack duplicate lines. Each row has its own try, so one failed inflate
                // drops only that line.
                int size = ListUtils.size(mInfos);
                holder.sessionInfoLayout.removeAllViews();
                for (int i = 0; i < size; i++) {
                    try {
                        View view = LayoutInflater.from(this.activity).inflate(R.layout.text_view_session_info, null);
                        StyledTextBuilder text = (StyledTextBuilder) mInfos.get(i);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(text.build());
                        holder.sessionInfoLayout.addView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for a null session too, so divider state is still set for the holder's
            // position.
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    /**
     * No two instances are ever equal, not even an item compared with itself.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }
}
