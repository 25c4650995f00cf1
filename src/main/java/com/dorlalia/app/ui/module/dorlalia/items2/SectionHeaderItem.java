/*
 * Renders a section header with a title, a result count and an optional action link that reports
 * the section key to a listener when tapped. setTotal and setShowAction return the item for
 * chaining and change only stored fields, so new values reach the screen on the next bind.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class SectionHeaderItem extends KeyedItem<SectionHeaderItem.SectionHeaderViewHolder, IHeader> {
    private String sectionKey;
    private String title;
    private int total;
    /**
     * Defaults to true, so the action shows unless setShowAction(false) is called.
     */
    private boolean showAction=true;
    private SectionHeaderListener listener;

    public interface SectionHeaderListener {
        void onSectionClick(String key);
    }

    public SectionHeaderItem(String key,String title,int total,SectionHeaderListener listener) {
        super(key);
        // sectionKey holds the same value as key; equals and the click callback both read sectionKey.
        this.sectionKey=key;
        this.title=title;
        this.total=total;
        this.listener=listener;
    }

    /**
     * A null listener makes the tap do nothing.
     */
    private void onHeaderClick(View view){
        if (listener !=null){
            listener.onSectionClick(sectionKey);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search_section_header_layout;
    }

    @Override
    public SectionHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SectionHeaderViewHolder(view, adapter);
    }

    public SectionHeaderItem setTotal(int total){
        this.total=total;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SectionHeaderItem) {
            SectionHeaderItem other = (SectionHeaderItem) o;

            // Headers are matched by section key alone, so a header with a new title or total
            // still counts as the same item.
            return other.sectionKey.equals(this.sectionKey);
        }

        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SectionHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.bind(title,total,showAction);
        // The click goes only to actionView, which bind hides with GONE when showAction is false,
        // so a hidden action cannot be tapped.
        holder.actionView.setOnClickListener(this::onHeaderClick);
    }

    public SectionHeaderItem setShowAction(boolean showAction){
        this.showAction=showAction;
        return this;
    }


    public class SectionHeaderViewHolder extends SectionViewHolder {
        TextView titleView;
        TextView totalView;
        TextView actionView;

        public SectionHeaderViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            totalView= (TextView) view.findViewById(R.id.tv_total);
            titleView= (TextView) view.findViewById(R.id.tv_section_title);
            actionView= (TextView) view.findViewById(R.id.tv_section_action);
        }

        public void bind(String title, int total, boolean showAction){
            titleView.setText(title);
            // The total is passed as the format argument of the search_total_result string, e.g.
            // 12 fills its placeholder with 12.
            totalView.setText(itemView.getContext().getString(R.string.search_total_result,total));
            actionView.setVisibility(showAction?View.VISIBLE:View.GONE);
        }
    }
}
