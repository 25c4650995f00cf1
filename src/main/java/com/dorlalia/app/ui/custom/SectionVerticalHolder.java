/*
 * View holder for a section with a header and a vertically scrolling list. It finds the header and
 * RecyclerView in the given view and gives the list a LinearLayoutManager. layoutId names the
 * matching layout.
 */
package com.dorlalia.app.ui.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;

public class SectionVerticalHolder {
    public static int layoutId = R.layout.section_vertical_collection_layout;

    public View view;
    public SectionHeaderLayout headerLayout;
    public RecyclerView recyclerView;

    public SectionVerticalHolder(View view) {
        this.view = view;
        headerLayout = (SectionHeaderLayout) this.view.findViewById(R.id.section_header_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // LinearLayoutManager scrolls vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }
}
