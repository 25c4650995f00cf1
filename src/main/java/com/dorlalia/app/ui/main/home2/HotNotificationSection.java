/*
 * Shows booking notices as swipeable pages on the home feed, or a guest page for a signed-out user
 * with no booking data. The section keeps the latest booking data and the last holder it bound.
 * setNotifications can therefore refresh a visible holder at once, while bindViewHolder replays
 * the stored data into whichever holder it gets. The holder rebuilds all page fragments and a new
 * pager adapter on each update, and a page transformer scales and fades cards by their distance
 * from the centered page.
 */
package com.dorlalia.app.ui.main.home2;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.ui.custom.ViewPagerWrapContent;
import com.dorlalia.app.ui.main.hotnotice.GuestFragment;
import com.dorlalia.app.ui.main.hotnotice.HotNoticeFragment;
import com.dorlalia.app.ui.main.hotnotice.HotNoticeV2Fragment;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.slide.SlidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class HotNotificationSection extends BaseSectionItem<HotNotificationSection.HotNotificationViewHolder, IHeader> {

    com.dorlalia.app.model2.Booking notifications;

    AppCompatActivity activity;

    /**
     * Last holder bound, or null before the first bind.
     */
    HotNotificationViewHolder holder;

    public HotNotificationSection(AppCompatActivity activity, com.dorlalia.app.model2.Booking notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_hot_notification;
    }

    @Override
    public HotNotificationViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HotNotificationViewHolder(view, adapter);
    }

    public void setNotifications(com.dorlalia.app.model2.Booking notifications) {
        this.notifications = notifications;
        // Before any bind the data is only stored, and the next bind applies it.
        if (this.holder != null)
            this.holder.setNotifications(notifications);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HotNotificationViewHolder holder, int position, List<Object> payloads) {
        this.holder = holder;
        this.holder.setNotifications(notifications);
    }

    public class HotNotificationViewHolder extends SectionViewHolder {

        /**
         * Field initializers run after super() has set itemView, so this lookup can use it.
         */
        ViewPagerWrapContent pager = (ViewPagerWrapContent) itemView.findViewById(R.id.view_pager_hot_notification);

        public HotNotificationViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            pager.setPageMargin(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_with_view_small));

            pager.setPageTransformer(false, (page, position) -> transformPage(page, position));
            if (this.adapter == null) {
                this.adapter = new SlidePagerAdapter<>(activity.getSupportFragmentManager(), new ArrayList<Fragment>());
                pager.setAdapter(this.adapter);
                // Up to three pages on each side of the current one stay built while swiping.
                pager.setOffscreenPageLimit(3);
            } else {
                setNotifications(notifications);
            }
        }

        SlidePagerAdapter adapter;

        // Shrinks and fades pages the further they are from the centered one.
        private void transformPage(View page, float position) {
            int pageWidth = pager.getMeasuredWidth() -
                    pager.getPaddingLeft() - pager.getPaddingRight();
            int paddoinglef = pager.getPaddingLeft();
            // Offset in page widths from the current scroll position: 0 is centered, 1 one page
            // right, -1 one page left.
            float transformPos = (float) (page.getLeft() -
                    (pager.getScrollX() + paddoinglef)) / pageWidth;

            CardView cardView = (CardView) page.findViewById(R.id.cv_container);

            // The factor 1.0 - 0.8f is about 0.2, so scale and opacity drop about 0.2 per page
            // width with floors past half a page: at 1 the scale is 0.8 and alpha 204; at 3 the
            // scale stays 0.8 and alpha hits its 0.5 floor, 127.
            if (transformPos <= -0.5 || transformPos >= 0.5) {
                float s = (float) Math.max(0.8f, 1 - Math.abs(transformPos) * (1.0 - 0.8f));
                page.setScaleY(s);
                int a = (int) (255 * Math.max(0.5, 1 - (1.0 - 0.8f) * Math.abs(transformPos)));
                cardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, a));
            } else {
                // Within half a page the values only cap at 1.0; at 0.25 the scale is 0.95 and
                // alpha 242.
                float s = (float) Math.min(1.0, 1 - Math.abs(transformPos) * (1.0 - 0.8f));
                page.setScaleY(s);
                int a = (int) (255 * Math.min(1.0, 1 - (1.0 - 0.8f) * Math.abs(transformPos)));
                cardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, a));
            }

        }


        public void setNotifications(com.dorlalia.app.model2.Booking notifications) {
            try {
                List<Fragment> fragments = new ArrayList<>();
                // With no data a guest page is added only when nobody is logged in, so a logged-in
                // user gets no pages and the section hides.
                if (notifications == null || notifications.reservations == null) {
                    if (!UserSession.isLoggedIn())
                        fragments.add(GuestFragment.newInstance());
                } else {
                    List<Fragment> primary = new ArrayList<>();
                    List<Fragment> secondary = new ArrayList<>();
                    // One counter spans both loops, so after two upcoming bookings the first
                    // reviewable one gets index 2.
                    int index = 0;
                    if (notifications.reservations.upcoming != null) {
                        for (Booking booking :
                                notifications.reservations.upcoming) {
                            primary.add(HotNoticeV2Fragment.newInstance(booking, index++));
                        }
                    }
                    if (notifications.reservations.reviewable != null) {
                        for (Booking booking :
                                notifications.reservations.reviewable) {
                            secondary.add(HotNoticeFragment.newInstance(booking, index++));
                        }
                    }

                    // Upcoming notices come first, then reviewable ones.
                    fragments.addAll(primary);
                    fragments.addAll(secondary);

                }

                // A fresh adapter replaces the previous one on every call.
                adapter = new SlidePagerAdapter<>(activity.getSupportFragmentManager(), fragments);
                pager.setAdapter(adapter);
                setItemVisibility(adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);

            } catch (Exception ex) {
                // Any failure while building pages is logged and the section is hidden.
                Log.e("HotNotificationSection", "Could not build notice pages", ex);
                setItemVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Reports no match for any object, this one included.
        return false;
    }

}
