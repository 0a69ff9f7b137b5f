/*
 * Stand-in for the map library's point (the map renderer is not to be had): x is the
 * longitude, y the latitude.
 */
package com.torrerio.android.maps;

public class Point2D {
    private final double x;
    private final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
