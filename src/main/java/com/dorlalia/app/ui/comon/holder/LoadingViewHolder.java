package com.dorlalia.app.ui.comon.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorlalia.app.R;

/**
 * Footer row of a paged list: a spinner shown while the next page loads. It binds nothing.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false));
    }
}
