/*
 * Backs a fixed three-slot photo grid. Picked photos fill the first slots, the next slot is a
 * camera button, and any remaining slots are empty placeholders. Taps on the camera slot go
 * through PhotoActionListener, which the context must implement. Photos enter through addPhoto and
 * leave through the delete icon via removePhoto, and each change rebinds every slot. getPhotos
 * hands out the live list, or null before the first photo.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RatingPhotoAdapter extends RecyclerView.Adapter<RatingPhotoAdapter.PhotoViewHolder> {

    /**
     * Used as the item count, so the grid always has exactly three cells whatever the number of
     * photos held.
     */
    private final int VIEW_TYPE_COUNT = 3;

    private final int VIEW_TYPE_EMPTY = 0;
    private final int VIEW_TYPE_CAMERA = 1;
    private final int VIEW_TYPE_PHOTO = 2;

    private Context context;
    private List<File> photos;
    private PhotoActionListener listener;

    /**
     * If the context does not implement PhotoActionListener the cast failure is ignored, listener
     * stays null, and camera taps do nothing.
     */
    public RatingPhotoAdapter(Context context, List<File> photos) {
        this.context = context;
        this.photos = photos;

        try {
            this.listener = (PhotoActionListener) context;
        } catch (ClassCastException e) {
            // ignore
        }
    }

    @Override
    public int getItemCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The slots follow the photo count. With 0 photos they are camera, empty, empty; with 1 they
     * are photo, camera, empty; with 2 they are photo, photo, camera; with 3 all show photos and
     * no camera slot appears.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < ListUtils.size(photos)) {
            return VIEW_TYPE_PHOTO;
        } else if (position == ListUtils.size(photos)) {
            return VIEW_TYPE_CAMERA;
        } else {
            return VIEW_TYPE_EMPTY;
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_gallery, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PHOTO:
                holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The index is the holder's current adapter position, which for photo slots is
                // below the photo count.
                File file = photos.get(holder.getAdapterPosition());

                Bitmap bitmap = ImageUtils.decodeSampledBitmap(file);
                holder.photoImage.setImageBitmap(bitmap);

                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(v -> onRemoveClick(holder, v));
                break;

            case VIEW_TYPE_CAMERA:
                // The camera slot gets a more opaque white card than the empty slot, shows its
                // icon uncropped, and hides the delete icon.
                holder.cardView.setCardBackgroundColor(Color.parseColor("#66ffffff"));
                holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageUtils.loadImage(context, R.drawable.ic_gallery_photo_camera, holder.photoImage);

                holder.deleteButton.setVisibility(View.GONE);

                holder.photoImage.setOnClickListener(v -> onCameraClick(v));
                break;

            case VIEW_TYPE_EMPTY:
                holder.cardView.setCardBackgroundColor(Color.parseColor("#33ffffff"));
                holder.photoImage.setImageDrawable(null);

                holder.deleteButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void onCameraClick(View view) {
        if (listener != null) {
            listener.onAddPhotoClick();
        }
    }

    /**
     * The position is read at tap time, not at bind time, so it matches the slot after earlier
     * removals.
     */
    private void onRemoveClick(PhotoViewHolder holder, View view) {
        removePhoto(holder.getAdapterPosition());
    }

    /**
     * The list is created on first use. notifyDataSetChanged rebinds all slots, so the camera slot
     * moves one place to the right.
     */
    public void addPhoto(File photo) {
        if (photos == null) {
            photos = new ArrayList<>();
        }

        photos.add(photo);
        notifyDataSetChanged();
    }

    public void removePhoto(int position) {
        // Positions at or beyond the photo count, such as the camera or empty slots, are ignored.
        if (position < ListUtils.size(photos)) {
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<File> getPhotos() {
        return photos;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView photoImage;
        ImageView deleteButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            // The root of the inflated item_add_gallery layout must be a CardView, or this cast
            // throws.
            cardView = (CardView) itemView;
            photoImage = itemView.findViewById(R.id.iv_photo);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface PhotoActionListener {
        void onAddPhotoClick();
    }
}
