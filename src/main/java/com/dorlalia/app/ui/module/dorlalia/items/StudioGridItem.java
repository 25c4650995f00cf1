/*
 * Shows studios as a titled grid with a see-maps action, as one row of the outer list, gated on
 * location permission and a known location. The item holds the location, the studio list and a
 * locationGranted flag. setLocation replaces the location and studios together, and
 * setLocationGranted toggles the gate; both reach the screen only when the row is bound again. The
 * inner view holder builds a ThumbnailAdapter with the item's listener and passes it the location
 * and studios on bind.
 */
package com.dorlalia.app.ui.module.dorlalia.items;

import android.location.Location;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.custom.SectionGridHolder;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.studio.ThumbnailAdapter;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.LocationUtils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class StudioGridItem extends SectionItem {
    private String title;
    private List<Studio> studios;
    private BaseSectionItem.OnItemActionListener listener;
    private Location location;
    private View.OnClickListener moreClickListener;
    /**
     * Defaults to false, which keeps the row hidden on every bind until setLocationGranted(true)
     * is called.
     */
    private boolean locationGranted;

    public StudioGridItem(String title, List<Studio> studios, BaseSectionItem.OnItemActionListener listener, View.OnClickListener moreClickListener) {
        super("studio");
        this.title = title;
        this.studios = studios;
        this.listener = listener;
        this.moreClickListener = moreClickListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_grid_collection_layout_duplicate;
    }

    public StudioGridViewHolder createStudioGridViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new StudioGridViewHolder(view, adapter);
    }

    /**
     * Both values change together, and bind passes them as a pair to the inner adapter.
     */
    public void setLocation(Location location, List<Studio> studios) {
        this.location = location;
        this.studios = studios;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindStudioGridViewHolder(adapter, (StudioGridViewHolder) holder, position, payloads);
    }

    public void bindStudioGridViewHolder(FlexibleAdapter<IFlexible> adapter, StudioGridViewHolder holder, int position, List<Object> payloads) {
        holder.bind(location, studios);
    }

    public void setLocationGranted(boolean locationGranted) {
        this.locationGranted = locationGranted;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createStudioGridViewHolder(view, adapter);
    }

    public class StudioGridViewHolder extends SectionViewHolder {
        SectionGridHolder gridSection;
        ThumbnailAdapter adapter;
        View emptyView;

        public StudioGridViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            gridSection = new SectionGridHolder(itemView, 2, 5);
            // The nested adapter starts without data, and bind supplies the location and studios.
            this.adapter = new ThumbnailAdapter(view.getContext(), null, listener);
            gridSection.recyclerView.setAdapter(this.adapter);
            gridSection.recyclerView.setNestedScrollingEnabled(false);
            gridSection.headerLayout.setTitle(title);
            gridSection.headerLayout.setAction(R.string.see_maps);
            gridSection.headerLayout.setOnClickAction(moreClickListener);
            emptyView = view.findViewById(R.id.icl_empty);
        }

        private void onLocationPermissionClick(View view) {
            // The holder's context must be an AppCompatActivity, otherwise this cast throws a
            // ClassCastException.
            LocationUtils.requestLocationPermission(((AppCompatActivity) this.itemView.getContext()));
        }

        public void bind(Location location, List<Studio> studios) {
            // Without the flag, the row is hidden. With the flag but no location, the row shows
            // the permission prompt. With a location and studios that pass ListUtils.isNotEmpty,
            // the grid shows. With a location but no studios, the row is hidden.
            if (locationGranted) {
                if (location == null) {
                    setItemVisibility(View.VISIBLE);
                    // The maps action and its click are removed while there is no location, and
                    // restored in the studios branch below.
                    gridSection.headerLayout.setAction("");
                    gridSection.headerLayout.setOnClickAction(null);
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyTitle = emptyView.findViewById(R.id.tv_title);
                    emptyTitle.setText(R.string.not_granted_location_access);
                    TextView btnLocationPermission = emptyView.findViewById(R.id.tv_button);
                    btnLocationPermission.setVisibility(View.VISIBLE);
                    btnLocationPermission.setOnClickListener(this::onLocationPermissionClick);
                    // Clearing the inner adapter drops thumbnails left over from an earlier bind.
                    adapter.updateItems(null, null);
                    return;
                }
                if (ListUtils.isNotEmpty(studios)) {
                    // Restores the action that the no-location branch cleared, before showing the
                    // grid.
                    gridSection.headerLayout.setAction(R.string.see_maps);
                    gridSection.headerLayout.setOnClickAction(moreClickListener);
                    setItemVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.updateItems(location, studios);
                    return;
                }
            }
            setItemVisibility(View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StudioGridItem) {
            // Only the fixed tag "studio" is compared, so all StudioGridItem instances are equal.
            return ((StudioGridItem) o).tag.equals(this.tag);
        }
        return false;
    }
}
