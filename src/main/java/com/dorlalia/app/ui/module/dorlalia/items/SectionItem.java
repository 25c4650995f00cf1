/*
 * Adds a string tag that each concrete section item passes to this constructor and compares in
 * equals.
 */
package com.dorlalia.app.ui.module.dorlalia.items;

import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import eu.davidea.flexibleadapter.items.IHeader;

public abstract class SectionItem<VH extends SectionViewHolder, H extends IHeader> extends BaseSectionItem<VH, H> {
    protected String tag;

    public SectionItem(String tag) {
        this.tag = tag;
    }


}
