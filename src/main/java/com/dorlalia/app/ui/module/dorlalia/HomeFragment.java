/*
 * Hosts a vertical session list backed by a SessionListAdapter that starts empty and has no
 * listener. Because there is no listener, the adapter drops session taps, check-in taps and
 * load-more requests. initViews gives the list a linear layout and a top padding equal to the
 * header corner radius dimension. It also turns off clipping to padding, so rows scroll into that
 * gap.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseFragment;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    private SessionListAdapter sessionAdapter;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        // The fragment always gets an arguments bundle, even though it is empty.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        RecyclerView sessionsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        sessionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With a null listener, the adapter skips onSessionClick, onCheckInClick and onLoadMore.
        sessionAdapter = new SessionListAdapter(activity, new ArrayList<>(), null);
        sessionsRecyclerView.setAdapter(sessionAdapter);

        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        sessionsRecyclerView.setPadding(
                0,
                activity.getResources().getDimensionPixelOffset(R.dimen.corners_radius_header),
                0,
                0
        );
        // With clipping off, rows are drawn inside the top padding while scrolling instead of
        // being cut at its edge.
        sessionsRecyclerView.setClipToPadding(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }
}
