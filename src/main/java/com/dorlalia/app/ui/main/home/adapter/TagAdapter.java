/*
 * Shows a list of tag strings, one row each, in a single layout. The list is held by reference,
 * and setTags swaps it and redraws every row. Each tag goes through StringUtils.orEmpty before it
 * is set on the row's text view.
 */
package com.dorlalia.app.ui.main.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

/**
 * Tags
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private List<String> tags;
    private Context context;

    public TagAdapter(Context context, List<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        // The row count comes from ListUtils.size on the held list.
        return ListUtils.size(tags);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindTagHolder(holder, position);
    }

    public void bindTagHolder(final TagViewHolder holder, final int i) {
        // The tag is looked up by the holder's adapter position, not by the passed index.
        String tag = tags.get(holder.getAdapterPosition());
        holder.nameView.setText(StringUtils.orEmpty((CharSequence) tag));
    }

    public void setTags(List<String> tags) {
        // The new list is kept as given, not copied.
        this.tags = tags;
        notifyDataSetChanged();
    }

    public TagAdapter.TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
        return new TagAdapter.TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag_of_article,
                parent, false));
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        /**
         * The name text view is found once per holder, in the constructor.
         */
        TextView nameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_category_name);
        }

    }
}
