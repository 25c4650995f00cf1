/*
 * Shows a studio's service types as a four-column grid of circle icons and opens a filtered
 * session list when one is tapped. bindViewHolder hands the model's categories to
 * CategoryViewHolder.setCategories. That method sets the header from categoryType, keeps the list
 * and fills a SessionImageAdapter. The holder is also that adapter's click listener, so
 * onItemClick reads the kept list by the tapped position, and setCategories must have run for the
 * tapped category to be sent along.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.SessionListFragment;
import com.dorlalia.app.ui.module.dorlalia.SessionOnlyActivity;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.session.SessionImageAdapter;
import com.dorlalia.app.ui.module.dorlalia.session.SessionItem;
import com.dorlalia.category.CategoryResources;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class CategoryItem extends DetailItem<CategoryItem.CategoryViewHolder, IHeader> {

    /**
     * Only the value 2 is checked: 2 gives the service header, and any other value gives the
     * subject header.
     */
    int categoryType;


    public CategoryItem(Activity activity, int categoryType, Studio model) {
        super(activity, model);
        this.categoryType = categoryType;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_category;
    }

    @Override
    public CategoryViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CategoryViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CategoryViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // A missing model is passed on as a null list, which setCategories accepts.
        holder.setCategories(model != null ? model.categories : null);
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof CategoryItem) {
            CategoryItem other = (CategoryItem) object;
            List<ServiceType> mine = model != null ? model.categories : null;
            List<ServiceType> theirs = other.model != null ? other.model.categories : null;
            // Two null lists are equal, and a null list never equals a non-null one; otherwise
            // elements are compared in order with equals.
            if (mine == null || theirs == null) return mine == theirs;
            return java.util.Arrays.equals(theirs.toArray(), mine.toArray());
        }
        return false;
    }

    /**
     * Inner class: model, activity and categoryType in this holder belong to the CategoryItem
     * whose createViewHolder built it.
     */
    public class CategoryViewHolder extends SectionViewHolder implements SessionImageAdapter.OnItemClickListener {

        SessionImageAdapter adapter;
        TextView headerText;
        private List<ServiceType> categories;

        public CategoryViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(layoutManager);

            // The icon size comes from the 80dp dimension resource, converted to pixels for the
            // current screen.
            this.adapter = new SessionImageAdapter(activity, new ArrayList<>(), activity.getResources().getDimensionPixelSize(R.dimen.dimen_80dp), this);
            recyclerView.setAdapter(this.adapter);
            headerText = view.findViewById(R.id.tv_header);
        }

        @Override
        public void onItemClick(SessionItem item, int position) {
            Intent intent = new Intent(activity, SessionOnlyActivity.class);
            List<String> actions = new ArrayList<>();
            actions.add(SessionListFragment.SHOW_LIST_ONLY_ACTION);
            actions.add("ACTION_HIDE_PLACE");
            actions.add("ACTION_HIDE_AMENITY");
            // The target screen gets the list-only action plus the two hide flags as one string
            // list.
            intent.putStringArrayListExtra("ACTIONS", (ArrayList<String>) actions);
            intent.putExtra("TITLE", model.name);
            intent.putExtra("ID", model.studioId);
            // This cast needs model.categories to be an ArrayList at run time, and it sits outside
            // the try below.
            intent.putParcelableArrayListExtra("LIST_CATEGORY_ABLE_SHOW", (ArrayList<? extends Parcelable>) model.categories);
            try {
                // Sends only the tapped category. If no list was stored or the position is out of
                // range, the exception is swallowed and the screen opens without this extra.
                List<ServiceType> serviceTypes = new ArrayList<>();
                serviceTypes.add(categories.get(position));
                intent.putParcelableArrayListExtra("DATA_CATEGORIES", (ArrayList<? extends Parcelable>) serviceTypes);
            }catch (Exception ignored) {
            }
            activity.startActivity(intent);
        }

        public void setCategories(List<ServiceType> categories) {
            try
            {
                headerText.setText(categoryType == 2 ? R.string.service_provided : R.string.subject_provided);
                // Kept so onItemClick can map an adapter position back to its ServiceType; items
                // are built in the same order, so positions line up.
                this.categories = categories;
                List<SessionItem> items = new ArrayList<>();
                // A null list leaves items empty, so the adapter receives an empty list.
                if (categories != null) {
                    for (ServiceType category : categories) {
                        CategoryResources res = new CategoryResources(itemView.getContext(), category.code);
                        items.add(new SessionItem(category.code, category.name, res.getCircleIcon(), 0));
                    }
                }
                adapter.updateItems(items);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
