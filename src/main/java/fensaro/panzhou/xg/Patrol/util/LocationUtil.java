/*
 * Keeps one "my position" marker on a map through static state that all callers share.
 * initLocationClient binds a map and marker, and starts from a clean state by disposing the
 * previous binding. Each fix from Location replaces the old overlay with a new one-item overlay.
 * startLocate does nothing before initLocationClient; stopLocate removes the marker;
 * disposeLoction unbinds everything until the next init.
 */
package fensaro.panzhou.xg.Patrol.util;

import android.graphics.drawable.Drawable;

import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;

/**
 * 地图上的本人位置：每次定位放置或移动一个标记
 */
public class LocationUtil {

    private static MapView mapView;
    private static Drawable marker;
    private static Location location;
    private static DefaultItemizedOverlay locationOverlay;
    /**
     * Reflects the last startLocate or stopLocate call, and is set only if a Location existed at
     * start.
     */
    private static boolean started = false;

    public static void initLocationClient(MapView map, Drawable locationMarker) {
        disposeLoction();
        mapView = map;
        marker = locationMarker;
        location = new Location(map.getContext());
        location.setDataFeedbackListener(new DataFeedbackListener() {
            @Override
            public void onReceiver(double longitude, double latitude) {
                // Fixes may arrive after disposal; showLocation then returns early because mapView
                // is null.
                showLocation(longitude, latitude);
            }
        });
    }

    private static void showLocation(double longitude, double latitude) {
        if (mapView == null) {
            return;
        }
        // Removing first keeps at most one position overlay on the map.
        removeOverlay();
        locationOverlay = new DefaultItemizedOverlay(marker);
        locationOverlay.addItem(new OverlayItem(new Point2D(longitude, latitude), "", ""));
        mapView.getOverlays().add(locationOverlay);
        mapView.invalidate();
    }

    private static void removeOverlay() {
        if (mapView != null && locationOverlay != null) {
            mapView.getOverlays().remove(locationOverlay);
            mapView.invalidate();
        }
        // Cleared even when no map is bound, so a later showLocation does not try to remove an
        // overlay from a different map.
        locationOverlay = null;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void startLocate() {
        if (location != null) {
            location.startLocate();
            started = true;
        }
    }

    /** 停止定位并移除本人位置标记 */
    public static void stopLocate() {
        if (location != null) {
            location.stopLocate();
        }
        removeOverlay();
        started = false;
    }

    public static void disposeLoction() {
        // Stops before dropping references, so the old Location stops reporting and its marker is
        // removed from the still-bound map.
        stopLocate();
        location = null;
        mapView = null;
        marker = null;
    }
}
