/*
 * Binds a list of MediaItem entries into partner tiles, each showing a thumbnail and a title, and
 * forwards taps on a tile to an OnArticleClickListener. Every tile except the last gets a small
 * right margin, so gaps appear only between tiles. setItems swaps the backing list and redraws
 * every tile.
 */
package com.dorlalia.app.ui.main.a.partner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;

import java.util.List;

public class PartnerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Read by position in bindPartner; its size drives getItemCount through ListUtils.size.
     */
    private List<MediaItem> items;
    /**
     * Optional; when null, tapping a tile does nothing.
     */
    private OnArticleClickListener listener;

    public PartnerAdapter(Context context,List<MediaItem> items,OnArticleClickListener listener){
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one position is not handed to
        // another position by the view pool.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPartnerViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PartnerViewHolder instances.
        bindPartner((PartnerViewHolder)holder,position);

    }

    public void bindPartner(PartnerViewHolder holder, int position) {
        // The last item gets no trailing margin
        if(position == getItemCount()-1){
            // Both branches set the margin explicitly, so a tile that was last before setItems
            // gets its gap back when the list grows. Only layout params that carry margins are
            // touched.
            if(holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams()).setMargins(0,0,0,0);
                // requestLayout makes the changed margin take effect on the next layout pass.
                holder.itemView.requestLayout();
            }
        }else {
            if(holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams()).setMargins(0,0,context.getResources().getDimensionPixelSize(R.dimen.margin_with_view_small),0);
                holder.itemView.requestLayout();
            }
        }
        MediaItem model = items.get(position);
        ImageUtils.loadImage(context,model.thumbnail,holder.thumbnail);
        holder.titleView.setText(StringUtils.toText((CharSequence) model.title));
        // The lambda captures the model bound here, so a tap reports the item this tile shows.
        holder.itemView.setOnClickListener(view -> handleItemClick(model,view));
    }

    public void setItems(List<MediaItem> newItems){
        // The given list is kept by reference.
        items=newItems;
        // No diff is computed, so every visible tile is rebound.
        notifyDataSetChanged();
    }


    private void handleItemClick(MediaItem data,View v){
        if(listener!=null){
            listener.onClickItem(data);
        }

    }

    public PartnerViewHolder createPartnerViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the view itself.
        return new PartnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_partner,parent,false));
    }

    class PartnerViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        TextView titleView;
        public PartnerViewHolder(View itemView) {
            // Child views are looked up once per holder, so binding does not repeat findViewById.
            super(itemView);
            thumbnail=itemView.findViewById(R.id.iv_thumbnail);
            titleView=itemView.findViewById(R.id.tv_partner_title);
        }
    }
}
