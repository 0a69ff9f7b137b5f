/*
 * Stand-in for the map library's map view (the map renderer is not to be had): a plain
 * background, the layers kept, the overlays drawn through their own draw, a projection from
 * lon/lat to pixels around the centre (256 pixels for 360 degrees at zoom 0, doubled at each
 * level), and taps offered to the overlays, topmost first.
 */
package com.torrerio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<LayerView> layers = new ArrayList<LayerView>();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private Point2D center = new Point2D(0, 0);
    private int zoom;

    public class MapController {
        public void setCenter(Point2D point) {
            center = point;
            invalidate();
        }

        public void setZoom(int level) {
            zoom = level;
            invalidate();
        }

        public void animateTo(Point2D point) {
            setCenter(point);
        }
    }

    public class Projection {
        public Point toPixels(Point2D point, Point reuse) {
            Point out = reuse != null ? reuse : new Point();
            double pixelsPerDegree = 256.0 * Math.pow(2, zoom) / 360.0;
            out.x = (int) Math.round(getWidth() / 2.0 + (point.getX() - center.getX()) * pixelsPerDegree);
            out.y = (int) Math.round(getHeight() / 2.0 - (point.getY() - center.getY()) * pixelsPerDegree);
            return out;
        }
    }

    private final MapController controller = new MapController();
    private final Projection projection = new Projection();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayer(LayerView layer) {
        layers.add(layer);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void destroy() {
        layers.clear();
        overlays.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(event.getX(), event.getY(), this)) {
                    break;
                }
            }
        }
        return true;
    }
}
