package com.dorlalia.app.diff;

import com.dorlalia.app.model.Session;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class RowItemDiffCallback extends android.support.v7.f.c_2.a_2 {

    private final List<Session> oldItems;
    private final List<Session> newItems;

    public RowItemDiffCallback(List<Session> oldItems, List<Session> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int a() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).sessionId.equals(this.newItems.get(newItemPosition).sessionId);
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
