/*
 * Defines a studio detail section with a four-column grid of large images. bindViewHolder always
 * ends by hiding it, which overrides the visibility set by DetailItem, and the grid's adapter is
 * never given items.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.session.SessionImageAdapter;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class GroupItem extends DetailItem<GroupItem.GroupViewHolder, IHeader> {

    public GroupItem(Activity activity, Studio model) {
        super(activity, model);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_group;
    }

    @Override
    public GroupViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new GroupViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, GroupViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
        // Runs after the super call, so the section stays GONE even when the model is set.
        holder.setItemVisibility(View.GONE);
    }

    @Override
    public boolean equals(Object object) {
        // Returns false even for the same instance, so this item never matches another one, itself
        // included.
        return false;
    }

    public class GroupViewHolder extends SectionViewHolder {

        SessionImageAdapter adapter;

        public GroupViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            // activity comes from the GroupItem that built this holder, since this is an inner
            // class.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(layoutManager);

            // Images are sized from the 120dp dimension resource, and a null listener is passed
            // for taps.
            this.adapter = new SessionImageAdapter(itemView.getContext(), new ArrayList<>(), activity.getResources().getDimensionPixelSize(R.dimen.dimen_120dp), null);
            recyclerView.setAdapter(this.adapter);
        }
    }
}
