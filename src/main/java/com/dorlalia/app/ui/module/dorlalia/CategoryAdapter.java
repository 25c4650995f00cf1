/*
 * Shows each ServiceType as an icon row in a RecyclerView and passes taps to an optional listener.
 * Binding builds a CategoryResources from the category code and picks the Vietnamese or English
 * button icon from the current language code. The click handler forwards the bound category and
 * the holder's current adapter position. The list is held by reference, so setCategories swaps it
 * and triggers a full refresh.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.category.CategoryResources;

import java.util.List;

/**
 * Adapter showing the list of categories.
 */

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ServiceType> categories;
    private BaseSectionItem.OnItemActionListener listener;

    /**
     * The listener may be null, in which case taps are dropped. The categories list may also be
     * null, and it then counts as empty.
     */
    public CategoryAdapter(Context context, List<ServiceType> categories, BaseSectionItem.OnItemActionListener listener) {
        super();
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    private void onCategoryClicked(ServiceType category, CategoryViewHolder holder, View view) {
        if (listener != null) {
            // Reported under the action key "category", with holder.getAdapterPosition() read at click time.
            // Nothing happens without a listener.
            listener.onItemAction(category, "category", holder.getAdapterPosition());
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can exist before any data arrives.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position. Every type still inflates the same layout in onCreateViewHolder.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Any failure while binding, such as an index out of range or a failed cast, is caught
            // and printed, and the row is left partly bound.
            final ServiceType category = categories.get(position);
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            CategoryResources categoryResources = new CategoryResources(context, category.code);
            // Only the exact code "vi" selects the Vietnamese icon. Every other language code gets
            // the English one.
            if (LanguageHelper.getLanguageCode().equals("vi")) {
                ImageUtils.loadImage(context, categoryResources.getButtonViIcon(), categoryViewHolder.subjectIcon);
            } else {
                ImageUtils.loadImage(context, categoryResources.getButtonEnIcon(), categoryViewHolder.subjectIcon);
            }

            // The category is captured at bind time. The click listener is replaced on every bind,
            // so a rebound row reports its current category.
            holder.itemView.setOnClickListener(view -> onCategoryClicked(category, categoryViewHolder,  view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list reference without copying.
     */
    public void setCategories(List<ServiceType> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView subjectIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The icon view is looked up once per holder, so binding does not search the view
            // tree.
            subjectIcon = (ImageView) itemView.findViewById(R.id.iv_subject_icon);
        }
    }

}
