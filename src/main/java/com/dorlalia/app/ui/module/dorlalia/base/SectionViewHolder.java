/*
 * Base view holder for the section items. It looks up an optional divider view once, at
 * construction. It also offers helpers that show or hide the whole row together with each direct
 * child of its content view.
 */
package com.dorlalia.app.ui.module.dorlalia.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorlalia.app.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class SectionViewHolder extends FlexibleViewHolder {
    View dividerView;
    public SectionViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter, true);
        dividerView = getContentView().findViewById(R.id.view_horizontal_divider);
    }

    // The divider is hidden below the last item
    public void updateDividerVisibility(int position, int lastItemPosition) {
        // The divider is optional in a layout, so a null lookup is skipped, and hidden rows are
        // left untouched. Example: position 4 with lastItemPosition 4 hides the divider; position
        // 3 shows it.
        if (dividerView != null && this.itemView.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(position == lastItemPosition ? View.GONE : View.VISIBLE);
        }
    }

    public void setItemVisibility(int visibility) {
        this.itemView.setVisibility(visibility);
        setChildrenVisibility(visibility);
    }


    public void setChildrenVisibility(int visibility) {
        if (this.itemView instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) getContentView();
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setVisibility(visibility);
            }
        }
    }
}
