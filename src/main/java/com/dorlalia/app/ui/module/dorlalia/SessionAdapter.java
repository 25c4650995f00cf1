/*
 * Binds a list of session items to small icon cells in a RecyclerView and reports taps to an
 * optional listener, passing the item and its current position. setSessions replaces the list and
 * refreshes every cell.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.session.SessionItem;
import com.dorlalia.app.util2.ColorUtil;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.IconViewHolder> {
    private List<SessionItem> sessions;
    private Context context;
    private SessionClickListener clickListener;

    public SessionAdapter(Context context,
                          List<SessionItem> sessions,
                          SessionClickListener listener) {
        this.context = context;
        this.sessions = sessions;
        this.clickListener = listener;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new IconViewHolder(
                LayoutInflater.from(
                        context
                ).inflate(R.layout.item_category_small_layout, viewGroup, false));
    }

    @Override
    public int getItemViewType(int pos) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return pos;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        try {
            final SessionItem item = sessions.get(position);
            // A zero icon or colour resource means none; that step is skipped and the view keeps
            // what it already shows.
            if (item.getIconRes() != 0) {
                holder.icon.setImageResource(item.getIconRes());
            }
            if (item.getColorRes() != 0) {
                ColorUtil.tintDrawableWithResource(context, holder.icon.getBackground(), item.getColorRes());
            }
            // A new listener is set on each bind. The position is read at tap time through
            // getAdapterPosition, which can be NO_POSITION while the adapter is updating.
            holder.icon.setOnClickListener(view -> onItemClicked(item, holder, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(sessions);
    }

    private void onItemClicked(SessionItem item, IconViewHolder iconViewHolder, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item, iconViewHolder.getAdapterPosition());
        }
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public IconViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(android.R.id.icon);
        }
    }

    public void setSessions(List<SessionItem> sessions) {
        // The held list is emptied first. With null, it stays empty; otherwise the new list
        // replaces it by reference.
        this.sessions.clear();
        if (sessions != null) {
            this.sessions = sessions;
        }
        notifyDataSetChanged();
    }

    public interface SessionClickListener {
        void onItemClick(SessionItem item, int position);
    }
}
