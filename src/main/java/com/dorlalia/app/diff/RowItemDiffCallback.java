/*
 * Compares two Session lists for DiffUtil so an adapter can update only the rows that changed. Two
 * rows are the same item when their sessionId values are equal, and unchanged when Session.equals
 * holds. DiffUtil asks about contents only for pairs already matched as the same item, and no
 * change payload is produced.
 */
package com.dorlalia.app.diff;

import android.support.v7.util.DiffUtil;

import com.dorlalia.app.model.Session;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class RowItemDiffCallback extends DiffUtil.Callback {

    private final List<Session> oldItems;
    private final List<Session> newItems;

    public RowItemDiffCallback(List<Session> oldItems, List<Session> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // sessionId is compared with equals on the old item, so an old Session whose sessionId is
        // null throws here.
        return this.oldItems.get(oldItemPosition).sessionId.equals(this.newItems.get(newItemPosition).sessionId);
    }

    @Override
    public int getNewListSize() {
        return ListUtils.size(this.newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).equals(this.newItems.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default payload from DiffUtil.Callback is null, so a changed row is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

}
