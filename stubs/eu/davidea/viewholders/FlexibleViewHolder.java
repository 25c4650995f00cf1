// Stand-in for FlexibleAdapter 5.x (eu.davidea) FlexibleViewHolder: the served build targets Java 21 and
// androidx, so this small support-library version does the work the app calls.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holder of a row of a {@link FlexibleAdapter}. It knows its adapter and keeps the position it was
 * last bound at, so the position can be read while RecyclerView itself cannot tell it (for example
 * during a bind that follows notifyDataSetChanged).
 */
public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    protected final FlexibleAdapter mAdapter;
    private int backupPosition = RecyclerView.NO_POSITION;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * @param stickyHeader true when the row may be shown as a sticky header. This stand-in does not
     *                     pin headers, so such rows scroll with the list.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.mAdapter = adapter;
    }

    /** The view holding the row's content: the row itself, as headers are never re-parented here. */
    public View getContentView() {
        return itemView;
    }

    /** The adapter position of this row, or the position it was last bound at when RecyclerView has none. */
    public int getFlexibleAdapterPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? backupPosition : position;
    }

    /** Set by the adapter on every bind. */
    public void setBackupPosition(int backupPosition) {
        this.backupPosition = backupPosition;
    }
}
