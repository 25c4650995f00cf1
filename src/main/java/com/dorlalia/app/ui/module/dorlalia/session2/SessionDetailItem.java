/*
 * Serves as the abstract base for the session-detail rows, holding the activity and session that
 * every subclass reads. Subclasses call this bindViewHolder first, which hides the row when the
 * session is null, and may then override the visibility.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.view.View;

import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public abstract class SessionDetailItem<VH extends SectionViewHolder,
        H extends IHeader> extends BaseSectionItem<VH, H> {

    Session session;
    Activity activity;

    public SessionDetailItem(Activity activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Swaps in new session data without creating a new item; the next bind reads it.
     */
    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        holder.setItemVisibility(session == null ? View.GONE : View.VISIBLE);
    }
}
