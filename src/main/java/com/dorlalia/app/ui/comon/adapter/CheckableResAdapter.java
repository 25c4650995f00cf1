/*
 * Shows a list of Gender values as checkbox rows whose text comes from a string resource. Checked
 * values are tracked in a map keyed by each value's key field. The constructor and setCheckedItems
 * fill the map, and bindItem reads it to set each box. Each box's change listener updates the map
 * through onItemChecked before telling the ResCheckedListener. The shown list is set only in the
 * constructor, and getCheckedItems copies the map's values out.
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
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckableResAdapter extends RecyclerView.Adapter {

  /**
   * Checked values keyed by their key field. A second value with the same key replaces the first.
   */
  private HashMap<String, Gender> checkedItems;
  private List<Gender> items;
  private Context context;
  private ResCheckedListener listener;

  public CheckableResAdapter(Context context, List<Gender> items, List<Gender> checkedItems,
      ResCheckedListener listener) {
    this.checkedItems = new HashMap<>();
    this.context = context;
    this.items = items;
    this.listener = listener;

    if (checkedItems != null) {
      for (Gender item : checkedItems) {
        this.checkedItems.put(item.key, item);
      }
    }
  }

  @Override
  public int getItemCount() {
    return ListUtils.size(items);
  }

  @Override
  public int getItemViewType(int position) {
    // Every row gets its own view type, so a recycled holder only goes back to a row at the same
    // position.
    return position;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem(((ResCheckBoxHolder) holder), position);
  }

  public void bindItem(ResCheckBoxHolder holder, int position) {
    try {
      Gender city = items.get(holder.getAdapterPosition());
      // labelRes is looked up through the context's resources. An id with no string resource
      // throws, and the catch then leaves the row without its listener or checked state.
      holder.checkBox.setText(context.getResources().getString(city.labelRes));
      // Attached before setChecked, so a state change made by setChecked also runs onItemChecked
      // and reaches the ResCheckedListener.
      holder.checkBox.setOnCheckedChangeListener(
          (buttonView, isChecked) -> onItemChecked(city, holder, buttonView, isChecked));
      holder.checkBox.setChecked(checkedItems.containsKey(city.key));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onItemChecked(Gender city, ResCheckBoxHolder holder,
      CompoundButton buttonView, boolean isChecked) {
    // Re-checking a checked key or unchecking an absent one leaves the map unchanged, but the
    // listener is still told.
    if (isChecked) {
      checkedItems.put(city.key, city);
    } else {
      checkedItems.remove(city.key);
    }

    if (listener != null) {
      listener.onItemChecked(city, holder.getAdapterPosition(), isChecked);
    }
  }

  /**
   * Clears the map before loading, so a null list unchecks every row. The redraw then sets each
   * box from the new map.
   */
  public void setCheckedItems(List<Gender> items) {
    checkedItems.clear();
    if (items != null) {
      for (Gender mealTime : items) {
        checkedItems.put(mealTime.key, mealTime);
      }
    }

    notifyDataSetChanged();
  }

  public ResCheckBoxHolder createHolder(ViewGroup parent, int viewType) {
    return new ResCheckBoxHolder(
        LayoutInflater.from(context).inflate(R.layout.check_box_custom_layout, parent, false));
  }

  /**
   * The result follows HashMap order, not the order of items. If the copy throws, an empty list is
   * returned.
   */
  public List<Gender> getCheckedItems() {
    try {
      List<Gender> result = new ArrayList<>();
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

  class ResCheckBoxHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    public ResCheckBoxHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
  }

  public interface ResCheckedListener {
    void onItemChecked(Gender checkableCity, int position, boolean checked);
  }
}
