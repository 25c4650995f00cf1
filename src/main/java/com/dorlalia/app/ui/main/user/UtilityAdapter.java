/*
 * Renders a list of MenuItem2 shortcuts, each with an icon, a label and its own click action. The
 * list is kept as passed, and the caller's layout manager decides how the items are arranged.
 */
package com.dorlalia.app.ui.main.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model2.MenuItem2;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class UtilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MenuItem2> items;

    public UtilityAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // ListUtils.size gives the count for the list that was passed in.
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, so each shortcut gets its own holder and no holder is
        // shared between positions.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UtilityHolder(LayoutInflater.from(context).inflate(R.layout.item_user_utility, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UtilityHolder itemHolder = (UtilityHolder) holder;

        final MenuItem2 item = items.get(itemHolder.getAdapterPosition());
        ImageUtils.loadImage(context, item.iconRes, itemHolder.icon);
        itemHolder.name.setText(item.label);

        // The item's listener is set on the whole row, so a tap on either the icon or the label
        // runs it; rebinding replaces the previous listener.
        itemHolder.itemView.setOnClickListener(item.clickListener);
    }

    class UtilityHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public UtilityHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
