/*
 * Shows a list of District items as checkbox rows and keeps the checked ones in a map keyed by
 * slug. The constructor and setCheckedItems fill that map, and bindItem reads it to set each box.
 * Each box's change listener goes through onItemChecked, which adds or removes the entry before
 * telling the ItemCheckedListener. getCheckedItems copies the map's values out. The shown list and
 * the checked list are matched only by slug, so a checked District need not be the same object as
 * the one shown.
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
import com.dorlalia.app.model.District;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckableItemAdapter extends RecyclerView.Adapter {

  /**
   * Checked items keyed by slug. A later item with the same slug replaces the earlier one, so each
   * slug is checked at most once.
   */
  private HashMap<String, District> checkedItems;
  private List<District> items;
  private Context context;
  private ItemCheckedListener listener;

  public CheckableItemAdapter(Context context, List<District> items, List<District> checkedItems,
      ItemCheckedListener listener) {
    this.checkedItems = new HashMap<>();
    this.context = context;
    this.items = items;
    this.listener = listener;

    if (checkedItems != null) {
      for (District item : checkedItems) {
        this.checkedItems.put(item.slug, item);
      }
    }
  }

  @Override
  public int getItemCount() {
    return ListUtils.size(items);
  }

  @Override
  public int getItemViewType(int position) {
    // Returning the position gives every row its own view type, so a recycled holder is only
    // offered back to a row at that same position.
    return position;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem(((ItemCheckBoxHolder) holder), position);
  }

  public void bindItem(ItemCheckBoxHolder holder, int position) {
    try {
      // The row is read through getAdapterPosition, not the position argument. If that index is
      // out of range, get throws and the catch leaves the row unbound.
      District city = items.get(holder.getAdapterPosition());
      // An empty translations list gives an empty label, so the listener and state are still set.
      String name = city.translations.isEmpty() ? "" : city.translations.get(0).name;
      holder.checkBox.setText(StringUtils.toText((CharSequence) name));
      // The listener is attached before setChecked, so a state change made by setChecked also runs
      // onItemChecked for this District and reaches the ItemCheckedListener.
      holder.checkBox.setOnCheckedChangeListener(
          (buttonView, isChecked) -> onItemChecked(city, holder, buttonView, isChecked));
      holder.checkBox.setChecked(checkedItems.containsKey(city.slug));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onItemChecked(District city, ItemCheckBoxHolder holder,
      CompoundButton buttonView, boolean isChecked) {
    // Put and remove are keyed by slug, so re-checking a checked slug or unchecking an absent one
    // leaves the map as it was.
    if (isChecked) {
      checkedItems.put(city.slug, city);
    } else {
      checkedItems.remove(city.slug);
    }

    if (listener != null) {
      listener.onItemChecked(city, holder.getAdapterPosition(), isChecked);
    }
  }

  /**
   * Replaces the list reference and redraws every row. The checked map is kept, so checks survive
   * for any slug still in the new list.
   */
  public void setItems(List<District> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * Clears the map before loading, so a null list unchecks every row. For example, passing
   * Districts with slugs a and b leaves exactly those two checked.
   */
  public void setCheckedItems(List<District> items) {
    checkedItems.clear();
    if (items != null) {
      for (District mealTime : items) {
        checkedItems.put(mealTime.slug, mealTime);
      }
    }

    notifyDataSetChanged();
  }

  public ItemCheckBoxHolder createHolder(ViewGroup parent, int viewType) {
    return new ItemCheckBoxHolder(
        LayoutInflater.from(context).inflate(R.layout.check_box_custom_layout, parent, false));
  }

  /**
   * The result follows the HashMap's iteration order, not the order of items. If copying throws,
   * an empty list is returned.
   */
  public List<District> getCheckedItems() {
    try {
      List<District> result = new ArrayList<>();
      Iterator it = checkedItems.keySet().iterator();
      while (it.hasNext()) {
        result.add(checkedItems.get(it.next()));
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
  }

  class ItemCheckBoxHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    public ItemCheckBoxHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
  }

  /**
   * Receives the District whose box changed, its adapter position at the time of the change, and
   * the new state.
   */
  public interface ItemCheckedListener {
    void onItemChecked(District checkableCity, int position, boolean checked);
  }
}
