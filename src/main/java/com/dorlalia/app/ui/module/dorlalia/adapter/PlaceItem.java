/*
 * Section item showing a place's address, navigation tip, a small map with a marker, a directions
 * link and a call button. bindPlaceHolder shows the block only when both coordinates and the
 * address are present. The holder's map arrives asynchronously, so the location is drawn either by
 * bindPlaceHolder, when the map is already there, or later by onMapReady. A call goes through a
 * confirm dialog first.
 */
package com.dorlalia.app.ui.module.dorlalia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.CustomMapView;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.LocationUtils;
import com.dorlalia.app.util2.StringUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import app.AppConfig;

import java.util.List;

public class PlaceItem extends BaseSectionItem {
    Activity activity;
    Studio place;
    int type;

    public PlaceItem(Activity activity, int type, Studio place) {
        this.activity = activity;
        this.place = place;
        this.type = type;
    }

    /**
     * Coordinates are parsed at tap time; a null or unparsable value is caught and logged, and
     * nothing opens.
     */
    private void openDirections(View view) {
        try {
            LocationUtils.openDirections(activity, Double.parseDouble(place.latitude), Double.parseDouble(place.longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog title is the number itself; Cancel dismisses and Call dials.
     */
    private void showCallDialog(String phone, View view) {
        CustomDialog.ConfirmDialog confirmDialog = new CustomDialog.ConfirmDialog(activity);
        confirmDialog.setTitleText(phone);
        confirmDialog.setNegativeButton(R.string.cancel, Dialog::dismiss);
        confirmDialog.setPositiveButton(R.string.call, dialog -> dialCall(phone, dialog)).show();
    }

    private void dialCall(String phone, CustomDialog dialog) {
        AppConfig.companion.dial(activity, phone);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_place;
    }

    public PlaceViewHolder createPlaceHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PlaceViewHolder(view, adapter);
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPlaceHolder(adapter, (PlaceViewHolder) holder, position, payloads);
    }

    public void bindPlaceHolder(FlexibleAdapter<IFlexible> adapter, PlaceViewHolder holder, int position, List<Object> payloads) {
        // Latitude, longitude and address must all be non-empty; otherwise the whole item is
        // hidden. navigationTip may be empty.
        if (place != null && !TextUtils.isEmpty(place.latitude) && !TextUtils.isEmpty(place.longitude) && !TextUtils.isEmpty(place.address)) {
            holder.setItemVisibility(View.VISIBLE);

            holder.addressView.setText(StringUtils.normalize((CharSequence) place.address));
            holder.guideView.setText(StringUtils.normalize((CharSequence) place.navigationTip));
            // holder.map is null until onMapReady, which then draws the location itself.
            if (holder.map != null) {
                holder.showCoordinates(place.latitude, place.longitude);
            }
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);

            holder.pointAddressView.setOnClickListener(this::openDirections);
            // An empty phone falls back to a fixed number and the hotline label; otherwise the
            // label depends on type, 2 for spa and any other value for studio.
            String phoneNumber  = TextUtils.isEmpty(place.phone) ? "+840123456789" : place.phone;
            if (!TextUtils.isEmpty(place.phone)) {
                holder.callView.setText(type == 2 ? R.string.call_spa : R.string.call_studio);
            } else {
                holder.callView.setText(R.string.call_hotline);
            }
            holder.callView.setOnClickListener(view -> showCallDialog(phoneNumber, view));
        } else {
            holder.setItemVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createPlaceHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlaceItem) {
            PlaceItem item = (PlaceItem) o;
            if (place != null && item.place != null) {
                // Compares address, navigationTip and both coordinates. A null place on either
                // side gives false. Null fields on this side, other than navigationTip, throw.
                return place.address.equals(item.place.address)
                        && (place.navigationTip == null ? item.place.navigationTip == null : place.navigationTip.equals(item.place.navigationTip)) &&
                        place.longitude.equals(item.place.longitude) && place.latitude.equals(item.place.latitude);
            }
        }
        return false;
    }

    /**
     * Inner class, so onMapReady reads the place of the PlaceItem that created this holder, not of
     * a later item bound to it.
     */
    public class PlaceViewHolder extends SectionViewHolder implements OnMapReadyCallback {
        private LatLng position;
        private Marker marker;
        TextView addressView;
        TextView guideView;
        TextView pointAddressView;
        TextView callView;
        CustomMapView mapView;
        GoogleMap map;

        public PlaceViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            guideView = (TextView) itemView.findViewById(R.id.tv_guide);
            mapView = (CustomMapView) itemView.findViewById(R.id.mapView);

            pointAddressView = (TextView) view.findViewById(R.id.tv_point_address);
            callView = (TextView) view.findViewById(R.id.tv_call_studio);

            // The map view's onCreate, with no saved state, and onResume run right in the
            // constructor, before the map is requested.
            if(mapView != null) {
                mapView.onCreate((Bundle) null);
                mapView.onResume();
                mapView.getMapAsync(PlaceViewHolder.this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);
            if (place != null) {
                showCoordinates(place.latitude, place.longitude);
            }
        }

        /**
         * The first call adds the marker and later calls move it. The camera goes to zoom 14,
         * bearing 90, tilt 30. Any exception, including a map that is still null, is logged.
         */
        public void showLocation(LatLng position) {
            try {
                this.position = position;
                if (marker == null) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.resourceToBitmap(activity, R.drawable.ic_maker))));
                } else {
                    marker.setPosition(position);
                }

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(position.latitude, position.longitude))
                        .zoom(14).bearing(90).tilt(30).build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception ex) {
                 ex.printStackTrace();
            }
        }

        /**
         * Null or unparsable coordinates are caught and logged, so nothing is drawn.
         */
        public void showCoordinates(String latitude, String longitude) {
            try {
                showLocation(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
