/*
 * Shows SessionItem entries as fixed-width tiles with an icon above a title, using
 * image_title_vertical_layout, and reports taps on a tile's icon to an OnItemClickListener. Each
 * bind sets the title, the icon, an optional background tint and the shared itemWidth. It also
 * attaches a new click handler that captures the bound item. updateItems replaces or empties the
 * list and redraws all tiles.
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
import com.dorlalia.app.util2.ColorUtil;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

public class SessionImageAdapter extends RecyclerView.Adapter<SessionImageAdapter.ImageViewHolder> {
    private Context context;

    private List<SessionItem> items;

    /**
     * Width applied to every tile's layout params on each bind.
     */
    private int itemWidth;

    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only at the position it was
        // first bound to.
        return position;
    }

    public SessionImageAdapter(Context context, List<SessionItem> items, int itemWidth, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    /**
     * The position is read at tap time, so it reflects the holder's current place in the adapter.
     * The view argument is not passed on, and with no listener taps do nothing.
     */
    private void notifyItemClick(SessionItem item, ImageViewHolder viewHolder, View view) {
        if (listener != null) {
            listener.onItemClick(item, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate
                (R.layout.image_title_vertical_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        try {
            SessionItem item = items.get(position);

            holder.title.setText(StringUtils.nullToEmpty(item.getTitle()));

            if (item.getIconRes() != 0) {
                ImageUtils.loadImage(context, item.getIconRes(), holder.icon);
            }

            // A nonzero color resource tints the icon's background drawable, not the icon image
            // itself.
            if (item.getColorRes() != 0) {
                ColorUtil.tintDrawableWithResource(context,
                        holder.icon.getBackground(), item.getColorRes());
            }

            // Set on every bind and overriding the layout's own width, so every tile is itemWidth
            // wide.
            holder.itemView.getLayoutParams().width = itemWidth;

            // Only the icon is clickable; taps elsewhere on the tile are not reported.
            holder.icon.setOnClickListener(view -> notifyItemClick(item, holder, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateItems(List<SessionItem> items) {
        // A new list clears the old one in place first, and the same list is kept intact. A null
        // argument leaves the cleared old list in use, so the adapter shows nothing.
        if (items != this.items) {
            this.items.clear();
        }
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(SessionItem item, int position);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        TextView title;

        public ImageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
