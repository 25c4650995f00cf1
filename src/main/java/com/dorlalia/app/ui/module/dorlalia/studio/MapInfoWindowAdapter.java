/*
 * Shows a single reusable Google Maps info window with a studio's title and a grid of its category
 * icons. getInfoWindow inflates the view once, wires a GridLayoutManager and SessionAdapter into
 * its RecyclerView, and hands the same view to the listener each time a marker opens. bindInfo
 * then fills that view from a Studio, so it depends on getInfoWindow having created titleView,
 * layoutManager and listAdapter first; otherwise its exception is caught and printed.
 * setInfoVisible shows or hides the root and its direct children together.
 */
package com.dorlalia.app.ui.module.dorlalia.studio;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorlalia.app.R;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.SessionAdapter;
import com.dorlalia.app.ui.module.dorlalia.session.SessionItem;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.category.CategoryResources;

import java.util.ArrayList;
import java.util.List;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Activity activity;
    private String tag = this.getClass().getSimpleName();
    /**
     * Created lazily on the first getInfoWindow call and shared by every marker, so binding one
     * studio replaces whatever the previous marker showed.
     */
    private View infoView;
    private TextView titleView;
    private SessionAdapter listAdapter;
    private GridLayoutManager layoutManager;
    private InfoWindowShownListener listener;

    public interface InfoWindowShownListener {
        void onShown(View view, Marker marker);
    }


    public MapInfoWindowAdapter(Activity activity, InfoWindowShownListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Builds one SessionItem per category. The icon choice depends on the studio as a whole rather
     * than on the category: any positive sessionCount gives every category the circle icon, and
     * zero or less gives every category the disabled icon.
     */
    private void updateSessions(Studio studio) {
        try {
            List<SessionItem> sessions = new ArrayList<>();
            if (studio.categories != null) {
                for (ServiceType category : studio.categories) {
                    CategoryResources categoryResources = new CategoryResources(activity, category.code);
                    int iconResId = studio.sessionCount > 0 ? categoryResources.getCircleIcon() : categoryResources.getCircleDisableIcon();
                    sessions.add(new SessionItem(category.code, category.name, iconResId, 0));
                }
            }
            // The column count is the item count clamped to 1..4: 0 items give 1, 3 items give 3,
            // and 7 items give 4.
            int spanCount = 1;
            if (ListUtils.sizeOf(sessions) >= 4)
                spanCount = 4;
            else if (ListUtils.sizeOf(sessions) >= 1) spanCount = ListUtils.sizeOf(sessions);


            // The span count is updated before the new sessions are handed over, so the new rows
            // are laid out with the matching number of columns.
            if (layoutManager.getSpanCount() != spanCount)
                layoutManager.setSpanCount(spanCount);
            listAdapter.setSessions(sessions);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (infoView == null) {
            // Inflating with a null parent means layout params on the XML root are not applied to
            // infoView.
            infoView = activity.getLayoutInflater().inflate(R.layout.studio_maps_info_window_layout, null);
            this.titleView = (TextView) infoView.findViewById(R.id.tv_title);

            int spanCount = 1;
            layoutManager = new GridLayoutManager(activity, spanCount);
            // Starts empty; updateSessions supplies the rows once bindInfo is called.
            listAdapter = new SessionAdapter(activity, new ArrayList<>(), null);

            RecyclerView rcvCategories = (RecyclerView) infoView.findViewById(R.id.recycler_view);
            rcvCategories.setLayoutManager(layoutManager);
            rcvCategories.setAdapter(listAdapter);

        }

        // Runs on every show, including reuse of the existing view, so the caller can call
        // bindInfo with the studio for this marker.
        if (listener != null)
            listener.onShown(infoView, marker);

        Log.d(tag, "getInfoWindow: ");
        return infoView;
    }

    /**
     * The Maps API consults this only when getInfoWindow returns null, which never happens after
     * inflation here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Pink title for studios with at least one session and gray otherwise, matching the icon rule
     * in updateSessions.
     */
    public void bindInfo(Studio studio) {
        try {
            this.titleView.setText(studio.name);
            if (studio.sessionCount > 0) {
                this.titleView.setTextColor(this.activity.getResources().getColor(R.color.pink));
            } else {
                this.titleView.setTextColor(this.activity.getResources().getColor(R.color.gray_6));
            }
            updateSessions(studio);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only direct children change; deeper descendants keep their own visibility.
     */
    public void setChildrenVisibility(View v, int visibility) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                vg.getChildAt(i).setVisibility(visibility);
        }
    }

    public void applyVisibility(View v, int visibility) {
        v.setVisibility(visibility);
        setChildrenVisibility(v, visibility);
    }

    /**
     * Does nothing before the first getInfoWindow, because there is no view yet.
     */
    public void setInfoVisible(boolean visible) {
        if (infoView != null) applyVisibility(infoView, visible ? View.VISIBLE : View.GONE);
    }
}
