/*
 * Placeholder section item with a shine image that runs the given animation. The animation starts
 * each time the holder is attached, through onViewAttached and bindPrepareHolder, while binding
 * only updates the divider. equals compares type alone, so two items of the same type are equal
 * whatever animation they hold.
 */
package com.dorlalia.app.ui.module.dorlalia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class PrepareItem extends BaseSectionItem {
    int type;
    /**
     * The Animation object is kept as given, not copied, and started on the shine view.
     */
    Animation animation;

    public PrepareItem(int type, Animation animation) {
        this.type = type;
        this.animation = animation;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_prepare;
    }

    public PrepareViewHolder createPrepareHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PrepareViewHolder(view, adapter);
    }


    @Override
    public void onViewAttached(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindPrepareHolder(adapter, (PrepareViewHolder) holder, position);
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPrepareHolderPayloads(adapter, (PrepareViewHolder) holder, position, payloads);
    }

    public void bindPrepareHolder(FlexibleAdapter<IFlexible> adapter, PrepareViewHolder holder, int position) {
        // The base class's attach handling runs before the animation starts.
        super.onViewAttached(adapter, holder, position);
        holder.startShineAnimation();
    }

    public void bindPrepareHolderPayloads(FlexibleAdapter<IFlexible> adapter, PrepareViewHolder holder, int position, List<Object> payloads) {
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createPrepareHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PrepareItem) {
            PrepareItem item = (PrepareItem) o;
            return type == item.type;
        }
        return false;
    }


    public class PrepareViewHolder extends SectionViewHolder {
        ImageView shineView;

        PrepareViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            shineView = (ImageView) itemView.findViewById(R.id.iv_shine_effect);


        }

        /**
         * Any exception, such as a null shine view, is ignored and nothing animates.
         */
        public void startShineAnimation() {
            try {
                shineView.startAnimation(animation);
            }catch (Exception ex){

            }
        }
    }
}
