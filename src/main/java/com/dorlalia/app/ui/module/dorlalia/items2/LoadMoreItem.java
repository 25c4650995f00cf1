/*
 * Shows a loading spinner row in a list. Every instance gets the key "load_more", so any two
 * LoadMoreItem objects compare equal. Nothing is bound per position, and the spinner is tinted
 * once when its holder is created.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ColorUtil;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class LoadMoreItem extends KeyedItem<LoadMoreItem.LoadMoreViewHolder, IHeader> {

    public LoadMoreItem(){
        super("load_more");
    }
    @Override
    public int getLayoutRes() {
        return R.layout.item_loading;
    }

    @Override
    public LoadMoreViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new LoadMoreViewHolder(view, adapter);
    }

    /**
     * Nothing to bind, because the row carries no data and the tint is applied in the holder's
     * constructor.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LoadMoreViewHolder holder, int position, List<Object> payloads) {

    }

    public class LoadMoreViewHolder extends SectionViewHolder {

        public LoadMoreViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            ProgressBar progressBar= (ProgressBar) itemView.findViewById(R.id.progress_bar);
            int attrValue=ColorUtil.resolveThemeColor(view.getContext(),R.attr.colorControlHighlight);

            // SRC_IN keeps the drawable's shape but paints it in the theme's colorControlHighlight
            // colour.
            progressBar.getIndeterminateDrawable().setColorFilter(attrValue, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, and the constructor fixes it, so this returns true for every
        // other LoadMoreItem.
        if (o instanceof LoadMoreItem) {
            LoadMoreItem other = (LoadMoreItem) o;

            return other.key.equals(this.key);
        }

        return false;
    }
}
