package com.dorlalia.app.diff;

import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class TypeItemDiffCallback extends android.support.v7.f.c_2.a_2 {

    private final List<ProductTypes.ProductType> oldItems;
    private final List<ProductTypes.ProductType> newItems;

    public TypeItemDiffCallback(List<ProductTypes.ProductType> oldItems, List<ProductTypes.ProductType> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int a() {
        return ListUtils.size(this.oldItems);
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).getTypeId() == this.newItems.get(newItemPosition).getTypeId();
    }

    @Override
    public int b() {
        return ListUtils.size(this.newItems);
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        ProductTypes.ProductType oldItem = this.oldItems.get(oldItemPosition);
        ProductTypes.ProductType newItem = this.newItems.get(newItemPosition);
        return oldItem.getName().equals(newItem.getName());
    }

    @Override
    public Object c(int oldItemPosition, int newItemPosition) {
        return super.c(oldItemPosition, newItemPosition);
    }
}
