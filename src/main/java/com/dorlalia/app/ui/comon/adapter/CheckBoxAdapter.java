package com.dorlalia.app.ui.comon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Backs a list of check boxes, one per Amenity, and keeps which are checked in a map keyed by
 * amenityId instead of in the views, so the state survives row recycling and list replacement.
 * Binding restores each box from the map, user toggles update the map and are reported to
 * OnItemCheckedListener with the row position, and getCheckedItems returns the map's values.
 * getItemViewType returns the position, so each row has its own view type and a holder is reused
 * only for the same position.
 */
public class CheckBoxAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Amenity> items;
    /**
     * Keyed by amenityId, so the same id given twice keeps one entry, the later object replacing
     * the earlier.
     */
    private HashMap<String, Amenity> checkedItems = new HashMap<>();
    private OnItemCheckedListener listener;

    public CheckBoxAdapter(Context context, List<Amenity> items, List<Amenity> checkedItems, OnItemCheckedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        if (checkedItems != null) {
            for (Amenity checkedItem : checkedItems) {
                this.checkedItems.put(checkedItem.amenityId, checkedItem);
            }
        }
    }

    /**
     * Binding does not reach here, because bindItem detaches the listener while it restores each
     * box.
     */
    private void onItemChecked(Amenity amenity, CheckBoxViewHolder item, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(amenity.amenityId, amenity);
        } else {
            checkedItems.remove(amenity.amenityId);
        }
        if (listener != null) {
            listener.onItemCheckedChanged(amenity, item.getAdapterPosition(), isChecked);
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
        return createCheckBoxViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckBoxViewHolder) holder, position);
    }

    public void bindItem(CheckBoxViewHolder item, int position) {
        try {
            Amenity amenity = items.get(item.getAdapterPosition());
            // The listener is detached while the restored state is applied, so binding does not
            // notify the outer listener.
            item.checkBox.setOnCheckedChangeListener(null);
            // Clearing the text first keeps a label from an earlier binding from staying on screen
            // if the title lookup below throws.
            item.checkBox.setText("");
            // With the previous binding's listener gone, this does not touch the map entry of the
            // amenity the holder showed before.
            item.checkBox.setChecked(checkedItems.containsKey(amenity.amenityId));
            item.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(amenity, item, buttonView, isChecked));
            // Only the first translation's name is shown. A missing translation throws and is
            // caught below, which leaves the row without a label.
            String amenityTitle = amenity.translations.get(0).name;
            item.checkBox.setText(StringUtils.normalize((CharSequence) amenityTitle));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The list is kept by reference and the checked map is left as is, so amenities whose ids also
     * appear in the new list stay checked.
     */
    public void setItems(List<Amenity> amenities) {
        this.items = amenities;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole checked state; null unchecks every row.
     */
    public void setCheckedItems(List<Amenity> checkedItems) {
        this.checkedItems.clear();
        if (checkedItems != null) {
            for (Amenity checkedItem : checkedItems) {
                this.checkedItems.put(checkedItem.amenityId, checkedItem);
            }
        }
        notifyDataSetChanged();
    }

    public CheckBoxViewHolder createCheckBoxViewHolder(ViewGroup parent, int viewType) {
        return new CheckBoxViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.check_box_custom_layout, parent, false));
    }

    /**
     * Builds a new list on each call, in the map's iteration order rather than the order of the
     * items.
     */
    public List<Amenity> getCheckedItems() {
        try {
            List<Amenity> checkedItemList = new ArrayList<>();
            for (String key : checkedItems.keySet()) {
                checkedItemList.add(checkedItems.get(key));
            }
            return checkedItemList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();

    }

    public interface OnItemCheckedListener {
        void onItemCheckedChanged(Amenity amenity, int position, boolean isChecked);
    }

    class CheckBoxViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
