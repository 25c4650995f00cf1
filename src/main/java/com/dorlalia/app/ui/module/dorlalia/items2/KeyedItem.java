/*
 * Base for list rows that carry a string key, fixed by each subclass constructor and read by
 * subclasses for equality and tap callbacks.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import eu.davidea.flexibleadapter.items.IHeader;

public abstract class KeyedItem<VH extends SectionViewHolder, H extends IHeader> extends BaseSectionItem<VH, H> {
    protected String key;

    public KeyedItem(String key){
        this.key=key;
    }
}
