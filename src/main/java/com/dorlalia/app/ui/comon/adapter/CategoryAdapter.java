/*
 * Backs a list of check boxes, one per ServiceType, and keeps which are checked in a map keyed by
 * the type's id instead of in the views, so the state survives row recycling and list replacement.
 * Binding restores each box from the map, user toggles update the map and are reported to
 * OnCategoryCheckedListener with the row position, and getCheckedItems returns the map's values.
 * getItemViewType returns the position, so each row has its own view type and a holder is reused
 * only for the same position.
 */
package com.dorlalia.app.ui.comon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorlalia.app.R;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ServiceType> items;
    /**
     * Keyed by id, so the same id given twice keeps one entry, the later object replacing the
     * earlier.
     */
    private HashMap<String, ServiceType> checkedItems = new HashMap<>();
    private OnCategoryCheckedListener listener;

    public CategoryAdapter(Context context, List<ServiceType> items, List<ServiceType> checkedItems, OnCategoryCheckedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        if (checkedItems != null) {
            for (ServiceType checkedItem : checkedItems) {
                this.checkedItems.put(checkedItem.id, checkedItem);
            }
        }
    }

    /**
     * Binding does not reach here, because bindItem detaches the listener while it restores each
     * box.
     */
    private void onItemChecked(ServiceType category, CategoryViewHolder item, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(category.id , category);
        } else {
            checkedItems.remove(category.id);
        }
        if (listener != null) {
            listener.onItemCheckedChanged(category, item.getAdapterPosition(), isChecked);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public void bindItem(CategoryViewHolder item, int position) {
        try {
            ServiceType serviceType = items.get(item.getAdapterPosition());
            // Dropping the listener from the previous binding stops the setChecked below from
            // changing the map entry of the category this holder showed before.
            item.checkBox.setOnCheckedChangeListener(null);
            // Clearing the text first keeps a label from an earlier binding from staying on screen
            // if the title lookup below throws.
            item.checkBox.setText(null);
            // The listener is attached after setChecked, so restoring the state during binding
            // does not notify the outer listener.
            item.checkBox.setChecked(checkedItems.containsKey(serviceType.id));
            item.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(serviceType, item, buttonView, isChecked));
            // Only the first category translation's name is shown. A missing translation throws
            // and is caught below, which leaves the row without a label.
            String categoryTitle = serviceType.categoryTranslations.get(0).name;
            item.checkBox.setText(StringUtils.normalize((CharSequence) categoryTitle));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The list is kept by reference and the checked map is left as is, so ids that also appear in
     * the new list stay checked.
     */
    public void setItems(List<ServiceType> serviceTypes) {
        this.items = serviceTypes;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole checked state; null unchecks every row.
     */
    public void setCheckedItems(List<ServiceType> checkedItems) {
        this.checkedItems.clear();
        if (checkedItems != null) {
            for (ServiceType checkedItem : checkedItems) {
                this.checkedItems.put(checkedItem.id, checkedItem);
            }
        }
        notifyDataSetChanged();
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.check_box_custom_layout, parent, false));
    }

    /**
     * Builds a new list on each call, in the map's iteration order rather than the order of the
     * items.
     */
    public List<ServiceType> getCheckedItems() {
        try {
            List<ServiceType> checkedItemList = new ArrayList<>();
            for (String key : checkedItems.keySet()) {
                checkedItemList.add(checkedItems.get(key));
            }
            return checkedItemList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();

    }

    public interface OnCategoryCheckedListener {
        void onItemCheckedChanged(ServiceType category, int position, boolean isChecked);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
