/*
 * Helpers for double arrays that treat two values as equal when they differ by at most one
 * millionth of the larger magnitude. FileTileset uses this to match a tile's resolution to a
 * level, and unionDoubles uses it to merge lists without near-duplicates.
 */
package com.torrerio.services.tilesource;

import java.util.Arrays;

/**
 * 浮点数组工具：比较时用相对容差。
 */
public class MathUtil {
    private static final double TOLERANCE = 1e-6;

    /**
     * values 中与 value 相差在相对容差内的第一个下标，没有则 -1。
     */
    public static int getMatchedIndex(double[] values, double value) {
        // A null array has no matches.
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            // The tolerance is relative. For example, 1000.0 and 1000.0005 match because 0.0005 is
            // within 0.001, but 0.0 matches only 0.0 because the tolerance shrinks to zero.
            if (Math.abs(values[i] - value) <= TOLERANCE * Math.max(Math.abs(values[i]), Math.abs(value))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean containsDouble(double[] values, double value) {
        return getMatchedIndex(values, value) != -1;
    }

    /**
     * first 在前（可为 null），再接上 second 中 first 没有的值；已有值的下标不变。
     */
    public static double[] unionDoubles(double[] first, double[] second) {
        // first is copied so the caller's array is left unchanged. A near-duplicate in second is
        // dropped; for example, {1,2} with {2.0000001,3} gives {1,2,3}.
        double[] result = first == null ? new double[0] : Arrays.copyOf(first, first.length);
        for (double value : second) {
            if (!containsDouble(result, value)) {
                result = Arrays.copyOf(result, result.length + 1);
                result[result.length - 1] = value;
            }
        }
        return result;
    }
}
