/*
 * Compares two Studio lists for DiffUtil so an adapter can update only the rows that changed. Two
 * rows are the same item when their studioId values are equal, and unchanged when Studio.equals
 * holds. DiffUtil asks about contents only for pairs already matched as the same item, and no
 * change payload is produced.
 */
package com.dorlalia.app.diff;

import android.support.v7.util.DiffUtil;

import com.dorlalia.app.model.Studio;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class RowEntryDiffCallback extends DiffUtil.Callback {

    private final List<Studio> oldItems;
    private final List<Studio> newItems;

    public RowEntryDiffCallback(List<Studio> oldItems, List<Studio> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // studioId is compared with equals on the old item, so an old Studio whose studioId is
        // null throws here.
        return this.oldItems.get(oldItemPosition).studioId.equals(this.newItems.get(newItemPosition).studioId);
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
