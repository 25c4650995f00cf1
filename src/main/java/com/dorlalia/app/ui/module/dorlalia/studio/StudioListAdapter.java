/*
 * RecyclerView adapter that lists studios as compact rows, where a null entry in the list stands
 * for a trailing loading row. When paging is enabled, attaching to a RecyclerView installs a
 * scroll listener that calls onLoadMore near the end and sets loadingMore; removeLoadingItem
 * clears that flag and drops a trailing null row, which allows the next load. setItems replaces
 * the list through a DiffUtil pass, while addItem, appendItems and removeItem change the current
 * list in place, so that list has to accept additions and removals.
 */
package com.dorlalia.app.ui.module.dorlalia.studio;

import android.app.Activity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.diff.RowEntryDiffCallback;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class StudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns viewTypeItem for studios and viewTypePrepare for null entries.
     */
    private final int viewTypeItem = 0;
    private final int viewTypePrepare = 1;

    private List<Studio> items;
    private Activity activity;
    private ItemListener listener;
    private RecyclerView recyclerView;
    /**
     * Set when onLoadMore fires and cleared only by removeLoadingItem.
     */
    private boolean loadingMore;
    /**
     * Read only when the adapter is attached, so changing it afterwards has no effect.
     */
    private boolean pagingEnabled;

    public interface ItemListener {
        void onItemClick(Studio item);

        void onLoadMore();
    }

    public StudioListAdapter(Activity activity, boolean pagingEnabled, List<Studio> items, ItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.pagingEnabled = pagingEnabled;

    }

    private void onItemClick(Studio item, View v) {
        if (listener != null) listener.onItemClick(item);
    }

    /**
     * Only studio rows are bound; loading rows need no data. The studio is read at the holder's
     * adapter position rather than the passed position, and any exception is printed so that one
     * bad row does not stop binding.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        try {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case viewTypeItem:
                    CompactViewHolder studioHolder = (CompactViewHolder) holder;
                    Studio studio = items.get(studioHolder.getAdapterPosition());
                    studioHolder.bind(studio);
                    // The listener is set again on every bind so that a recycled row reports the
                    // studio it currently shows.
                    studioHolder.itemView.setOnClickListener(v -> onItemClick(studio, v));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                               super.onScrollStateChanged(recyclerView, newState);
                           }

                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);
                               // The cast assumes a LinearLayoutManager or a subclass such as
                               // GridLayoutManager.
                               LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                               // Fires when the value reaches the list size minus half of
                               // AppConfig.pageSize while the list scrolls down, or equals it after
                               // a layout, using integer division. With 20 rows and a limit of 5,
                               // that is 20 - 2 = 18. loadingMore blocks repeat calls from later
                               // scroll events until removeLoadingItem clears it.
                               if (!loadingMore && layoutManager != null && ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize / 2, dy)) {
                                   loadingMore = true;
                                   if (listener != null) listener.onLoadMore();
                               }
                           }
                       }

        );
    }

    @Override
    public int getItemCount() {
        return ListUtils.sizeOf(items);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return items.get(position) == null ? viewTypePrepare : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeItem:
                return new CompactViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_studio_compact, parent, false));
            case viewTypePrepare:
                return new LoadingViewHolder(activity, parent);
        }
        // Fallback for any other type, which gives the same compact row as viewTypeItem.
        return new CompactViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_studio_compact, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, holder.getAdapterPosition());
    }

    /**
     * RecyclerView calls this overload, so payloads from the DiffUtil pass are ignored and every
     * change rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView is kept only for paging, and the listener is added each time the
        // adapter is attached.
        if (pagingEnabled) {
            this.recyclerView = recyclerView;
            addLoadMoreListener();
        }
    }

    /**
     * Appending null adds the loading row that removeLoadingItem later looks for.
     */
    public void addItem(Studio item) {
        items.add(item);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The old list is compared with the new one, then the field is swapped before dispatch, so any
     * binds triggered by the notifications read the new list.
     */
    public void setItems(List<Studio> itemList) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RowEntryDiffCallback(this.items, itemList));
        this.items = itemList;
        result.dispatchUpdatesTo(this);
    }

    public void appendItems(List<Studio> itemList) {
        // The start position is taken before addAll so that the range begins at the first new row:
        // with 10 rows and 5 new ones, rows 10 to 14 are reported inserted.
        int pos = getItemCount();
        this.items.addAll(itemList);
        notifyItemRangeInserted(pos, itemList.size());
    }

    public List<Studio> getItems() {
        return items;
    }

    public void clear() {
        // Goes through the diff so that every existing row is reported as removed. The fresh
        // ArrayList keeps later addItem and appendItems calls working.
        setItems(new ArrayList<>());
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The flag is cleared first, so paging re-arms even when there is no loading row to remove.
     */
    public void removeLoadingItem() {
        loadingMore = false;
        try {
            int lastPosition = getItemCount() - 1;
            // Only a null entry in the last position is removed, so a real studio in the last
            // position is left alone.
            if (ListUtils.hasIndex(items, lastPosition) && items.get(lastPosition) == null) {
                removeItem(getItemCount() - 1); // "loading item"
            }
        } catch (Exception ignored) {
        }
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class CompactViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView titleView;
        TextView addressView;
        TextView descriptionView;


        public CompactViewHolder(View v) {
            super(v);
            logoView = (ImageView) v.findViewById(R.id.iv_logo);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            addressView = (TextView) v.findViewById(R.id.tv_address);
            descriptionView = (TextView) v.findViewById(R.id.tv_description);
        }

        /**
         * The description row is always hidden in this compact layout.
         */
        public void bind(Studio studio) {
            titleView.setText(studio.name);
            addressView.setText(studio.shortAddress);
            descriptionView.setVisibility(View.GONE);
            ImageUtils.loadImage(this.itemView.getContext(), studio.logoLink, logoView);

        }
    }
}
