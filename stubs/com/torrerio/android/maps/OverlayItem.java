/*
 * Stand-in for the map library's overlay item (the map renderer is not to be had); the
 * stand-in shows no title or snippet.
 */
package com.torrerio.android.maps;

public class OverlayItem {
    private final Point2D point;

    public OverlayItem(Point2D point, String title, String snippet) {
        this.point = point;
    }

    public Point2D getPoint() {
        return point;
    }
}
