/*
 * Serializable pixel rectangle given by integer edges. getWidth is right minus left, so edges 0
 * and 256 give 256.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 像素范围（图片大小）。
 */
public class Rectangle implements Serializable {
    private static final long serialVersionUID = 1L;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public Rectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth() {
        return right - left;
    }
}
