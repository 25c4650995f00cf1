/*
 * Adapter that shows studios as thumbnail cards with a rating and an optional distance from a
 * stored location. Each position is its own view type, equal to its index, so onCreateViewHolder
 * can look up the entry and inflate a placeholder layout for null entries and the full card
 * otherwise; onBindViewHolder then leaves placeholders untouched. updateItems replaces the list
 * and the location together and refreshes every row. A click reports the studio to the listener
 * with the action "studio" and the holder's current position.
 */
package com.dorlalia.app.ui.module.dorlalia.studio;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem.OnItemActionListener;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.LocationUtils;
import com.dorlalia.app.util2.NumberFormatter;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Studio> items;
    private OnItemActionListener listener;
    /**
     * Stays null until updateItems supplies a location, and while it is null distances are hidden.
     */
    private Location location;

    public ThumbnailAdapter(Context context, List<Studio> items, OnItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void onItemClick(Studio item, RecyclerView.ViewHolder holder, View v) {
        if (listener != null) listener.onItemAction(item, "studio", holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return ListUtils.sizeOf(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Because every position has a unique type, a holder created for row 3 (type 3) can only
        // be reused for row 3, which keeps placeholder and card layouts from being swapped.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a position, so it indexes items directly to choose between the placeholder
        // and the card layout.
        if (items.get(viewType) == null) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_studio_thumbnail_grid_prepare, parent, false);
            return new ThumbnailViewHolder(view);
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_studio_thumbnail_grid, parent, false);
        return new ThumbnailViewHolder(view);
    }


    /**
     * The location is stored with the list and used on the next bind; passing null hides
     * distances.
     */
    public void updateItems(Location location, List<Studio> itemList) {
        this.location = location;
        this.items = itemList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Studio item = items.get(position);
        // A null entry already has the placeholder layout and gets no data.
        if (item == null) return;
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        ImageUtils.loadImage(context, item.imageLink, thumbnailViewHolder.thumbnailView);
        // The cast selects the CharSequence overload of emptyIfNull.
        thumbnailViewHolder.titleView.setText(StringUtils.emptyIfNull((CharSequence) item.name));
        thumbnailViewHolder.addressView.setText(StringUtils.emptyIfNull((CharSequence) item.shortAddress));
        thumbnailViewHolder.ratingBar.setRating(item.ratingScore);
        thumbnailViewHolder.ratingText.setText(String.valueOf(item.ratingScore));

        if (location != null) {
            thumbnailViewHolder.distanceText.setVisibility(View.VISIBLE);
            // The studio's coordinates are stored as strings and parsed on every bind, then
            // measured against the stored location.
            double distance = LocationUtils.distanceBetween(new LatLng(location.getLatitude(), location.getLongitude()),
                    new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longitude)));
            thumbnailViewHolder.distanceText.setText(NumberFormatter.formatDistance(distance));
        } else {
            thumbnailViewHolder.distanceText.setVisibility(View.GONE);
        }

        // The position is read when the click happens, through getAdapterPosition, so it reflects
        // any moves since the last bind.
        thumbnailViewHolder.itemView.setOnClickListener(v -> onItemClick(item, holder, v));
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        TextView titleView;
        TextView addressView;
        MaterialRatingBar ratingBar;
        TextView ratingText;
        TextView distanceText;

        public ThumbnailViewHolder(View v) {
            super(v);
            thumbnailView = (ImageView) v.findViewById(R.id.iv_thumbnail);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            addressView = (TextView) v.findViewById(R.id.tv_address);
            ratingBar = (MaterialRatingBar) v.findViewById(R.id.rating_bar);
            ratingText = (TextView) v.findViewById(R.id.tv_rating);
            distanceText = (TextView) v.findViewById(R.id.tv_distance);
        }
    }
}
