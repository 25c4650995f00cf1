/*
 * Shows a list of image files as center-cropped thumbnails in a RecyclerView, decoding each file
 * into a bitmap through ImageUtils.decodeSampledBitmap when its row is bound. The review row uses
 * it for flagged reviews, whose photos are local files, and setFiles swaps the list and redraws
 * every row.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.io.File;
import java.util.List;

public class LocalPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<File> files;

    public LocalPhotoAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(files);
    }

    /**
     * Returning the position as the view type gives every row its own type, so RecyclerView never
     * reuses a holder bound at one position for a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPhotoHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPhoto((LocalPhotoViewHolder) viewHolder, i);
    }

    /**
     * The file is read at the holder's current adapter position, not at the position argument, and
     * it is decoded here on the calling thread each time the row is bound.
     */
    public void bindPhoto(final LocalPhotoViewHolder holder, int position) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bimap = ImageUtils.decodeSampledBitmap(files.get(holder.getAdapterPosition()));
        holder.imageView.setImageBitmap(bimap);
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public LocalPhotoViewHolder createPhotoHolder(ViewGroup viewGroup, int i) {
        return new LocalPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false));
    }

    static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public LocalPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
