/*
 * Draws the top block of a studio detail list: name, address and logo, plus one booking-quota info
 * line when the studio carries limitation data. It extends DetailItem, which supplies activity and
 * model. createViewHolder builds a SessionTopViewHolder, and both generic bindViewHolder overloads
 * cast the holder and route to the typed one, which runs DetailItem's bind and then fills the
 * views.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class SessionTopItem extends DetailItem {


    public SessionTopItem(Activity activity, Studio model ) {
        super(activity,model);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_top;
    }
    /**
     * Every comparison returns false, even against the same instance, so the adapter never treats
     * two top items as the same item.
     */
    @Override
    public boolean equals(Object obj) {
        return false;
    }

    public SessionTopViewHolder newViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SessionTopViewHolder(view,adapter );
    }

    /**
     * Runs DetailItem's bind first, then fills the views. With a null model only the DetailItem
     * bind runs, and earlier info lines stay in place.
     */
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,SessionTopViewHolder viewHolder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter,viewHolder, position, payloads);
        try {
            if (model != null) {
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.durationView.setVisibility(View.GONE);
                viewHolder.titleView.setText(model.name);
                viewHolder.descriptionView.setText(model.address);
                ImageUtils.loadImage(activity,model.logoLink,viewHolder.logoView);
                List<StyledTextBuilder> infoList = new ArrayList<>();
                TypedValue typedValue = new TypedValue();
                // The quota line reads the first limitation entry only. With remaining 2 and quota
                // 5 it shows the booking prefix, then "2/5" in the theme's colorControlHighlight,
                // then the product-type sentence filled with the current month's full name in the
                // app locale.
                if (!ListUtils.isEmpty(model.limitationPayload)) {
                    // With resolveRefs true, data holds the resolved colour value rather than a
                    // reference to it.
                    activity.getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
                    int highlightColor = typedValue.data;
                    StyledTextBuilder baseText = new StyledTextBuilder();
                    baseText.append(activity.getString(R.string.info_you_can_booking));
                    baseText.append(model.limitationPayload.get(0).remaining + "/" + model.limitationPayload.get(0).quota, new ForegroundColorSpan(highlightColor));
                    int infoText = ProductTypes.DEFAULT_TYPE_ID == 2 ? R.string.info_session_of_this_spa : R.string.info_session_of_this_studio;
                    baseText.append(activity.getString(infoText, new org.joda.time.DateTime().toString("MMMM", LanguageHelper.getLocale())));
                    infoList.add(baseText);
                }

                int liTitleCount = ListUtils.size(infoList);
                    // Old lines are removed first so a recycled holder does not keep lines from a
                    // previous bind. A line that fails to build is printed and skipped.
                    viewHolder.sessionInfoLayout.removeAllViews();
                    for (int i = 0; i < liTitleCount; i++) {
                        try {
                            View v = LayoutInflater.from(activity).inflate(R.layout.text_view_session_info, null);
                            TextView textView = v.findViewById(android.R.id.text1);
                            textView.setText(infoList.get(i).build());
                            viewHolder.sessionInfoLayout.addView(v);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }




    /**
     * The adapter calls this to get the holder type that the typed bind expects.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view,adapter);
    }


    /**
     * Both generic overloads cast to SessionTopViewHolder and route to the typed bind, so any
     * other holder type throws ClassCastException here.
     */
    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final RecyclerView.ViewHolder holder, final int position, List payloads) {
        bindViewHolder(adapter,(SessionTopViewHolder) holder, position, payloads);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter,(SessionTopViewHolder)holder,position,payloads);
    }

    /**
     * View fields are found in field initializers, which run after super(view, adapter) has set
     * itemView.
     */
    public class SessionTopViewHolder extends SectionViewHolder{
        LinearLayout sessionInfoLayout = itemView.findViewById(R.id.ln_session_info);
            TextView timeView = itemView.findViewById(R.id.tv_time);
        TextView durationView = itemView.findViewById(R.id.tv_duration);
        TextView titleView = itemView.findViewById(R.id.tv_title);
        TextView descriptionView = itemView.findViewById(R.id.tv_description);
        ImageView logoView = itemView.findViewById(R.id.iv_logo);

        public SessionTopViewHolder(View view, FlexibleAdapter adapter) {
            super(view,adapter);

        }

    }
}
