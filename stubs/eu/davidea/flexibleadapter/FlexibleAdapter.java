// Stand-in for FlexibleAdapter 5.x (eu.davidea): the served build targets Java 21 and androidx, so this
// small support-library version does the work the app calls.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * RecyclerView adapter over {@link IFlexible} items. Each item names its layout, which is also its
 * view type; rows are inflated from it and the item creates and binds the holder.
 * <p>
 * The list is made of the main items followed by the scrollable footers. When headers are
 * displayed, the header of each {@link ISectionable} item is placed among the main items right
 * before the first item of its section. Sticky headers are recorded but not pinned: header rows
 * scroll with the list.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> mItems = new ArrayList<>();
    private final List<T> mScrollableFooters = new ArrayList<>();
    /** One item of each view type, to create the holders of that type. */
    private final Map<Integer, T> mTypeInstances = new HashMap<>();
    private boolean headersShown = false;
    private boolean stickyHeaders = false;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    /**
     * @param listeners the adapter's listeners; this stand-in handles none of FlexibleAdapter's
     *                  listener kinds, and the app passes none
     */
    public FlexibleAdapter(List<T> items, Object listeners) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /*---------------*/
    /* READING ITEMS */
    /*---------------*/

    @Override
    public int getItemCount() {
        return mItems.size() + mScrollableFooters.size();
    }

    /** The number of main items, without the scrollable footers. */
    public int getMainItemCount() {
        return mItems.size();
    }

    /** The item at a global position, or null outside the list. */
    public T getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return position < mItems.size() ? mItems.get(position) : mScrollableFooters.get(position - mItems.size());
    }

    /** The global position of an item equal to the given one, or -1. */
    public int getGlobalPositionOf(IFlexible item) {
        if (item == null) {
            return -1;
        }
        int position = mItems.indexOf(item);
        if (position >= 0) {
            return position;
        }
        position = mScrollableFooters.indexOf(item);
        return position >= 0 ? mItems.size() + position : -1;
    }

    /*-----------------*/
    /* CHANGING ITEMS  */
    /*-----------------*/

    /**
     * Replaces the main items with a copy of the given list (null empties it); the scrollable
     * footers stay. Headers are placed again when they are displayed.
     */
    public void updateDataSet(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        if (headersShown) {
            linkHeaders();
        }
        notifyDataSetChanged();
    }

    /** Adds an item at the end of the main items. */
    public boolean addItem(T item) {
        return addItem(mItems.size(), item);
    }

    /** Inserts an item at a position among the main items (clamped to their range). */
    public boolean addItem(int position, T item) {
        if (item == null) {
            return false;
        }
        int at = Math.max(0, Math.min(position, mItems.size()));
        mItems.add(at, item);
        notifyItemInserted(at);
        return true;
    }

    /**
     * Ends a load-more round: the newly loaded items are appended to the main items, before the
     * scrollable footers. Null or empty means nothing more was loaded.
     */
    public void onLoadMoreComplete(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        int start = mItems.size();
        mItems.addAll(newItems);
        if (headersShown && linkHeaders()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    /** Rebinds the row of the item equal to the given one, which replaces it in the list. */
    public void updateItem(T item) {
        updateItem(getGlobalPositionOf(item), item, null);
    }

    /** Puts the item at a global position and rebinds that row with the payload. */
    public void updateItem(int position, T item, Object payload) {
        if (item == null || position < 0 || position >= getItemCount()) {
            return;
        }
        if (position < mItems.size()) {
            mItems.set(position, item);
        } else {
            mScrollableFooters.set(position - mItems.size(), item);
        }
        notifyItemChanged(position, payload);
    }

    /** Removes every item, the scrollable footers included. */
    public void clear() {
        int count = getItemCount();
        mItems.clear();
        mScrollableFooters.clear();
        notifyItemRangeRemoved(0, count);
    }

    /*--------------------*/
    /* SCROLLABLE FOOTERS */
    /*--------------------*/

    /** Adds a footer after all the main items; a footer already there is not added twice. */
    public boolean addScrollableFooter(T footerItem) {
        if (footerItem == null || mScrollableFooters.contains(footerItem)) {
            return false;
        }
        mScrollableFooters.add(footerItem);
        notifyItemInserted(getItemCount() - 1);
        return true;
    }

    public void removeAllScrollableFooters() {
        int count = mScrollableFooters.size();
        if (count > 0) {
            mScrollableFooters.clear();
            notifyItemRangeRemoved(mItems.size(), count);
        }
    }

    /*---------*/
    /* HEADERS */
    /*---------*/

    /** When true, the headers of the sectionable items are shown now and after every data set update. */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        headersShown = displayHeaders;
        if (headersShown && linkHeaders()) {
            notifyDataSetChanged();
        }
        return this;
    }

    /** Records whether headers are sticky; this stand-in does not pin them. */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        this.stickyHeaders = sticky;
        return this;
    }

    public boolean areHeadersSticky() {
        return stickyHeaders;
    }

    /** Inserts the header of each section that is not in the list yet; true when any was inserted. */
    private boolean linkHeaders() {
        boolean inserted = false;
        for (int i = 0; i < mItems.size(); i++) {
            T item = mItems.get(i);
            if (item instanceof ISectionable) {
                IHeader header = ((ISectionable) item).getHeader();
                if (header != null && !mItems.contains(header)) {
                    mItems.add(i, (T) header);
                    inserted = true;
                    i++;
                }
            }
        }
        return inserted;
    }

    /*--------------------*/
    /* RECYCLERVIEW HOOKS */
    /*--------------------*/

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        int viewType = item.getItemViewType();
        if (!mTypeInstances.containsKey(viewType)) {
            mTypeInstances.put(viewType, item);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        if (item == null) {
            throw new IllegalStateException("No item of view type " + viewType + " in the adapter");
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FlexibleViewHolder) {
            ((FlexibleViewHolder) holder).setBackupPosition(position);
        }
        T item = getItem(position);
        if (item != null) {
            item.bindViewHolder(this, holder, position, payloads);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        T item = getItem(position);
        if (item != null) {
            item.onViewAttached(this, holder, position);
        }
    }
}
