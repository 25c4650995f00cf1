/*
 * Shows a list of time ranges, each a Pair of start and end DateTime, as checkbox rows and tracks
 * which ones are checked. keyOf turns a pair into a text key, and that key is the only link
 * between the shown items and the checked map. The constructor, setCheckedItems, bindItem and
 * onItemChecked all go through keyOf. labelOf builds the visible text, and each check change
 * updates the map before the PairCheckedListener is told.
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
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckablePairAdapter
    extends RecyclerView.Adapter {

  /**
   * Keyed by keyOf, so two pairs whose start and end format to the same text count as one checked
   * item. Every pair with a missing start or end shares the one empty key.
   */
  private HashMap<String, Pair<DateTime, DateTime>> checkedItems;
  private List<Pair<DateTime, DateTime>> items;
  private Context context;
  private PairCheckedListener listener;

  public CheckablePairAdapter(Context context,
      List<Pair<DateTime, DateTime>> items,
      List<Pair<DateTime, DateTime>> checkedItems,
      PairCheckedListener listener) {
    this.checkedItems = new HashMap<>();
    this.context = context;
    this.items = items;
    this.listener = listener;

    if (checkedItems != null) {
      for (Pair<DateTime, DateTime> item : checkedItems) {
        this.checkedItems.put(keyOf(item), item);
      }
    }
  }

  /**
   * The key is the two toString(DatePatterns.TIME) results joined by a comma.
   */
  private String keyOf(Pair<DateTime, DateTime> item) {

    // Checking each part first keeps toString from throwing NullPointerException, so bindItem and
    // onItemChecked can always use the result as a map key.
    if (item == null ||
        item.first == null ||
        item.second == null) {
      return "";
    }

    // If the start formats as A and the end as B, the key is the text A,B. The same pair therefore
    // always maps to the same key, even across different Pair objects.
    return item.first.toString(DatePatterns.TIME) + "," + item
        .second.toString(DatePatterns.TIME);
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
    bindItem(((CheckablePairAdapter.PairCheckBoxHolder) holder), position);
  }

  public void bindItem(CheckablePairAdapter.PairCheckBoxHolder holder,
      int position) {
    try {
      // The pair is read through getAdapterPosition, not the position argument. An out-of-range
      // index throws inside the try, and the row is left unbound.
      Pair<DateTime, DateTime> item = items.get(holder.getAdapterPosition());
      String name = labelOf(item);
      holder.checkBox.setText(StringUtils.toText((CharSequence) name));
      // The listener is attached before setChecked, so a state change made by setChecked also runs
      // onItemChecked for this pair and reaches the PairCheckedListener.
      holder.checkBox
          .setOnCheckedChangeListener((buttonView, isChecked) ->
              onItemChecked(item, holder, buttonView, isChecked));
      holder.checkBox
          .setChecked(checkedItems.containsKey(keyOf(item)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A null pair, or one with a null start or end, gets the empty label, as in keyOf. The label
   * uses " - " where keyOf uses a comma.
   */
  private String labelOf(Pair<DateTime, DateTime> item) {
    if (item != null &&
        item.first != null &&
        item.second != null) {
      return item.first
          .toString(DatePatterns.TIME) + " - " + item.second
          .toString(DatePatterns.TIME);
    }

    return "";
  }

  private void onItemChecked(Pair city,
      CheckablePairAdapter.PairCheckBoxHolder holder,
      CompoundButton buttonView,
      boolean isChecked) {
    if (isChecked) {
      // The key, not the object, decides what is stored or removed. Unchecking removes whichever
      // stored pair shares this pair's formatted times.
      checkedItems.put(keyOf(city), city);
    } else {
      checkedItems.remove(keyOf(city));
    }

    if (listener != null) {
      listener.onItemChecked(city, holder.getAdapterPosition(), isChecked);
    }
  }

  /**
   * Clears the map before loading, so a null list unchecks every row. Pairs that format alike
   * collapse into one entry, and the later one is kept.
   */
  public void setCheckedItems(List<Pair<DateTime, DateTime>> items) {
    checkedItems.clear();
    if (items != null) {
      for (Pair<DateTime, DateTime> mealTime : items) {
        checkedItems.put(keyOf(mealTime), mealTime);
      }
    }

    notifyDataSetChanged();
  }

  public PairCheckBoxHolder createHolder(ViewGroup parent,
      int viewType) {
    return new PairCheckBoxHolder(
        LayoutInflater.from(context)
            .inflate(R.layout.check_box_custom_layout, parent,
                false));
  }

  /**
   * Values come out in HashMap order, not in the order of items. Any exception during the copy
   * yields an empty list.
   */
  public List<Pair<DateTime, DateTime>> getCheckedItems() {
    try {
      List<Pair<DateTime, DateTime>> result = new ArrayList<>();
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

  class PairCheckBoxHolder
      extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    public PairCheckBoxHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView
          .findViewById(R.id.checkbox);
    }
  }

  /**
   * Receives the Pair object taken from items, not the one stored in the checked map. The position
   * is the holder's adapter position when the box changed.
   */
  public interface PairCheckedListener {
    void onItemChecked(Pair<DateTime, DateTime> checkableCity,
        int position, boolean checked);
  }
}
