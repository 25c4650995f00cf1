/*
 * View holder for a section made of a header and a grid RecyclerView. The constructor finds both
 * children in the given view, attaches a GridLayoutManager with spanCount columns and adds even
 * spacing between cells. layoutId names the layout the view should come from.
 */
package com.dorlalia.app.ui.custom;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.dorlalia.app.R;

public class SectionGridHolder {
    public static int layoutId = R.layout.section_grid_collection_layout;

    public View view;
    public SectionHeaderLayout headerLayout;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;

    public SectionGridHolder(View view, int spanCount, int spacing) {

        this.view = view;
        headerLayout = (SectionHeaderLayout) view.findViewById(R.id.section_header_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        layoutManager = new GridLayoutManager(view.getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // spacing arrives in dp and is converted to pixels for the screen density; 8 dp at density
        // 2 gives 16 px. includeEdge false leaves no outer margin.
        int spacingValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, recyclerView.getContext().getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, spacingValue, false));
    }
}
