/*
 * Shows a list of strings as clickable rows with a divider between them. bindItem fills each row
 * from the string at the holder's adapter position. A click is reported to the TextClickListener
 * as that position, and getItem turns the position back into its string. setItems swaps the list
 * and redraws every row.
 */
package com.dorlalia.app.ui.comon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter {

  private List<String> items;

  private Context context;

  private TextClickListener listener;

  public TextAdapter(Context context, List<String> items, TextClickListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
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
    bindItem(((TextHolder) holder), position);
  }

  public void bindItem(TextHolder holder, int position) {
    // No catch surrounds this bind, so an adapter position outside items throws out of
    // onBindViewHolder.
    String item = items.get(holder.getAdapterPosition());
    holder.titleView.setText(StringUtils.toText((CharSequence) item));
    // The handler reads the position at click time, so after setItems it refers to the new list.
    holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    // The last row has no divider below it.
    holder.dividerView.setVisibility(
        holder.getAdapterPosition() == getItemCount() - 1 ? View.GONE : View.VISIBLE);
  }

  /**
   * Replaces the list reference, so getItem and later clicks use the new list. The old list is not
   * copied.
   */
  public void setItems(List<String> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public TextHolder createHolder(ViewGroup parent, int viewType) {
    return new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_text_black, parent, false));
  }

  private void onItemClick(TextHolder holder, View v) {
    // With no listener, clicks are ignored. A row already removed reports
    // RecyclerView.NO_POSITION.
    if (listener != null) {
      listener.onClickItem(holder.getAdapterPosition());
    }
  }

  /**
   * Returns an empty string instead of throwing when the list is null or the position is out of
   * range. For example, passing RecyclerView.NO_POSITION from a click gives an empty string.
   */
  public String getItem(int position) {
    try {
      return items.get(position);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  class TextHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private View dividerView;

    public TextHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView
          .findViewById(R.id.tv_title);
      dividerView = itemView
          .findViewById(R.id.view_horizontal_divider);
    }
  }

  public interface TextClickListener {
    void onClickItem(int index);
  }
}
