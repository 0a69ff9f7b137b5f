/*
 * Serializable, mutable 2D point with public x and y. The copy constructor builds an independent
 * point with the same coordinates.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 二维点。
 */
public class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;

    public double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D point) {
        this(point.x, point.y);
    }
}
