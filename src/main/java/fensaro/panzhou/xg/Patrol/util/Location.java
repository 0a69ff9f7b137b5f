/*
 * Wraps a Baidu LocationClient to report one position fix in WGS84. The constructor registers the
 * inner listener and applies the options, and startLocate starts the client. Each fix the listener
 * accepts is converted from gcj02, passed to the DataFeedbackListener, and then the client is
 * stopped. A rejected fix triggers another request instead. setDataFeedbackListener must be called
 * before a fix arrives, because the listener calls it without a null check.
 */
package fensaro.panzhou.xg.Patrol.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrerio.android.maps.Point2D;

public class Location {

    /**
     * 扫描间隔时间，定位间隔
     */
    private static final int SCAN_SPAN_TIME = 1000;

    /**
     * SDK服务名
     */
    private static final String BAIDU_LOCAL_SDK_SERVICE_NAME = "com.baidu.location.service_v3.3";

    /**
     * 定制化的产品名
     */
    private static final String PRODUCT_NAME = "SuperMapLoction";

    /**
     * 定位返回坐标系类型
     */
    private static final String COOR_TYPE = "gcj02";

    private LocationClient locationClient = null;
    private DataFeedbackListener dataFeedbackListener;

    /**
     * 实现定位监听
     */
    private LocationListenner myListener = new LocationListenner();

    /**
     * The client is configured here but not started, so startLocate must be called to get a fix.
     */
    public Location(Context ctx) {
        locationClient = new LocationClient(ctx);
        locationClient.registerLocationListener(myListener);
        setLocationOption();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setCoorType(COOR_TYPE);
        option.setOpenGps(true);
        option.setProdName(PRODUCT_NAME);
        option.setScanSpan(SCAN_SPAN_TIME);
        locationClient.setLocOption(option);
    }

    public void setDataFeedbackListener(DataFeedbackListener dataFeedbackListener) {
        this.dataFeedbackListener = dataFeedbackListener;
    }

    /**
     * If the client is not running, start() begins locating; if it is still running,
     * requestLocation asks for one more fix.
     */
    public void startLocate() {
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }
    /**
     * The isStarted guard makes this do nothing if the client was never started or was already
     * stopped.
     */
    public void stopLocate(){
        if (locationClient.isStarted()){
            locationClient.stop();
        }
    }

    class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // A fix counts as usable if either coordinate is positive; for example, latitude 0
                // with longitude 0 is rejected and re-requested.
                if (location.getLatitude() > 0 || location.getLongitude() > 0) {
                    // 返回的是gcj02坐标，需要转换为wgs84
                    Point2D gcj02 = new Point2D(location.getLongitude(), location.getLatitude());
                    Point2D wgs84 = LocationConvertUtil.gcj02ToWgs84(gcj02);
                    dataFeedbackListener.onReceiver(wgs84.getX(), wgs84.getY());
                    // 只返回一次坐标后就停止定位
                    locationClient.stop();
                } else {
                    // 返回坐标错误 再次请求定位
                    locationClient.requestLocation();
                }
            }
        }

        /**
         * Left empty because points of interest are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

}
