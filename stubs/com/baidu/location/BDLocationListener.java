/*
 * Stand-in for the location SDK's listener interface (the SDK is not to be had).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
