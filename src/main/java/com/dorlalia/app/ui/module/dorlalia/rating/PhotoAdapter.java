/*
 * Shows a list of image URLs as center-cropped thumbnails and opens PhotoViewPagerActivity on the
 * tapped photo. Binding sets the scale type, then posts the image load to the view so it runs
 * later on the UI thread, after the holder's position is checked again against the current list. A
 * tap hands the viewer the whole URL list plus the tapped index, and setPhotos swaps the list and
 * redraws every row.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.comon.PhotoViewPagerActivity;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> photoUrls;

    public PhotoAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(photoUrls);
    }

    /**
     * Every position gets its own view type, so a holder is never reused for another position.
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
        bindPhoto((PhotoViewHolder) viewHolder, i);
    }

    public void bindPhoto(final PhotoViewHolder holder, int position) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.post(() -> loadImage(holder));

        holder.itemView.setOnClickListener(v -> openPhotoViewer(holder, v));
    }

    /**
     * By the time the posted task runs, the holder may be detached (NO_POSITION) or setPhotos may
     * have shrunk the list, so both cases skip the load instead of indexing past the end.
     */
    private void loadImage(PhotoViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return;
        }
        String url = photoUrls.get(position);
        ImageUtils.loadImage(context, url, holder.imageView);
    }

    private void openPhotoViewer(PhotoViewHolder holder, View v) {
        try {
            Intent intent = new Intent(context, PhotoViewPagerActivity.class);
            // The cast needs the stored list to be an ArrayList; any other List type throws here,
            // and the catch below only prints the stack trace, so the viewer is not opened.
            intent.putStringArrayListExtra("MODEL_ARRAY_LIST", (ArrayList<String>) getPhotos());
            // The viewer receives the list under "MODEL_ARRAY_LIST" and the tapped position under
            // "INDEX".
            intent.putExtra("INDEX", holder.getAdapterPosition());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPhotos(List<String> photos) {
        this.photoUrls = photos;
        notifyDataSetChanged();
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup viewGroup, int i) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false));
    }

    public List<String> getPhotos() {
        return photoUrls;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

}
