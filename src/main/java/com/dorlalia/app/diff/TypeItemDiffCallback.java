/*
 * Compares two lists of ProductTypes.ProductType for DiffUtil. Two rows are the same item when
 * their type ids compare equal with ==. They count as unchanged when their names are equal, so a
 * type whose other fields change while its name stays the same is not rebound.
 */
package com.dorlalia.app.diff;

import android.support.v7.util.DiffUtil;

import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class TypeItemDiffCallback extends DiffUtil.Callback {

    private final List<ProductTypes.ProductType> oldItems;
    private final List<ProductTypes.ProductType> newItems;

    public TypeItemDiffCallback(List<ProductTypes.ProductType> oldItems, List<ProductTypes.ProductType> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).getTypeId() == this.newItems.get(newItemPosition).getTypeId();
    }

    @Override
    public int getNewListSize() {
        return ListUtils.size(this.newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ProductTypes.ProductType oldItem = this.oldItems.get(oldItemPosition);
        ProductTypes.ProductType newItem = this.newItems.get(newItemPosition);
        // Only the name decides, and a null name on the old item throws a NullPointerException.
        return oldItem.getName().equals(newItem.getName());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default payload from DiffUtil.Callback is null, so a changed row is rebound without
        // a partial update.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
