/*
 * Lists membership plans for purchase, with single selection and paging. The plan list is also the
 * row model: a null entry is a loading placeholder drawn by LoadingViewHolder, added through
 * addPlan(null) and taken out by removeLoadingItem. Once the adapter is attached, a scroll
 * listener calls LoadMoreListener.onLoadMore when the last visible row nears the end. The
 * loadingMore flag blocks further calls until removeLoadingItem clears it. Tapping a row makes it
 * the selected one, and both the old and new rows are redrawn so that only one shows the check
 * mark.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Membership;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.util2.ColorUtil;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class MembershipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private List<Membership> plans;
    private RecyclerView recyclerView;
    /**
     * View type codes; they must differ, because onCreateViewHolder and onBindViewHolder branch on
     * them.
     */
    private final int typeItem = 0;
    private final int typeLoading = 1;
    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment onLoadMore fires until removeLoadingItem runs, so continued scrolling
     * asks for only one page at a time.
     */
    private boolean loadingMore;
    /**
     * -1 means nothing is selected, and getSelectedPlan then returns null.
     */
    private int selectedPosition = -1;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Public and static so MembershipDetailFragment can bind one plan into a fragment layout
     * without any adapter.
     */
    public static class MembershipViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDuration;
        TextView tvDescription;
        TextView tvPrice;
        TextView tvOriginalPrice;
        ImageView ivCheck;
        ImageView ivIcon;

        public MembershipViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_membership_name);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvOriginalPrice = (TextView) view.findViewById(R.id.tv_original_price);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon_membership);
        }

        /**
         * selectedPosition is compared with this holder's adapter position to choose the check
         * icon. A holder that no adapter has bound reports NO_POSITION (-1), so any caller passing
         * 0 gets the unchecked icon. Any exception, such as an unparseable price, ends binding
         * early and is ignored.
         */
        public void bind(Membership plan, int selectedPosition) {
            try {
                tvDuration.setVisibility(View.GONE);
                tvName.setText(plan.name);
                tvDescription.setText(plan.description);

                // finalPrice wins over price when it is present. The string is parsed as a double
                // and truncated to a long, so "149000.9" shows as 149000.
                long price = (long) Double.parseDouble(plan.finalPrice != null ? plan.finalPrice : plan.price);
                tvPrice.setText(NumberFormatter.formatCount(price));

                // Stays empty, which hides the struck-through price, when the original price
                // equals the shown price or cannot be parsed.
                String strOriginalPrice;
                try {
                    long originalPrice = (long) Double.parseDouble(plan.originalPrice);
                    strOriginalPrice = price == originalPrice ? "" :
                            NumberFormatter.formatCount((long) Double.parseDouble(plan.originalPrice));
                } catch (Exception e) {
                    strOriginalPrice = "";
                }

                if (TextUtils.isEmpty(strOriginalPrice)) {
                    tvOriginalPrice.setVisibility(View.GONE);

                } else {
                    tvOriginalPrice.setVisibility(View.VISIBLE);
                    StyledTextBuilder styledTextBuilder = new StyledTextBuilder()
                            .append(strOriginalPrice, new StrikethroughSpan());
                    tvOriginalPrice.setText(styledTextBuilder.build());
                }

                // The null check lets this holder bind layouts that have no check image.
                if (ivCheck != null) {
                    if (selectedPosition == getAdapterPosition()) {
                        ivCheck.setImageResource(R.drawable.ic_check_color_highlight);
                    } else {
                        ivCheck.setImageResource(R.drawable.oval_background);
                    }
                }
                ImageUtils.loadImage(itemView.getContext(), plan.imageUrl, ivIcon);
                itemView.getContext().getResources();
                ColorUtil.applyBrandGradient(tvPrice);
            } catch (Exception e) {
            }
        }
    }

    public MembershipAdapter(AppCompatActivity activity, List<Membership> plans, MembershipAdapter.LoadMoreListener listener) {
        this.activity = activity;
        this.plans = plans;
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(plans);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading placeholders, so a null at any position gets the loading
        // layout.
        return plans.get(position) == null ? typeLoading : typeItem;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeItem:
                return new MembershipViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_buy_mebership, parent, false));
            case typeLoading:
                return new LoadingViewHolder(activity, parent);
            default:
                // Unknown view types fall back to a plan row.
                return new MembershipViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_buy_mebership, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no data; only plan rows are bound and made clickable.
        if (holder.getItemViewType() == typeItem) {
            MembershipViewHolder membershipViewHolder = (MembershipViewHolder) holder;
            // The plan is read by adapter position, the same value onItemClick later compares with
            // selectedPosition.
            membershipViewHolder.bind(plans.get(holder.getAdapterPosition()), selectedPosition);
            membershipViewHolder.itemView.setOnClickListener(view -> onItemClick(membershipViewHolder, view));
        }
    }

    /**
     * Tapping the row that is already selected does nothing, so a tap cannot clear the selection.
     */
    private void onItemClick(MembershipViewHolder holder, View view) {
        if (selectedPosition != holder.getAdapterPosition()) {
            setSelectedPosition(holder.getAdapterPosition());
        }
    }

    /**
     * Needs recyclerView to be set; onAttachedToRecyclerView sets it just before calling this.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager is cast to LinearLayoutManager; when it is null, no page is
                // requested.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The threshold is half a page before the end. For example, with 40 rows and a
                // page size of 20 it is 30. ListUtils.reachesLoadMore also receives dy, the
                // vertical scroll delta.
                if (loadingMore || layoutManager == null || !ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - (AppConfig.pageSize / 2), dy)) {
                    return;
                }
                // Set before the listener is called, so scroll events that arrive while the host
                // is loading return early.
                loadingMore = true;
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        setupScrollListener();
    }

    /**
     * A null plan appends a loading placeholder; only real plans trigger the layout animation.
     */
    public void addPlan(Membership plan) {
        plans.add(plan);
        notifyItemInserted(getItemCount() - 1);
        if (plan != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void setPlans(List<Membership> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list. For example, with 10 rows and 5 new plans, rows 10 to
     * 14 are announced as inserted.
     */
    public void appendPlans(List<Membership> list) {
        int start = getItemCount();
        plans.addAll(list);
        notifyItemRangeInserted(start, getItemCount() - start);
        if (list != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }


    /**
     * Returns null when nothing is selected, when the index is out of range, or when the selected
     * entry is a placeholder. An invalid index is handled by catching the list's exception.
     */
    public Membership getSelectedPlan() {
        try {
            return plans.get(selectedPosition);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Change animations are switched off before both notifications, so the two rows are redrawn
     * without the crossfade a change normally gets. The old row is redrawn to drop its check mark
     * and the new one to show it.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        boolean isAnimatorSimple = itemAnimator instanceof SimpleItemAnimator;
        if (isAnimatorSimple) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
        if (isAnimatorSimple) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    /**
     * Gives a fresh mutable list, so addPlan and appendPlans can keep adding to it.
     */
    public void clearPlans() {
        setPlans(new ArrayList<>());
    }

    /**
     * The index must be valid; the list throws otherwise.
     */
    public void removePlan(int index) {
        plans.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Clears loadingMore first, even when no placeholder is found, so paging can resume. The last
     * entry is removed only when it is null, so a real plan in last place is never dropped.
     */
    public void removeLoadingItem() {
        loadingMore = false;
        try {
            int last = getItemCount() - 1;
            if (ListUtils.isValidIndex(plans, last) && plans.get(last) == null) {
                removePlan(getItemCount() - 1);
            }
        } catch (Exception e) {

        }
    }
}
