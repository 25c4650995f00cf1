/*
 * Section item showing a brand card above a nested list of the brand's studios. bindViewHolder
 * casts the holder and calls bindStudio with the brand and studios held by the item, so setStudios
 * shows up at the next bind. Either part is hidden when its data is missing. A tap on the brand
 * card or on a nested row opens that studio through StudioHelper.
 */
package com.dorlalia.app.ui.module.dorlalia.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.studio.StudioListAdapter;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class BrandStudioItem extends BaseSectionItem {
    Activity activity;
    Studio brand;
    List<Studio> studios;
    /**
     * Value 2 selects spa wording for both headers; any other value selects studio wording.
     */
    int type;

    public BrandStudioItem(Activity activity, int type, Studio brand, List<Studio> studios) {
        this.activity = activity;
        this.brand = brand;
        this.studios = studios;
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_brand_studio;
    }

    public BrandStudioViewHolder newViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new BrandStudioViewHolder(view, adapter);
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindStudioHolder(adapter, (BrandStudioViewHolder) holder, position, payloads);
    }

    public void bindStudioHolder(FlexibleAdapter<IFlexible> adapter, BrandStudioViewHolder holder, int position, List<Object> payloads) {
        holder.bindStudio(brand, studios);
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
    }

    /**
     * Replaces the list without notifying the adapter; the change shows at the next bind.
     */
    public void setStudios(List<Studio> studios) {
        this.studios = studios;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    /**
     * Compares only the studios lists element by element; brand and type are ignored. A null
     * list equals only another null list.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BrandStudioItem) {
            BrandStudioItem item = (BrandStudioItem) o;

            if (studios == null || item.studios == null) {
                return studios == item.studios;
            }
            return java.util.Arrays.equals(studios.toArray(), item.studios.toArray());
        }
        return false;
    }

    /**
     * Implements the nested adapter's ItemListener, so row taps come back to onItemClick.
     */
    public class BrandStudioViewHolder extends SectionViewHolder implements StudioListAdapter.ItemListener {
        View studioView;
        ImageView logoView;
        TextView titleView;
        TextView addressView;
        TextView descriptionView;

        TextView header1View, header2View;
        StudioListAdapter studioAdapter;

        public BrandStudioViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            header1View = (TextView) view.findViewById(R.id.tv_header1);
            header2View = (TextView) view.findViewById(R.id.tv_header2);

            studioView = itemView.findViewById(R.id.icl_studio);
            logoView = (ImageView) studioView.findViewById(R.id.iv_logo);
            titleView = (TextView) studioView.findViewById(R.id.tv_title);
            addressView = (TextView) studioView.findViewById(R.id.tv_address);
            descriptionView = (TextView) studioView.findViewById(R.id.tv_description);

            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // The holder passes itself as the row listener; the nested list uses a vertical
            // LinearLayoutManager.
            studioAdapter = new StudioListAdapter(activity, false, null, this);
            recyclerView.setAdapter(studioAdapter);
            // Starts hidden; bindStudio decides what becomes visible.
            setItemVisibility(View.GONE);
        }

        private void onStudioClick(Studio brand, View view) {
            StudioHelper.openStudio(itemView.getContext(), brand);
        }

        private void updateStudioList(List<Studio> studios) {
            studioAdapter.setItems(studios);
        }

        @Override
        public void onItemClick(Studio studio) {
            StudioHelper.openStudio(itemView.getContext(), studio);
        }

        public void bindStudio(Studio brand, List<Studio> studios) {
            header1View.setText(type == 2 ? R.string.see_this_spa : R.string.see_this_studio);
            header2View.setText(type == 2 ? R.string.spa_of_brand : R.string.studio_of_brand);
            if (brand != null) {
                setItemVisibility(View.VISIBLE);
                titleView.setText(brand.name);
                addressView.setText(brand.shortAddress);

                StringUtils.bindText(descriptionView, brand.shortDescription);
                ImageUtils.loadImage(itemView.getContext(), brand.logoLink, logoView);
                studioView.setOnClickListener((view) -> {
                    onStudioClick(brand, view);
                });

                // Brand without studios: the second header and the list are hidden and the method
                // returns before updateStudioList, so the nested adapter keeps its old items out
                // of sight.
                if (ListUtils.isEmpty(studios)) {
                    header2View.setVisibility(View.GONE);
                    itemView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                    return;
                }
            }  else { // if brand == null
                setItemVisibility(View.GONE);

                // Neither brand nor studios: the whole item stays hidden.
                if (ListUtils.isEmpty(studios)) {
                    return;
                } else {
                    // Shows itemView again after setItemVisibility(GONE), so the list can appear without
                    // the brand card.
                    itemView.setVisibility(View.VISIBLE);
                }
            }
            // Reached only when studios is not empty, with or without a brand.
            header2View.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            // reload list studios
            updateStudioList(studios);
        }

        /**
         * Paging is not used; the nested list shows the whole list it is given.
         */
        @Override
        public void onLoadMore() {

        }
    }
}
