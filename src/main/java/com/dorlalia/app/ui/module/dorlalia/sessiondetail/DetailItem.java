/*
 * Base for the studio detail sections: it holds the hosting activity and the Studio shown, and
 * hides the whole section when that Studio is null.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.view.View;

import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public abstract class DetailItem<VH extends SectionViewHolder, H extends IHeader> extends BaseSectionItem<VH, H> {

    Activity activity;
    Studio model;

    public DetailItem(Activity activity, Studio model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * The new model is read at the next bind; subclasses call super.bindViewHolder first and may
     * then hide the section again.
     */
    public void setModel(Studio model) {
        this.model = model;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        holder.setItemVisibility(model == null ? View.GONE : View.VISIBLE);
    }
}
