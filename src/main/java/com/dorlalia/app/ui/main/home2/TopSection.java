/*
 * Builds the top of the home feed: a greeting with the signed-in user's name, a random quote in
 * the app language, and a grid of product types. On bind the holder first hands the product types
 * to its grid adapter and notifies the listener with its item view. The section then sets the
 * greeting and the quote. Two sections count as equal when their product-type lists hold equal
 * elements in the same order.
 */
package com.dorlalia.app.ui.main.home2;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.ui.main.a.product.ProductAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class TopSection extends BaseSectionItem<TopSection.TopViewHolder, IHeader> {

    AppCompatActivity activity;

    List<ProductTypes.ProductType> items;

    TopClickListener listener;

    public TopSection(AppCompatActivity activity, List<ProductTypes.ProductType> items, TopClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_top;
    }

    @Override
    public TopViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TopViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TopViewHolder holder, int position, List<Object> payloads) {
        holder.setItems(items);
        String userName = "";
        if (UserSession.getCurrentUser() != null) {
            userName = UserSession.getCurrentUser().name;
        }
        // Falls back to the "you" string resource when there is no user or the name is empty.
        userName = TextUtils.isEmpty(userName) ? activity.getResources().getString(R.string.you) : userName;
        // The formatted greeting goes through Html.fromHtml, so markup in the resource or the name
        // is rendered, not shown as text.
        holder.helloText.setText(Html.fromHtml(activity.getString(R.string.hello_user_name, userName)));

        try {
            // The Vietnamese quotes are used for language code "vi" and the English ones for any
            // other code.
            if (LanguageHelper.getLanguageCode().equals("vi")) {
                int random = new Random().nextInt(AppConfig.vietnameseQuotes.length);
                holder.quoteText.setText(AppConfig.vietnameseQuotes[random]);
            } else {
                int random = new Random().nextInt(AppConfig.englishQuotes.length);
                holder.quoteText.setText(AppConfig.englishQuotes[random]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class TopViewHolder extends SectionViewHolder {

        TextView helloText = (TextView) itemView.findViewById(R.id.tv_hello_user_name);

        ImageView scanIcon = (ImageView) itemView.findViewById(R.id.iv_scan);

        TextView quoteText;

        RecyclerView productList;

        GridLayoutManager layoutManager;

        ProductAdapter adapter;

        public TopViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            quoteText = (TextView) view.findViewById(R.id.tv_home_quote);
            productList = (RecyclerView) itemView.findViewById(R.id.rc_product);
            // Starts at five columns; setItems narrows this to the item count.
            layoutManager = new GridLayoutManager(itemView.getContext(), 5);
            productList.setLayoutManager(layoutManager);
            this.adapter = new ProductAdapter(activity, new ArrayList<>(), null);
            productList.setAdapter(this.adapter);
        }

        public void setItems(List<ProductTypes.ProductType> items) {
            int count = ListUtils.count(items);
            // Columns are the item count clamped to 1..5: 7 items give 5, 3 give 3, 0 give 1,
            // since a grid needs at least one span.
            int r = count > 5 ? 5 : ListUtils.count(items) >= 1 ? ListUtils.count(items) : 1;
            if (layoutManager.getSpanCount() != r) {
                layoutManager.setSpanCount(r);
            }
            adapter.setItems(items);
            if (listener != null) {
                // Called on every bind, after the items reach the adapter.
                listener.onTopSectionBound(itemView);
            }

        }

    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof TopSection) {
                TopSection topSection = (TopSection) o;
                // Compares element by element in order; a null list on either side throws inside
                // the try and ends in false.
                return java.util.Arrays.equals(items.toArray(), topSection.items.toArray());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Lets the owner act on the top section's view each time it is bound.
     */
    public interface TopClickListener {
        void onTopSectionBound(View view);
    }

}
