/*
 * Shows a studio's amenities as a two-column grid inside one detail section. bindViewHolder first
 * lets DetailItem hide the section when there is no studio. It then hides the section again when
 * the amenity list is empty, or else hands the list to AmenityViewHolder.setAmenities.
 * setAmenities turns each amenity into a SessionItem and swaps the result into the holder's
 * AmenityAdapter, which starts empty and is only filled there.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.amenity.AmenityTextBuilder;
import com.dorlalia.app.R;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.session.AmenityAdapter;
import com.dorlalia.app.ui.module.dorlalia.session.SessionItem;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class AmenityItem extends DetailItem<AmenityItem.AmenityViewHolder, IHeader> {

    public AmenityItem(Activity activity, Studio studio) {
        super(activity, studio);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_amenity;
    }

    @Override
    public AmenityViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AmenityViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AmenityViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        try
        {
            // Both checks are needed because the super call only looks at the model, so a studio
            // with a null or empty amenity list still ends up GONE here.
            if (model != null && !ListUtils.isEmpty(model.amenities)) {
                holder.setItemVisibility(View.VISIBLE);
                holder.setAmenities(model.amenities);
            } else {
                holder.setItemVisibility(View.GONE);
            }
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);

        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean equals(Object object) {
        // Only AmenityItem instances can be equal. A missing model or amenity list only equals
        // another missing one; otherwise each list is turned into an array.
        if (object instanceof AmenityItem) {
            AmenityItem other = (AmenityItem) object;
            List<Amenity> mine = model == null ? null : model.amenities;
            List<Amenity> theirs = other.model == null ? null : other.model.amenities;
            // Arrays.equals compares element by element with equals, so the same amenities in a
            // different order are not equal.
            return mine == null ? theirs == null
                    : theirs != null && java.util.Arrays.equals(mine.toArray(), theirs.toArray());
        }
        return false;
    }

    /**
     * This is an inner class, so activity in setAmenities is the field of the AmenityItem whose
     * createViewHolder built this holder.
     */
    public class AmenityViewHolder extends SectionViewHolder {

        AmenityAdapter adapter;

        public AmenityViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));

            this.adapter = new AmenityAdapter(itemView.getContext(), new ArrayList<>());
            recyclerView.setAdapter(this.adapter);
        }

        public void setAmenities(List<Amenity> amenities) {
            List<SessionItem> items = new ArrayList<>();
            if (amenities != null) {
                for (Amenity amenity : amenities) {
                    AmenityTextBuilder builder = new AmenityTextBuilder(activity, amenity.code);
                    String itemName = amenity.name;
                    // A failure while reading the translations leaves the amenity's own name in
                    // place instead of aborting the whole list.
                    try
                    {
                        // Prefer the first translation when there is one
                        if (!ListUtils.isEmpty(amenity.translations)) {
                            itemName = amenity.translations.get(0).name;
                        }
                    }catch (Exception ignored) {
                    }
                    items.add(new SessionItem(amenity.code, itemName, builder.build(), 0));
                }
            }
            // Each bind passes a freshly built list, and a null input list gives an empty one.
            adapter.updateItems(items);
        }
    }
}
