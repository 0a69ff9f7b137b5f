package fensaro.panzhou.xg.Patrol.util;

public interface DataFeedbackListener {

    /**
     * Called with WGS84 longitude as j and latitude as w, once per accepted fix.
     */
    public void onReceiver(double j, double w);

}
