/*
 * Renders product type tiles with an icon and a name. On a tap it either opens a fixed screen or
 * starts the module screen for that type, then notifies an OnItemClickListener. setItems works out
 * a DiffUtil diff between the current and new lists, copies the new entries into the adapter's own
 * list and dispatches only the changes. Binding reads the model at the holder's current adapter
 * position, and the click lambda captures that model.
 */
package com.dorlalia.app.ui.main.a.product;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.diff.TypeItemDiffCallback;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.ui.login.LoginMainActivity;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.ui.module.dorlalia.DorlaLiaModuleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Product tiles. Negative type ids are fixed entries: -1 tutorial, -2 home, -3 sign in. Ids 1 and
 * 2 open DorlaLiaModuleActivity, and any other id only reaches the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Null until setItems creates a list if none was given. A list passed to the constructor is
     * later cleared and refilled in place, so the caller's list tracks the adapter's contents.
     */
    private List<ProductTypes.ProductType> items;

    /**
     * Optional; when set, it is called after the built-in navigation for every tap.
     */
    private OnItemClickListener listener;


    public ProductAdapter(Activity activity,List<ProductTypes.ProductType> items,OnItemClickListener listener){
        this.activity=activity;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared across positions by the
        // view pool.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createProductViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ProductViewHolder)holder,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        this.bindViewHolder((ProductViewHolder)holder,position,payloads);
    }

    public void bindViewHolder(ProductViewHolder holder, int position) {
        bindProduct(holder);

    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole tile exactly like a full one.
     */
    public void bindViewHolder(ProductViewHolder holder, int position, List<Object> payloads) {
        bindProduct(holder);

    }

    public void setItems(List<ProductTypes.ProductType> newItems){
        // The diff is worked out before the old list is touched, because items is cleared in place
        // right after this and the callback is handed that same list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TypeItemDiffCallback(items,newItems));
        if(items!=null){
            items.clear();
        }else {
            // Only reached when the adapter had no list yet.
            items=new ArrayList<>();
        }
        if(newItems!=null){
            // Entries are copied, so later adds or removes on newItems do not reach the adapter.
            items.addAll(newItems);
        }
        // Dispatched after the list holds the new contents, so inserted or changed rows bind
        // against the new data.
        diffResult.dispatchUpdatesTo(this);
    }

    private void bindProduct(ProductViewHolder holder){
        // Uses getAdapterPosition rather than a position argument, because both bindViewHolder
        // overloads route here without passing one.
        ProductTypes.ProductType model = items.get(holder.getAdapterPosition());
        holder.logoView.setImageResource(model.getIconRes());
        // Fixed entries take their label from string resources. Other types use their own name, or
        // an empty label when that name is null or empty.
        if(-1==model.getTypeId()){
            holder.nameView.setText(R.string.tutorial);
        }else  if(-2==model.getTypeId()){
            holder.nameView.setText(R.string.tab_home_title);
        }else  if(-3==model.getTypeId()){
            holder.nameView.setText(R.string.sign_in);
        }else {
            holder.nameView.setText(TextUtils.isEmpty(model.getName())?"":model.getName());
        }


        holder.itemView.setOnClickListener(view -> handleItemClick(model,view));
    }

    private void handleItemClick(ProductTypes.ProductType data,View v){
        // Example: a tile with type id 2 tapped inside DorlaLiaModuleActivity finishes that screen
        // and starts a new one with SERVICE_TYPE_ID 2. Ids with no case skip straight to the
        // listener.
        switch (data.getTypeId()){
            case -1:
                TermsLauncher.openWebView(activity,activity.getResources().getString(R.string.tutorial),"https://app.example/onboarding/");
                break;
            case -2:
                // From any other screen the current activity is finished; in MainActivity the tap
                // only reaches the listener.
                if(!(activity instanceof MainActivity)) {
                    activity.finish();
                }
                break;
            case -3:
                // Sign-in opens LoginMainActivity on top of the current screen without finishing
                // it.
                Intent intent0=new Intent(activity, LoginMainActivity.class);
                activity.startActivity(intent0);
                break;
            case 1:
                if(activity instanceof DorlaLiaModuleActivity){
                    activity.finish();
                }
                Intent intent1=new Intent(activity, DorlaLiaModuleActivity.class);
                intent1.putExtra("SERVICE_TYPE_ID",data.getTypeId());
                activity.startActivity(intent1);
                break;
            case 2:
                if(activity instanceof DorlaLiaModuleActivity){
                    activity.finish();
                }
                Intent intent2=new Intent(activity, DorlaLiaModuleActivity.class);
                intent2.putExtra("SERVICE_TYPE_ID",data.getTypeId());
                activity.startActivity(intent2);
                break;
        }


        // Runs for every id, after any navigation has been started.
        if(listener!=null){
            listener.onClickItem(data);
        }

    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; the RecyclerView attaches the view itself.
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_product,parent,false));
    }

    class ProductViewHolder extends RecyclerView.ViewHolder{
        ImageView logoView;
        TextView nameView;
        public ProductViewHolder(View itemView) {
            super(itemView);
            logoView=itemView.findViewById(R.id.iv_product_logo);
            nameView=itemView.findViewById(R.id.tv_product_name);
        }
    }

    /**
     * Receives the tapped ProductType after the adapter's own handling.
     */
    public interface OnItemClickListener{
        void onClickItem(ProductTypes.ProductType item);
    }
}
