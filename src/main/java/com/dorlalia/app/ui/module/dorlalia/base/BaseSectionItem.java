/*
 * Gives every section item in this package a stored header for FlexibleAdapter's ISectionable
 * contract, plus a shared click callback type.
 */
package com.dorlalia.app.ui.module.dorlalia.base;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

public abstract class BaseSectionItem<VH extends SectionViewHolder, H extends IHeader> extends AbstractFlexibleItem<VH> implements ISectionable<VH, H> {

    /**
     * Callback that receives the clicked data object, the item's tag and its adapter position.
     */
    public interface OnItemActionListener {
        void onItemAction(Object dataItem, String tag, int position);
    }

    H header;

    public BaseSectionItem() {
    }

    @Override
    public void setHeader(H header) {
        this.header = header;
    }

    @Override
    public H getHeader() {
        return header;
    }
}
