/*
 * Builds a session-detail "group" row whose holder prepares a four-column grid backed by a
 * SessionImageAdapter. The adapter starts with an empty list, and this code never fills it.
 * bindViewHolder sets the row to GONE on every bind, so it is never displayed. equals always
 * returns false, so the flexible adapter never treats two GroupItems as the same item.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.session.SessionImageAdapter;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class GroupItem extends SessionDetailItem<GroupItem.GroupViewHolder, IHeader> {

    public GroupItem(Activity activity, Session session) {
        super(activity, session);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_group;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public GroupViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexAdapter) {
        return new GroupViewHolder(view, flexAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, GroupViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // Runs after super has set visibility from the session, so the GONE set next always wins.
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
        holder.setItemVisibility(View.GONE);
    }

    public class GroupViewHolder extends SectionViewHolder {

        SessionImageAdapter adapter;

        public GroupViewHolder(View view, FlexibleAdapter flexAdapter) {
            super(view, flexAdapter);
            RecyclerView recyclerView = (RecyclerView) itemView
                    .findViewById(R.id.recycler_view);

            // Four columns, using the activity as the layout manager's context.
            recyclerView.setLayoutManager(
                    new GridLayoutManager(activity, 4));

            adapter = new SessionImageAdapter(
                    itemView.getContext(),
                    new ArrayList<>(),
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_120dp),
                    null);

            recyclerView.setAdapter(adapter);

        }

    }

}
