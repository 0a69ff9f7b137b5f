/*
 * Geographic rectangle with double edges that cannot be changed after construction. width and
 * center are derived from the edges. union merges an array of rectangles into the smallest box
 * that contains them and builds new objects rather than changing its inputs.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 地理范围，y 轴向上：top 是较大的 y。
 */
public class Rectangle2D implements Serializable {
    private static final long serialVersionUID = 1L;

    private double left;
    private double bottom;
    private double right;
    private double top;

    /**
     * The argument order is left, bottom, right, top, unlike the pixel Rectangle, which takes
     * left, top, right, bottom.
     */
    public Rectangle2D(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public Rectangle2D(Rectangle2D rectangle) {
        this(rectangle.left, rectangle.bottom, rectangle.right, rectangle.top);
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }

    public double getTop() {
        return top;
    }

    public double width() {
        return right - left;
    }

    /**
     * For example, left 0, right 10, bottom 0 and top 4 give a center of (5, 2).
     */
    public Point2D center() {
        return new Point2D((left + right) / 2.0, (bottom + top) / 2.0);
    }

    /**
     * 合并多个范围，跳过 null；全为 null 时返回 null。
     */
    public static Rectangle2D union(Rectangle2D[] rectangles) {
        // Stays null until the first non-null rectangle, which is how an array of only nulls, or
        // an empty array, returns null.
        Rectangle2D result = null;
        for (Rectangle2D r : rectangles) {
            if (r == null) {
                continue;
            }
            if (result == null) {
                // The first non-null rectangle is copied, so the returned box is a new object and
                // not one of the inputs.
                result = new Rectangle2D(r);
            } else {
                // Each later rectangle widens the box by taking the minimum left and bottom and
                // the maximum right and top. For example, (0,0,2,2) and (1,-1,3,1) give
                // (0,-1,3,2).
                result = new Rectangle2D(Math.min(result.left, r.left), Math.min(result.bottom, r.bottom),
                        Math.max(result.right, r.right), Math.max(result.top, r.top));
            }
        }
        return result;
    }
}
