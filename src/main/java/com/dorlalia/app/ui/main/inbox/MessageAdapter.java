/*
 * Backs the inbox RecyclerView with a list of messages in which a null entry stands for the
 * loading row shown while the next page is fetched. Once attached to a RecyclerView it installs a
 * scroll listener that calls MessageListener.onLoadMore near the end of the list and sets a
 * loading flag that only removeLoadingItem clears, so one request is made per page. The fragment
 * drives the contents through setMessages, appendMessages, addMessage and removeLoadingItem, and
 * clicks go back to the listener with the row's current position. The list passed to the
 * constructor is the one these methods change in place.
 */
package com.dorlalia.app.ui.main.inbox;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.MessageTypes;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Message;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_MESSAGE = 0;
    private final int TYPE_LOADING = 1;

    private AppCompatActivity context;
    private List<Message> messages;
    private MessageListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * True from the moment onLoadMore fires until removeLoadingItem runs; blocks further load-more
     * triggers in between.
     */
    private boolean loading;

    public MessageAdapter(AppCompatActivity context, List<Message> messages, MessageListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * Linear search of MessageTypes.TYPES by value; returns 0 when no type matches, which
     * onBindViewHolder treats as a cue to show the general icon.
     */
    private int getIconRes(String type) {
        for (MessageTypes.MessageType mT : MessageTypes.TYPES) {
            if (mT.getValue().equals(type)) {
                return mT.getIconRes();
            }
        }
        return 0;
    }

    private void onItemClick(Message message, RecyclerView.ViewHolder vh, View v) {
        if (listener != null) {
            // getAdapterPosition is read at click time rather than the bound position, so the
            // index stays correct after rows above are inserted or removed.
            listener.onMessageClick(message, vh.getAdapterPosition());
        }
    }

    private void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // loading stays true until removeLoadingItem, so onLoadMore fires once per page.
                // While the list scrolls down the trigger is a threshold; after a layout it is an
                // exact match. Example: pageSize 10 and 25 items means it fires at value 20 or
                // above, or only at 20 after a layout.
                if (!loading && linearLayoutManager != null && ListUtils.reachesLoadMore(linearLayoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize / 2, dy)) {
                    loading = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        };
        // Uses the recyclerView field set in onAttachedToRecyclerView, so this runs only after
        // that assignment.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(messages);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries, added through addMessage(null), are the loading row.
        return messages.get(position) == null ? TYPE_LOADING : TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MESSAGE:
                return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
            case TYPE_LOADING:
                return new LoadingViewHolder(context, parent);
        }
        // Fallback for any other view type, so a holder is always returned.
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Loading rows need no binding; the loading holder is left as created.
            if (holder.getItemViewType() == TYPE_MESSAGE) {
                Message message = messages.get(position);
                MessageViewHolder vh = (MessageViewHolder) holder;
                // Unread rows get a tinted background and every other status resets to white; the
                // reset is needed because holders are reused across rows.
                if (MessageTypes.UNREAD.equals(message.status)) {
                    vh.itemView.setBackgroundColor(Color.parseColor("#FFFDF0F6"));
                } else {
                    vh.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                // Set on every bind because a recycled holder may now show a different message.
                vh.itemView.setOnClickListener(v -> onItemClick(message, holder, v));
                StringUtils.setText(vh.titleView, message.title);
                StringUtils.setText(vh.contentView, message.content);

                // createdAt goes through Joda's DateTime and is printed as hour and minute, a bar,
                // then day, month and year, in the app language's locale.
                StringUtils.setText(vh.timeView, new org.joda.time.DateTime(message.createdAt).toString("HH:mm | dd/MM/yyyy", LanguageHelper.getLocale()));
                int icon = getIconRes(message.type);
                if (icon != 0) {
                    ImageUtils.loadImage(context, icon, vh.iconView);
                } else {
                    ImageUtils.loadImage(context, R.drawable.ic_message_general, vh.iconView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for the scroll listener and for the layout animations in addMessage and
        // appendMessages, which therefore need the adapter attached first.
        this.recyclerView = recyclerView;
        setupScrollListener();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes the listener added on attach, so the detached RecyclerView no longer calls back
        // into this adapter.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyItemInserted(getItemCount() - 1);
        // A null loading row is inserted without replaying the layout animation; real messages
        // trigger it.
        if (message != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void updateMessage(Message message, int position) {
        try {
            Message currentMessage = getMessage(position);
            if (currentMessage != null) {
                // Only real entries are replaced: an out-of-range position or a loading row gives
                // null from getMessage and is skipped.
                messages.set(position, message);
                notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessages(List<Message> messageLis) {
        // The current list is cleared in place rather than swapped, so the list passed to the
        // constructor stays in use; null input leaves it empty.
        if (messages != null) {
            messages.clear();
        } else {
            messages = new ArrayList<>();
        }
        if (messageLis != null) {
            messages.addAll(messageLis);
        }
        notifyDataSetChanged();
    }

    public void appendMessages(List<Message> messages) {
        int initPosition = getItemCount();
        this.messages.addAll(messages);
        // Notifies only the new range; for example 10 items plus 10 appended reports 10 insertions
        // starting at position 10.
        notifyItemRangeInserted(initPosition, getItemCount() - initPosition);
        if (messages != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void clearMessages() {
        setMessages((List<Message>) null);
    }

    /**
     * Returns null for an index outside the list as well as for the loading row.
     */
    public Message getMessage(int position) {
        if (position < 0 || position >= ListUtils.size(messages)) {
            return null;
        }
        return messages.get(position);
    }

    public void removeLoadingItem() {
        // Cleared first, even when no loading row is at the end, so the scroll listener can
        // trigger the next page again.
        loading = false;
        try {
            int index = getItemCount() - 1;
            // Only a null last entry is removed, so calling this when no loading row exists leaves
            // real messages untouched.
            if (ListUtils.hasIndex(messages, index) && messages.get(index) == null) {
                removeItem(getItemCount() - 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * position must be a valid index; List.remove throws IndexOutOfBoundsException otherwise.
     */
    public void removeItem(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public interface MessageListener {
        void onMessageClick(Message message, int position);

        void onLoadMore();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView iconView;

        public MessageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }
}
