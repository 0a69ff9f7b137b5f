/*
 * Stand-in for the map library's overlay (the map renderer is not to be had): the map calls
 * draw for each overlay and offers it each tap.
 */
package com.torrerio.android.maps;

import android.graphics.Canvas;

public class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap at view pixel (x, y); true when the overlay took it. */
    protected boolean onTap(float x, float y, MapView mapView) {
        return false;
    }
}
