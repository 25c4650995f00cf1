/*
 * Lists a user's orders in a RecyclerView and asks for more pages as the list is scrolled toward
 * its end. A null entry in the order list stands for a loading row: getItemViewType maps it to
 * LoadingViewHolder, and every other entry is bound by OrderViewHolder. The boolean loading is set
 * by the scroll listener when it calls OnLoadMoreListener.onLoadMore and is cleared only by
 * removeLoadingFooter, so the caller must call removeLoadingFooter after each page arrives for
 * further pages to be asked for. The list is shared with the caller and changed in place by the
 * add, append and remove methods, each of which sends the matching change notification.
 */
package com.dorlalia.app.ui.main.user;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_ORDER = 0;
    private final int TYPE_LOADING = 1;
    /**
     * Backing list, used as given by the caller and changed in place; null entries are loading
     * rows, not orders.
     */
    private List<Order> orders;
    /**
     * Set when the adapter is attached and used only to register the scroll listener.
     */
    private RecyclerView recyclerView;
    private Activity activity;
    private OnLoadMoreListener listener;
    /**
     * True from the moment a page is requested until removeLoadingFooter runs; while true the
     * scroll listener requests nothing.
     */
    private boolean loading;

    public OrderListAdapter(Activity activity,
                            List<Order> orders,
                            OnLoadMoreListener listener) {
        this.activity = activity;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(orders);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, such as one added with addOrder(null), becomes the loading row.
        return orders.get(position) == null ?
                TYPE_LOADING : TYPE_ORDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ORDER:
                return new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false));
            case TYPE_LOADING:
                return new LoadingViewHolder(activity, parent);
            // Unknown view types fall back to an order row.
            default:
                return new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder.getItemViewType() == TYPE_ORDER) {
                OrderViewHolder orderHolder = (OrderViewHolder) holder;
                // Reads the item by the holder's adapter position rather than the position
                // argument; any exception from binding is printed and the row is left as it was.
                orderHolder.bind(orders.get(orderHolder.getAdapterPosition()));
                // The last row hides its divider, so no line is drawn under the end of the list.
                orderHolder.divider.setVisibility(orderHolder.getAdapterPosition() == getItemCount() - 1 ?
                        View.GONE : View.VISIBLE);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The load-more listener needs the RecyclerView, so it can only be added once the adapter
        // is attached.
        addScrollListener();
    }

    public void addOrder(Order modelOrder) {
        orders.add(modelOrder);
        // The new entry is always last, so its position is the new count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public void appendOrders(List<Order> orders) {
        // The old count is the first inserted position; for example, 10 items plus 5 appended
        // gives notifyItemRangeInserted(10, 5).
        int start = getItemCount();
        this.orders.addAll(orders);
        notifyItemRangeInserted(start, getItemCount() - start);
    }

    public void clearOrders() {
        // An empty list, not null, so a later page or loading footer can be added to it.
        setOrders(new ArrayList<>());
    }

    public void removeLoadingFooter() {
        // Clearing the flag here is what lets the scroll listener request the next page.
        loading = false;
        try {
            int index = getItemCount() - 1;
            // Only a trailing null entry is removed, so a real last order is never dropped; on an
            // empty list nothing happens.
            if (ListUtils.hasIndex(orders, index)) {
                if (orders.get(getItemCount() - 1) == null) {
                    removeItem(getItemCount() - 1);
                }
            }
        } catch (Exception ignore) {

        }
    }

    public void removeItem(int position) {
        orders.remove(position);
        notifyItemRemoved(position);
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Asks for the next page once scrolling nears the end of the list
                if (!loading) {
                    // The threshold is the item count minus half a page, using integer division;
                    // for example, with 40 items and a page size of 10 the position passed is 35,
                    // and whether that counts as reached, given the last visible position and
                    // scroll direction, is decided by ListUtils.reachesLoadMore.
                    if (layoutManager != null && ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize / 2, dy)) {
                        // Set before calling the listener, so the further onScrolled calls that
                        // arrive while the page loads do not ask again.
                        loading = true;
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the row's views once and fills them from an Order in bind.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView membershipName;
        TextView orderId;
        TextView orderValue;
        TextView paymentMethod;
        TextView status;
        TextView createAt;
        View divider;

        public OrderViewHolder(View itemView) {
            super(itemView);
            membershipName = itemView.findViewById(R.id.tv_membership_name);
            orderId = itemView.findViewById(R.id.tv_order_id);
            orderValue = itemView.findViewById(R.id.tv_order_value);
            paymentMethod = itemView.findViewById(R.id.tv_order_payment_method);
            status = itemView.findViewById(R.id.tv_order_status);
            createAt = itemView.findViewById(R.id.tv_create_at);
            divider = itemView.findViewById(R.id.view_horizontal_divider);
        }

        public void bind(Order order) {
            try {
                Resources resources = itemView.getContext().getResources();

                membershipName.setText(order.membershipName);
                orderId.setText(resources.getString(R.string.order_id, order.id));
                // The value string is parsed as a double and truncated to a long before
                // formatting; for example, "1500000.7" is shown as the formatted form of 1500000
                // with the given suffix.
                orderValue.setText(resources.getString(R.string.order_value, NumberFormatter.formatCountWithSuffix((long) Double.parseDouble(order.value), " VNĐ")));

                String paymentMethodText;
                // "atm" and any unrecognised method share the default label.
                switch (order.paymentMethod) {
                    case "credit":
                        paymentMethodText = resources.getString(R.string.order_payment_method_visa_mastercard);
                        break;

                    case "tokenization":
                        paymentMethodText = resources.getString(R.string.order_payment_method_tokenization);
                        break;

                    case "atm":
                    default:
                        paymentMethodText = resources.getString(R.string.order_payment_method_atm);
                        break;
                }
                paymentMethod.setText(resources.getString(R.string.order_payment_method, paymentMethodText));

                // A status that matches no case keeps the empty text and the normal color, so only
                // the "status" label shows.
                String statusText = "";
                int statusColor = resources.getColor(R.color.normal_color);
                switch (order.status) {
                    case "success":
                        statusText = resources.getString(R.string.order_status_success);
                        statusColor = Color.parseColor("#FF68BE57");
                        break;

                    // "processing" and "reviewing" show the same label and color.
                    case "processing":
                    case "reviewing":
                        statusText = resources.getString(R.string.order_status_reviewing);
                        statusColor = Color.parseColor("#FFF05028");
                        break;

                    // "cancelled" and "error" both show the unsuccessful label.
                    case "cancelled":
                    case "error":
                        statusText = resources.getString(R.string.order_status_unsuccess);
                        statusColor = Color.parseColor("#FF919191");
                        break;
                }
                StyledTextBuilder builder = new StyledTextBuilder();
                builder.append(resources.getString(R.string.status));
                // Only the status value, not its label, carries the color span.
                builder.append(statusText, new ForegroundColorSpan(statusColor));
                status.setText(builder.build());

                // Formats the creation time as hour:minute followed by day/month/year, in the
                // app's chosen locale.
                String srcDate = new org.joda.time.DateTime(order.createdAt).toString("HH:mm - dd/MM/yyyy", LanguageHelper.getLocale());
                createAt.setText(resources.getString(R.string.at_time, srcDate));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the owner to fetch and append the next page.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
