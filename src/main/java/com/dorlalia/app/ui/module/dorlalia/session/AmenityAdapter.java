/*
 * Shows a list of SessionItem rows, each a title with an optional icon, using the item_amenity
 * layout. The adapter keeps the list it was given and reads it on every bind. updateItems swaps or
 * empties that list and redraws every row.
 */
package com.dorlalia.app.ui.module.dorlalia.session;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

public class AmenityAdapter extends RecyclerView.Adapter<AmenityAdapter.AmenityViewHolder> {
    private Context context;

    /**
     * Read by position on every bind; updateItems may clear it in place or replace it.
     */
    private List<SessionItem> items;

    public AmenityAdapter(Context context, List<SessionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused at
        // the position it was created for.
        return position;
    }

    @Override
    public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AmenityAdapter.AmenityViewHolder(LayoutInflater.from(context).inflate
                (R.layout.item_amenity, parent, false));
    }

    @Override
    public void onBindViewHolder(AmenityViewHolder holder, int position) {
        try {
            SessionItem item = items.get(position);

            holder.title.setText(StringUtils.nullToEmpty(item.getTitle()));

            // An icon resource of 0 means no icon, and the view keeps whatever its layout shows.
            if (item.getIconRes() != 0) {
                ImageUtils.loadImage(context, item.getIconRes(), holder.icon);
            }
        } catch (Exception e) {
            // Any failure during bind, such as a position outside the list, is printed, and the
            // row is left partly bound.
            e.printStackTrace();
        }
    }

    public void updateItems(List<SessionItem> items) {
        // A different list clears the old one in place before replacing it, while the same list is
        // kept intact. A null argument leaves the old list cleared and still in use, so no rows
        // are shown.
        if (items != this.items) {
            this.items.clear();
        }
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    static class AmenityViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        TextView title;

        public AmenityViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
