/*
 * Lists referred friends with their name, join time and avatar, and asks for the next page as the
 * user scrolls near the end. The items list is kept as passed, not copied. A null entry in it
 * stands for a loading row, which getItemViewType maps to LoadingViewHolder. When the adapter is
 * attached, onAttachedToRecyclerView stores the RecyclerView and adds a scroll listener. That
 * listener sets loading and calls OnLoadMoreListener once the last visible row gets near the end
 * of the list.
 */
package com.dorlalia.app.ui.main.user;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.model.Referral;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import org.joda.time.DateTime;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types are compile-time constants, which lets them serve as switch labels below.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    private Activity context;
    /**
     * Set when a page is requested; while it is true, further scrolling requests nothing.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;
    private List<Referral.ReferralEntry> items;
    private RecyclerView recyclerView;

    public ReferralAdapter(Activity context, List<Referral.ReferralEntry> items,
                           OnLoadMoreListener listener) {
        this.context = context;
        this.items = items;
        this.loadMoreListener = listener;
    }

    /**
     * Binds only friend rows; loading rows need no data. The entry is read at the holder's adapter
     * position rather than the position argument. Any exception, such as a null user, is printed
     * and leaves the row partly bound.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        try {
            switch (holder.getItemViewType()) {
                case viewTypeItem:
                    ReferralFriendHolder itemHolder = (ReferralFriendHolder) holder;

                    final Referral.ReferralEntry friend =
                            items.get(itemHolder.getAdapterPosition());
                    itemHolder.userName.setText(friend.user.name);

                    final DateTime itemDate = new DateTime(friend.createdAt);
                    // Formatted as hours and minutes, then day/month/year, in the locale that
                    // LanguageHelper returns.
                    itemHolder.time.setText(itemDate.toString("HH:mm - dd/MM/yyyy", LanguageHelper.getLocale()));

                    // The avatar is loaded from the user's uuid value as given to ImageUtils.
                    ImageUtils.loadImage(context, friend.user.uuid, itemHolder.avatar);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs recyclerView to be set, so it is called only from onAttachedToRecyclerView; each
     * attach adds one more listener.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                // Integer division applies. With a pageSize of 6 and 20 rows, the request fires
                // when the last visible position is 17 or later while the list scrolls down, so a
                // scroll that jumps past that index still fires; after a layout, only at 17.
                if (!loading && linearLayoutManager != null && ListUtils.reachesLoadMore(linearLayoutManager.findLastVisibleItemPosition(), getItemCount() - (AppConfig.pageSize / 2), dy)) {
                    // Set before the listener is called, so scroll events that arrive during the
                    // request do not fire it again.
                    loading = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes loading placeholders, so the load-more threshold is measured against
        // them too.
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; any non-null entry is a friend.
        return items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeItem:
                return new ReferralFriendHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_referral_friend, parent, false));
            case viewTypeLoading:
                return new LoadingViewHolder(context, parent);
        }
        // An unknown view type falls back to a friend row.
        return new ReferralFriendHolder(
                LayoutInflater.from(context).inflate(R.layout.item_referral_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Goes through bindItem, which looks the position up again itself.
        bindItem(holder, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored; every call does a full rebind.
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored before attachScrollListener runs, because that method reads it.
        this.recyclerView = recyclerView;
        attachScrollListener();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    class ReferralFriendHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView time;

        public ReferralFriendHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            userName = itemView.findViewById(R.id.tv_user_name);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
