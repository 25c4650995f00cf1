/*
 * Grid decoration that splits a fixed gap between columns so that every cell gives up the same
 * width, with optional outer margins.
 */
package com.dorlalia.app.ui.custom;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                   RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        // Column comes from the adapter position, so every item is taken to span one column.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With edges, spacing 12 and 3 columns: column 0 gets left 12 and right 4, column 1
            // gets 8 and 8, column 2 gets 4 and 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, spacing 12 and 3 columns: column 0 gets left 0 and right 8, column 1
            // gets 4 and 4, column 2 gets 8 and 0; rows after the first get the top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
