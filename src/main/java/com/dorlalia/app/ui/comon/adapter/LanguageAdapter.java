/*
 * Shows a list of languages as clickable rows, each with an icon and, when showNames is set, a
 * name. bindItem fills each row from the language at the holder's adapter position. A click is
 * passed to the LanguageClickListener as that position only, so the caller looks the language up
 * in its own list. The list and the showNames flag are set only in the constructor.
 */
package com.dorlalia.app.ui.comon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

  private List<LanguageHelper.Language> items;

  private Context context;

  /**
   * When false, every row gets an empty title and shows only its icon.
   */
  private boolean showNames;

  private LanguageClickListener listener;

  public LanguageAdapter(Context context, List<LanguageHelper.Language> items, boolean showNames, LanguageClickListener listener) {
    this.context = context;
    this.items = items;
    this.showNames = showNames;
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
    bindItem(((LanguageHolder) holder), position);
  }

  public void bindItem(LanguageHolder holder, int position) {
    // No catch surrounds this bind, so an adapter position outside items throws out of
    // onBindViewHolder.
    LanguageHelper.Language language = items.get(holder.getAdapterPosition());
    if (showNames) {
      holder.titleView.setText(language.getResName());
    } else {
      // Setting empty text, rather than skipping the call, clears any name the holder showed
      // before.
      holder.titleView.setText("");
    }
    holder.iconView.setImageResource(language.getIconRes());
    // The handler reads the position when clicked, not when bound, so it reports the row's current
    // place in the adapter.
    holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    // The last row has no divider below it.
    holder.dividerView.setVisibility(
        holder.getAdapterPosition() == getItemCount() - 1 ? View.GONE : View.VISIBLE);
  }

  public LanguageHolder createHolder(ViewGroup parent, int viewType) {
    return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
  }

  /**
   * With no listener, clicks are ignored. If the row has left the adapter, getAdapterPosition
   * gives RecyclerView.NO_POSITION, and that value is passed on.
   */
  private void onItemClick(LanguageHolder holder, View v) {
    if (listener != null) {
      listener.onClickItem(holder.getAdapterPosition());
    }
  }

  class LanguageHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private View dividerView;
    private ImageView iconView;

    public LanguageHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView
          .findViewById(R.id.tv_title);
      dividerView = itemView
          .findViewById(R.id.view_horizontal_divider);
      iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
    }
  }

  public interface LanguageClickListener {
    void onClickItem(int index);
  }
}
