/*
 * Stand-in for the map library's marker overlay (the map renderer is not to be had): draws its
 * marker at each item, its bottom centre on the point, and reports a tap on a marker to the
 * focus listener.
 */
package com.torrerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {
    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem item);
    }

    protected final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private final Drawable marker;
    private OnFocusChangeListener listener;

    public ItemizedOverlay(Drawable marker) {
        this.marker = marker;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.listener = listener;
    }

    private Rect markerBounds(MapView mapView, OverlayItem item) {
        Point p = mapView.getProjection().toPixels(item.getPoint(), null);
        int w = Math.max(marker.getIntrinsicWidth(), 1);
        int h = Math.max(marker.getIntrinsicHeight(), 1);
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (OverlayItem item : items) {
            marker.setBounds(markerBounds(mapView, item));
            marker.draw(canvas);
        }
    }

    @Override
    protected boolean onTap(float x, float y, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (markerBounds(mapView, items.get(i)).contains((int) x, (int) y)) {
                if (listener != null) {
                    listener.onFocusChanged(this, items.get(i));
                }
                return true;
            }
        }
        return false;
    }
}
