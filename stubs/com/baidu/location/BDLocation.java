/*
 * Stand-in for the location SDK's fix (the SDK is not to be had): one position as the
 * stand-in LocationClient reads it from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    private final int locType;
    private final double longitude;
    private final double latitude;
    private final float derect;
    private final float speed;

    public BDLocation(int locType, double longitude, double latitude, float derect, float speed) {
        this.locType = locType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.derect = derect;
        this.speed = speed;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getDerect() {
        return derect;
    }

    public float getSpeed() {
        return speed;
    }
}
