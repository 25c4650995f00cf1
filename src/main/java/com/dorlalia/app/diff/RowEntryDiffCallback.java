package com.dorlalia.app.diff;

import com.dorlalia.app.model.Studio;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class RowEntryDiffCallback extends android.support.v7.f.c_2.a_2 {

    private final List<Studio> oldItems;
    private final List<Studio> newItems;

    public RowEntryDiffCallback(List<Studio> oldItems, List<Studio> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int a() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).studioId.equals(this.newItems.get(newItemPosition).studioId);
    }

    @Override
    public int b() {
        return ListUtils.size(this.newItems);
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).equals(this.newItems.get(newItemPosition));
    }

    @Override
    public Object c(int oldItemPosition, int newItemPosition) {
        return super.c(oldItemPosition, newItemPosition);
    }

}
