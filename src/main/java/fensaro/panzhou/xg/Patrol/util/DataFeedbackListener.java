package fensaro.panzhou.xg.Patrol.util;

public interface DataFeedbackListener {

    /**
     * Called with the WGS84 longitude and latitude, once per accepted fix.
     */
    public void onReceiver(double longitude, double latitude);

}
