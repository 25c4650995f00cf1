/*
 * Displays suggested sessions as a titled vertical list, or a message when the list is empty, as
 * one row of the outer list. Sessions come only from the constructor, since the item has no setter
 * for them. The showSection flag, false by default, decides on each bind whether the row is shown
 * at all. The inner view holder reads the title and listener when it is built. Bind then
 * configures the header action, the inner SessionThumbnailAdapter and the empty view from the
 * current sessions.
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

public class SuggestedSessionItem extends SectionItem {
    private String title;
    private String emptyMessage;
    private List<Session> sessions;
    private BaseSectionItem.OnItemActionListener listener;
    private View.OnClickListener moreClickListener;
    /**
     * Read on every bind; while it is false, the whole row and its children are hidden.
     */
    private boolean showSection;

    public SuggestedSessionItem(String title, String emptyMessage, List<Session> sessions, BaseSectionItem.OnItemActionListener listener, View.OnClickListener moreClickListener) {
        super("session_suggest");
        this.title = title;
        this.sessions = sessions;
        this.listener = listener;
        this.moreClickListener = moreClickListener;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_vertical_collection_layout_duplicate;
    }

    public SuggestedSessionViewHolder createSuggestedSessionViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SuggestedSessionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindSuggestedSessionViewHolder(adapter, (SuggestedSessionViewHolder) holder, position, payloads);
    }

    public void bindSuggestedSessionViewHolder(FlexibleAdapter<IFlexible> adapter, SuggestedSessionViewHolder holder, int position, List<Object> payloads) {
        holder.bind(sessions);
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createSuggestedSessionViewHolder(view, adapter);
    }

    public class SuggestedSessionViewHolder extends SectionViewHolder {
        SectionVerticalHolder sectionHeader;
        SessionThumbnailAdapter adapter;
        View emptyView;

        public SuggestedSessionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            sectionHeader = new SectionVerticalHolder(itemView);
            this.adapter = new SessionThumbnailAdapter(view.getContext(), new ArrayList<>(), false, listener);
            sectionHeader.recyclerView.setAdapter(this.adapter);
            sectionHeader.recyclerView.setNestedScrollingEnabled(false);
            sectionHeader.headerLayout.setTitle(title);
            // No header action is set here; bind chooses it from the session list.
            emptyView = view.findViewById(R.id.icl_empty);
        }

        public void bind(List<Session> sessions) {
            if (showSection) {
                setItemVisibility(View.VISIBLE);
                // Passed on even when empty, so the inner adapter always receives the current
                // list.
                this.adapter.setSessions(sessions);
                if (ListUtils.isNotEmpty(sessions)) {
                    // A non-empty list gets the see-all action wired to moreClickListener, and the
                    // empty view is hidden.
                    sectionHeader.headerLayout.setAction(R.string.see_all);
                    sectionHeader.headerLayout.setOnClickAction(moreClickListener);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // An empty list clears the action text and its click, then shows the empty
                    // view with the constructor's message.
                    sectionHeader.headerLayout.setAction("");
                    sectionHeader.headerLayout.setOnClickAction(null);
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyTitle = emptyView.findViewById(R.id.tv_title);
                    emptyTitle.setText(emptyMessage);
                }
            } else {
                setItemVisibility(View.GONE);
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SuggestedSessionItem) {
            SuggestedSessionItem nearbySessionItem = (SuggestedSessionItem) o;
            // Only the fixed tag "session_suggest" is compared, so every SuggestedSessionItem
            // equals every other.
            return nearbySessionItem.tag.equals(this.tag);
        }
        return false;
    }
}
