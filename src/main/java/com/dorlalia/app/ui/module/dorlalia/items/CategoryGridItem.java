/*
 * Renders a titled grid of service categories as one row of the outer FlexibleAdapter list. The
 * inner view holder builds a SectionGridHolder when it is constructed. It gives that grid its own
 * CategoryAdapter, wired to the item's listener and title. Each bind then hands the item's current
 * category list to that inner adapter or hides the whole row. setCategories only swaps the field,
 * so a new list appears on the next bind.
 */
package com.dorlalia.app.ui.module.dorlalia.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.ui.custom.SectionGridHolder;
import com.dorlalia.app.ui.module.dorlalia.CategoryAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class CategoryGridItem extends SectionItem {
    private String title;
    private List<ServiceType> categories;
    private BaseSectionItem.OnItemActionListener listener;

    public CategoryGridItem(String title, List<ServiceType> categories, BaseSectionItem.OnItemActionListener listener) {
        super("category");
        this.title = title;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_grid_collection_layout;
    }

    public CategoryGridViewHolder createCategoryViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CategoryGridViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindCategoryViewHolder(adapter, (CategoryGridViewHolder) holder, position, payloads);
    }

    public void bindCategoryViewHolder(FlexibleAdapter<IFlexible> adapter, CategoryGridViewHolder holder, int position, List<Object> payloads) {
        holder.bind(categories);
    }

    public void setCategories(List<ServiceType> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createCategoryViewHolder(view, adapter);
    }

    public class CategoryGridViewHolder extends SectionViewHolder {
        SectionGridHolder gridSection;
        CategoryAdapter adapter;
        View emptyView;

        public CategoryGridViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            gridSection = new SectionGridHolder(itemView, 3, 5);
            // The nested adapter starts with no data and receives the categories only in bind.
            this.adapter = new CategoryAdapter(view.getContext(), null, listener);
            gridSection.recyclerView.setAdapter(this.adapter);
            // Turned off so the inner grid does not take part in nested scrolling with the outer
            // list.
            gridSection.recyclerView.setNestedScrollingEnabled(false);
            gridSection.headerLayout.setTitle(title);
            emptyView = view.findViewById(R.id.icl_empty);
        }

        public void bind(List<ServiceType> categories) {
            // A list that fails ListUtils.isNotEmpty hides the row and its children rather than
            // showing an empty grid. In that case the inner adapter keeps whatever it held before.
            if (ListUtils.isNotEmpty(categories)) {
                setItemVisibility(View.VISIBLE);
                this.adapter.setCategories(categories);
            } else {
                setItemVisibility(View.GONE);
            }
            // This section never uses the empty placeholder, so it is hidden on both paths.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CategoryGridItem) {
            CategoryGridItem categoryGridItem = (CategoryGridItem) o;
            // Only the fixed tag "category" is compared, so any two CategoryGridItem instances are
            // equal regardless of title or categories.
            return categoryGridItem.tag.equals(this.tag);
        }
        return false;
    }
}
