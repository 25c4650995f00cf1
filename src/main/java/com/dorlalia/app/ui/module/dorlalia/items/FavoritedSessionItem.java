/*
 * Displays favorited sessions as a titled vertical list with a see-all action, or a message when
 * the list is empty, as one row of the outer list. The item stores the sessions, the empty
 * message, the listeners and a showSection flag. Its inner view holder reads the title and
 * listeners when it is built, and reads showSection on every bind. showSection starts false, so
 * the row stays hidden until setShowSection(true) is called and the row is rebound. setSessions
 * likewise takes effect only on the next bind.
 */
package com.dorlalia.app.ui.module.dorlalia.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.custom.SectionVerticalHolder;
import com.dorlalia.app.ui.module.dorlalia.SessionThumbnailAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class FavoritedSessionItem extends SectionItem {
    private String title;
    private String emptyMessage;
    private List<Session> sessions;
    private BaseSectionItem.OnItemActionListener listener;
    private View.OnClickListener moreClickListener;
    /**
     * Defaults to false, and bind hides the whole row while it is false.
     */
    private boolean showSection;

    public FavoritedSessionItem(String title, String emptyMessage, List<Session> sessions, BaseSectionItem.OnItemActionListener listener, View.OnClickListener moreClickListener) {
        super("session_by_favorited");
        this.title = title;
        this.sessions = sessions;
        this.listener = listener;
        this.moreClickListener = moreClickListener;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_vertical_collection_layout;
    }

    public FavoritedSessionViewHolder createFavoritedSessionViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new FavoritedSessionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindFavoritedSessionViewHolder(adapter, (FavoritedSessionViewHolder) holder, position, payloads);
    }

    public void bindFavoritedSessionViewHolder(FlexibleAdapter<IFlexible> adapter, FavoritedSessionViewHolder holder, int position, List<Object> payloads) {
        holder.bind(sessions);
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createFavoritedSessionViewHolder(view, adapter);
    }

    public class FavoritedSessionViewHolder extends SectionViewHolder {
        SectionVerticalHolder sectionHeader;
        SessionThumbnailAdapter adapter;
        View emptyView;

        public FavoritedSessionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            sectionHeader = new SectionVerticalHolder(itemView);
            // The inner adapter begins with an empty list so it holds data before the first bind.
            this.adapter = new SessionThumbnailAdapter(view.getContext(), new ArrayList<>(), false, listener);
            sectionHeader.recyclerView.setAdapter(this.adapter);
            sectionHeader.recyclerView.setNestedScrollingEnabled(false);
            sectionHeader.headerLayout.setTitle(title);
            sectionHeader.headerLayout.setAction(R.string.see_all);
            sectionHeader.headerLayout.setOnClickAction(moreClickListener);
            emptyView = view.findViewById(R.id.icl_empty);
        }

        public void bind(List<Session> sessions) {
            if (showSection) {
                setItemVisibility(View.VISIBLE);
                // Passed on even when empty, so an emptied favorites list replaces the old
                // thumbnails.
                this.adapter.setSessions(sessions);
                if (ListUtils.isNotEmpty(sessions)) {
                    // The action and its click listener are set again here because the empty
                    // branch clears them. Without this, a row that went empty and then filled
                    // again would have no see-all action.
                    sectionHeader.headerLayout.setAction(R.string.see_all);
                    sectionHeader.headerLayout.setOnClickAction(moreClickListener);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // An empty list has nothing to show in full, so the header action text and its
                    // click are removed.
                    sectionHeader.headerLayout.setAction("");
                    sectionHeader.headerLayout.setOnClickAction(null);
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyTitle = emptyView.findViewById(R.id.tv_title);
                    // The empty view's title shows the message passed to the constructor.
                    emptyTitle.setText(emptyMessage);
                }
            } else {
                setItemVisibility(View.GONE);
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FavoritedSessionItem) {
            FavoritedSessionItem nearbySessionItem = (FavoritedSessionItem) o;
            // Equality uses only the fixed tag "session_by_favorited", so every
            // FavoritedSessionItem equals every other.
            return nearbySessionItem.tag.equals(this.tag);
        }
        return false;
    }
}
