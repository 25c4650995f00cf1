/*
 * Shows studios on a Google map around a center point, loading them from the nearby-studio request
 * with the host activity's filters and date. initFragmentViews wires the views and asks for the
 * map; onMapReady installs the info window adapter and either enables map features or asks for
 * location permission. enableMapFeatures requests the current location, and moveToLocation
 * animates there, places the center marker and its 2000 m circle, then calls loadData(true). After
 * that, onCameraIdle reloads once the camera has moved 1 km, while a date change or reloadData
 * calls loadData(false) to clear and refetch. markers and studiosById are the shared map state,
 * linked by the studio id stored as each marker's title.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.model2.Gender;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.District;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.ViewStubFragment;
import com.dorlalia.app.ui.custom.DateTimeLineCustom;
import com.dorlalia.app.ui.custom.Pair;
import com.dorlalia.app.ui.module.dorlalia.studio.MapInfoWindowAdapter;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.LocationUtils;
import com.dorlalia.category.CategoryResources;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map of studios around a center point. Filters and the date come from the host
 * DorlaLiaModuleActivity; with any other host every getter below returns null.
 */
public class StudioMapFragment extends ViewStubFragment
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {
    /**
     * Null until onMapReady; onMapClick and enableMapFeatures check for null before using it.
     */
    private GoogleMap map;
    /**
     * Created together with radiusCircle in the first completed camera animation, so onCameraIdle
     * checks only this one before moving both.
     */
    private Marker centerMarker;
    private Circle radiusCircle;
    private MapInfoWindowAdapter studioAdapter;

    private DateTimeLineCustom dateTimeLine;
    private TextView filterResultView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The center last sent to the studio request. It stays null until the first camera animation
     * finishes, and until then loadData does nothing.
     */
    private LatLng centerLatLng;
    /**
     * Title of the center marker. It is not a studio id, so showStudioDetail hides the info panel
     * and onInfoWindowClick ignores a tap on it.
     */
    private final String markerTitle = "TITLE_CENTER_MARKER";
    /**
     * Kept in step with studiosById: a marker is added here only when its studio is recorded
     * there, and loadData(false) clears both.
     */
    private List<Marker> markers = new ArrayList<>();
    private HashMap<String, Studio> studiosById = new HashMap<>();

    public StudioMapFragment() {
    }

    /**
     * One category builds resources from that category's code; several build them from the
     * category count and the default product type. A studio with sessionCount > 0 gets the normal
     * circle icon, otherwise the disabled one. Returns null for a null studio, empty categories or
     * any exception, and that null goes straight into MarkerOptions.icon.
     */
    private BitmapDescriptor createMarkerIcon(Studio studio) {
        try{
            if (studio != null && !ListUtils.isEmpty(studio.categories)) {
                CategoryResources resources;
                if (studio.categories.size() == 1) {
                    resources = new CategoryResources(activity, studio.categories.get(0).code);
                } else {
                    resources = new CategoryResources(activity, studio.categories.size(), ProductTypes.DEFAULT_TYPE_ID);
                }
                int iconRes = 0;
                if (studio.sessionCount > 0) {
                    iconRes = resources.getCircleIcon();
                } else {
                    iconRes = resources.getCircleDisableIcon();
                }
                return BitmapDescriptorFactory.fromBitmap(ImageUtils.resourceToBitmap(getActivity(), iconRes));
            }
        } catch (Exception e){

        }
        return null;
    }

    /**
     * Fixed zoom 14, bearing 0, tilt 20. onFinish reads the camera's own target, so centerLatLng
     * is where the camera settled. onCancel is empty, so an interrupted animation moves no marker
     * and starts no load.
     */
    private void moveToLocation(Location location) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(14.0f)
                .bearing(0.0f)
                .tilt(20.0f).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                centerLatLng = map.getCameraPosition().target;
                // The first finished animation creates the marker and a 2000 m circle; later ones
                // only move them.
                if (centerMarker == null) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(centerLatLng)
                            .title(markerTitle)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.resourceToBitmap(getActivity(), R.drawable.ic_maker)));
                    centerMarker = map.addMarker(markerOptions);
                    radiusCircle = map.addCircle(new CircleOptions().center(centerLatLng)
                            .radius(2000.0).fillColor(Color.parseColor("#1A2196F3"))
                            .strokeWidth(1.0f).strokeColor(Color.parseColor("#802196F3")));
                } else {
                    centerMarker.setPosition(centerLatLng);
                    radiusCircle.setCenter(centerLatLng);
                }
                // Keeps markers already on the map; addStudioMarkers skips known ids, so only new
                // studios are added.
                loadData(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only markers whose getTitle() matches a loaded studio id show details. For any other marker the
     * info panel is hidden.
     */
    private void showStudioDetail(View view, Marker marker) {
        if (studiosById.containsKey(marker.getTitle())) {
            studioAdapter.setInfoVisible(true);
            studioAdapter.bindInfo(studiosById.get(marker.getTitle()));
        } else {
            studioAdapter.setInfoVisible(false);
        }
    }

    /**
     * Skips null studios, studios missing latitude or longitude, and ids already on the map, so
     * repeated keepMarker=true loads do not stack duplicates. The id is recorded only after its
     * marker is added. A studio whose coordinates fail Double.parseDouble is not recorded and is
     * tried again on the next load.
     */
    private void addStudioMarkers(List<Studio> studios) {
        if (studios != null) {
            for (Studio studio : studios) {
                if (studio != null && !TextUtils.isEmpty(studio.latitude) && !TextUtils.isEmpty(studio.longitude) && !studiosById.containsKey(studio.studioId)) {
                    try {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(studio.latitude), Double.parseDouble(studio.longitude)))
                                .title(studio.studioId)
                                .icon(createMarkerIcon(studio));
                        Marker marker = map.addMarker(markerOptions);
                        markers.add(marker);
                        studiosById.put(studio.studioId, studio);
                    } catch (Exception ex){
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * An error is shown, but any studios returned are still added. The count shown is everything
     * on the map, not this response: 5 markers plus 3 new studios shows 8.
     */
    private void onStudiosLoaded(List<Studio> studios, String error) {
        refreshLayout.setRefreshing(false);
        if (!TextUtils.isEmpty(error)) {
            activity.showError(error);
        }
        addStudioMarkers(studios);
        updateResultText(false, studiosById.size());
    }

    /**
     * keepMarker false shows the loading state, removes every marker and forgets every studio
     * before the request, so the map shows only the new result. keepMarker true adds to what is
     * already there.
     */
    private void loadData(boolean keepMarker) {
        Log.d(tag, "loadData: ");
        if (centerLatLng != null) {
            if (!keepMarker) {
                refreshLayout.setRefreshing(true);
                updateResultText(true, 0);

                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
                studiosById.clear();
            }

            // The request gets the center's longitude before its latitude, plus every host filter;
            // with a host other than DorlaLiaModuleActivity all filters and the date are null.
            ApiRequests.fetchNearbyStudiosFiltered(activity,
                    ProductTypes.DEFAULT_TYPE_ID,
                    centerLatLng.longitude,
                    centerLatLng.latitude,
                    getSelectedDate(),
                    getRangeFilters(),
                    getRangeFilter(),
                    getDistrictFilters(),
                    getCategoryFilters(),
                    getAmenityFilters(),
                    getGenderFilters(),
                    (studios, error) -> {
                        onStudiosLoaded(studios, error);
                    });
        }
    }

    /**
     * Writes nothing when no filter is active, so the view keeps whatever text it had. The count
     * is put into an HTML string resource.
     */
    private void updateResultText(boolean isLoading, int count) {
        if (hasActiveFilter()) {
            if (isLoading) {
                filterResultView.setText(R.string.has_filter_result_loading);
            } else {
                filterResultView.setText(Html.fromHtml(getString(R.string.has_filter_result_records, count)));
            }
        }
    }

    /**
     * Arguments bundle is empty; everything the fragment needs comes from the host activity.
     */
    public static StudioMapFragment newInstance() {
        StudioMapFragment fragment = new StudioMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * False when no list has entries and no range is set, which includes a host that is not
     * DorlaLiaModuleActivity, where every getter returns null.
     */
    private boolean hasActiveFilter() {
        if (ListUtils.isNotEmpty(getRangeFilters())) {
            return true;
        }
        if (getRangeFilter() != null) {
            return true;
        }
        if (ListUtils.isNotEmpty(getDistrictFilters())) {
            return true;
        }
        if (ListUtils.isNotEmpty(getCategoryFilters())) {
            return true;
        }
        if (ListUtils.isNotEmpty(getAmenityFilters())) {
            return true;
        }
        if (ListUtils.isNotEmpty(getGenderFilters())) {
            return true;
        }
        return false;
    }

    /**
     * Every location result moves the camera, and each finished move triggers loadData(true).
     */
    private void requestCurrentLocation() {
        LocationUtils.getCurrentLocation(activity, (location) -> {
            moveToLocation(location);
        });
    }

    /**
     * Only a DorlaLiaModuleActivity host is told; with any other host the date change goes
     * nowhere.
     */
    private void selectDate(DateTime date) {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            ((DorlaLiaModuleActivity) getActivity()).onMapDateChanged(date);
        }
    }

    private void onMyLocationClicked(View view) {
        requestCurrentLocation();
    }

    /**
     * Without location permission, only a permission request is made. Listeners and the
     * first camera move wait until enableMapFeatures runs.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setInfoWindowAdapter(studioAdapter);

        if (LocationUtils.hasLocationPermission(activity)) {
            enableMapFeatures();
        } else {
            LocationUtils.requestLocationPermission(activity);
        }
    }

    /**
     * Pans to the tapped point; the pan ends in onCameraIdle, which reloads if the new center is 1
     * km or more from centerLatLng.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Only markers whose title is a loaded studio id open a studio; the center marker does
     * nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (studiosById.containsKey(marker.getTitle())) {
            Studio studio = studiosById.get(marker.getTitle());
            StudioHelper.openStudio(activity, studio);
        }
    }

    /**
     * Does nothing while dateTimeLine is null, that is before initFragmentViews has run.
     */
    public void setSelectedDate(DateTime date) {
        if (dateTimeLine != null) {
            dateTimeLine.setItemSelected(date);
        }
    }

    /**
     * Clears and refetches, then selects the host's date in the date line. Unlike setSelectedDate
     * it does not check dateTimeLine for null.
     */
    public void reloadData() {
        loadData(false);
        dateTimeLine.setItemSelected(getSelectedDate());
    }

    /**
     * All seven getters below read straight from the host activity on each call, so results always
     * reflect its current filters.
     */
    public List<Pair<DateTime, DateTime>> getRangeFilters() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getRanges();
        }
        return null;
    }

    public Pair<DateTime, DateTime> getRangeFilter() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getRangeSeekBar();
        }
        return null;
    }

    public List<District> getDistrictFilters() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getDistricts();
        }
        return null;
    }

    public List<ServiceType> getCategoryFilters() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getCategories();
        }
        return null;
    }

    public List<Amenity> getAmenityFilters() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getAmenities();
        }
        return null;
    }

    public List<Gender> getGenderFilters() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getGenders();
        }
        return null;
    }

    public DateTime getSelectedDate() {
        if (getActivity() instanceof DorlaLiaModuleActivity) {
            return ((DorlaLiaModuleActivity) getActivity()).getDate();
        }
        return null;
    }

    /**
     * Registers the info window, camera idle and map click listeners only here, so without
     * location permission none of them are active. The location layer is turned on.
     */
    @SuppressLint("MissingPermission")
    public void enableMapFeatures() {
        if (map != null) {
            map.setMyLocationEnabled(true);
            // The built-in button is hidden; iv_my_location calls requestCurrentLocation instead.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) this);
            requestCurrentLocation();
            map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
            map.setOnMapClickListener((GoogleMap.OnMapClickListener) this);
        }
    }

    @Override
    protected void setupFragmentViews(View view, Bundle savedInstanceState) {
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dorlalia_maps;
    }

    @Override
    protected void initFragmentViews(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; the layout serves only as a spinner through setRefreshing.
        refreshLayout.setEnabled(false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.maps);
        // Created before getMapAsync so onMapReady has an adapter to install; marker info goes
        // through showStudioDetail.
        studioAdapter = new MapInfoWindowAdapter(getActivity(), (v, marker) -> {
            this.showStudioDetail(v, marker);
        });

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        filterResultView = (TextView) rootView.findViewById(R.id.tv_filter_result);
        rootView.findViewById(R.id.iv_my_location).setOnClickListener(this::onMyLocationClicked);

        dateTimeLine = (DateTimeLineCustom) rootView.findViewById(R.id.date_time_line);
        // The date line starts on the host's current date.
        dateTimeLine.setItemSelected(getSelectedDate());
        dateTimeLine.setOnItemListener(new DateTimeLineCustom.DateItemListener() {
            @Override
            public String formatDay(TextView itemView, DateTime date) {
                try {

                    // Today gets its own label. Other days index the weekday array with Joda's day
                    // of week minus one: Wednesday is 3, so index 2. Any exception is logged and
                    // null is returned.
                    if (date.toLocalDate().equals(new DateTime().toLocalDate())) {
                        return getString(R.string.today);
                    }
                    int dayOfWeek = date.getDayOfWeek() - 1;
                    return getResources().getStringArray(R.array.day_of_week_name)[dayOfWeek];
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public String formatMonth(TextView itemView, DateTime date) {
                return null;
            }

            @Override
            public boolean onDateSelected(DateTime date, int position) {
                // Selecting the date already shown returns false and loads nothing. On a change
                // the listener is detached while the host is told, so any item selection made in
                // response cannot reach this listener, then reattached before a full reload.
                boolean changed = !dateTimeLine.getItemSelected().isEqual(date);
                if (changed) {
                    dateTimeLine.setOnItemListener(null);
                    selectDate(date);
                    dateTimeLine.setOnItemListener(this);
                    loadData(false);
                }
                return changed;
            }
        });
    }

    @Override
    public void onCameraIdle() {
        // Marker and circle follow map.getCameraPosition().target on every call. centerLatLng advances only when a
        // reload fires, so small moves add up. For example, three 400 m moves in one direction
        // reload on the third, at 1200 m.
        if (centerMarker != null && map != null) {
            centerMarker.setPosition(map.getCameraPosition().target);
            radiusCircle.setCenter(map.getCameraPosition().target);
            // reload only once the camera center has moved at least 1 km
            float distance = LocationUtils.distanceBetween(centerLatLng, map.getCameraPosition().target);
            if (distance >= 1000) {
                centerLatLng = map.getCameraPosition().target;
                loadData(true);
            }
        }
    }
}
