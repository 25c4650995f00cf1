/*
 * Shows one studio's reservation state as a single header-style list row. A "published" status
 * shows a button that opens the studio's session list; other states show text, and the action
 * strip is hidden when no button is visible. The adapter gets a ReservationViewHolder from
 * createViewHolder. bindViewHolder passes it to bindReservation, which binds the studio, sets the
 * divider and styles the button.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.SessionListFragment;
import com.dorlalia.app.ui.module.dorlalia.SessionOnlyActivity;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * UI cho view checkin
 */

public class ReservationItem extends AbstractHeaderItem {
    /**
     * Serves as the context for the schedule intent and as the launcher that starts it.
     */
    Activity activity;
    /**
     * Studio shown by this row. setStudio swaps it, and the new one takes effect at the next bind
     * and click.
     */
    Studio studio;

    public ReservationItem(Activity activity, Studio studio) {
        this.studio = studio;
        this.activity = activity;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_state_reservation;
    }

    /**
     * Two rows are equal when StudioHelper.isSameStudio matches their studios. Any other kind of
     * object is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReservationItem){
            ReservationItem item = (ReservationItem)obj;
            return StudioHelper.isSameStudio(studio,item.studio);
        }
        return false;
    }

    public ReservationViewHolder newViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ReservationViewHolder(view,adapter);
    }
    public void setStudio(Studio model) {
        this.studio = model;
    }



    /**
     * Binds the studio's state first, then the divider from the row's adapter position, then the
     * button background.
     */
    public void bindReservation(FlexibleAdapter<IFlexible> adapter,ReservationViewHolder viewHolder, int position, List<Object> payloads) {
        viewHolder.bindStudio(studio);
        viewHolder.updateDividerVisibility(viewHolder.getFlexibleAdapterPosition(), 2);
        viewHolder.applyButtonBackground();
    }




    @Override
    public RecyclerView.ViewHolder createViewHolder(View view,FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindReservation(adapter,(ReservationViewHolder)holder, position, payloads);
    }

    /**
     * View lookups run as field initializers, which Java runs after super(view, adapter), so
     * itemView is already set.
     */
    public class ReservationViewHolder extends SectionViewHolder {
        TextView stateReservationView = itemView.findViewById(R.id.tv_state_reservation);
        TextView cancelView = itemView.findViewById(R.id.tv_cancel);
        TextView checkInView = itemView.findViewById(R.id.tv_check_in);
        View actionLayout = itemView.findViewById(R.id.ln_reservation_action);

        ReservationViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
        /**
         * Leaves only the check-in view visible, relabels it to view the schedule, and routes its
         * click to onViewScheduleClick.
         */
        private void showViewScheduleButton() {
            try {
                checkInView.setVisibility(View.VISIBLE);
                stateReservationView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                checkInView.setText(R.string.view_schedule);
                checkInView.setOnClickListener(this::onViewScheduleClick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows only the checking-booked message and hides both buttons.
         */
        private void showCheckingBooked() {
            try {
                stateReservationView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                checkInView.setVisibility(View.GONE);
                stateReservationView.setText(R.string.state_reservation_checking_booked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Opens SessionOnlyActivity for the outer item's studio, passing three action flags, the
         * studio name as title, its id and its categories. bindStudio shows this button only for a
         * studio with a status, so studio is non-null when it is clicked.
         */
        private void onViewScheduleClick(View view) {
            Intent intent = new Intent(activity, SessionOnlyActivity.class);
            List<String> actions = new ArrayList<>();
            actions.add(SessionListFragment.SHOW_LIST_ONLY_ACTION);
            actions.add("ACTION_HIDE_PLACE");
            actions.add("ACTION_HIDE_AMENITY");
            // The cast holds because actions was created as an ArrayList.
            intent.putStringArrayListExtra("ACTIONS", (ArrayList<String>) actions);
            intent.putExtra("TITLE", studio.name);
            intent.putExtra("ID", studio.studioId);
            intent.putParcelableArrayListExtra("LIST_CATEGORY_ABLE_SHOW", (ArrayList) studio.categories);
            activity.startActivity(intent);
        }

        private void showStateText(Studio studio) {
            try {
                stateReservationView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                checkInView.setVisibility(View.GONE);
                // A null status would show empty text, though bindStudio only calls this with a
                // non-empty one.
                String stateText = studio.status != null ? studio.status : "";
                stateReservationView.setText(stateText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void applyButtonBackground() {
            checkInView.setBackgroundResource(R.drawable.button_gradient_rounded_background);
        }

        /**
         * Status "published" shows the schedule button, and any other non-empty status is shown as
         * text. A null studio or empty status shows the checking-booked message.
         */
        public void bindStudio(Studio studio) {
            try {
                if (studio != null && !TextUtils.isEmpty(studio.status)) {
                    switch (studio.status) {
                        case "published":
                            showViewScheduleButton();
                            break;
                        default:
                            showStateText(studio);
                    }
                } else {
                    showCheckingBooked();
                }
                // The action strip shows only while a button is visible. Only the "published"
                // branch leaves one visible, so every other case hides the strip.
                if (cancelView.getVisibility() == View.VISIBLE || checkInView.getVisibility() == View.VISIBLE) {
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
