/*
 * Holds process-wide session and configuration values as static fields that the receivers and
 * tasks read directly, with no synchronisation. Reset blanks the session part.
 */
package fensaro.panzhou.xg;

import android.content.Context;

import fensaro.panzhou.xg.Login.BasicDataVersion;

public class Property {
    
    public static String SessionId;
    public static long   StaffId;
    
    public static int    BaiduScanSpan;
    
    public static String UserId;
    
    public static String UserName;
    
    public static String StaffName;
    
    public static String BeginWatchResult;
    
    public static int    EndWatchResult;
    
    /* 屏幕尺寸* */
    public static int    screenwidth    = 0;
    public static int    screenheight   = 0;
    
    public static String ResourceAddr;
    
    /* 上传位置参数,单位为秒 */
    public static int    WatchTrackInterval;
    
    public static String AllowStartTime;
    
    /**
     * Sets strings to "" and numbers to 0, then resets the basic data versions. Screen size,
     * BaiduScanSpan and AllowStartTime are left unchanged. The empty UserId makes both alarm
     * receivers skip their work.
     */
    public static void Reset(Context ctx) {
        SessionId = "";
        UserName = "";
        BeginWatchResult = "";
        EndWatchResult = 0;
        UserId = "";
        StaffId = 0;
        StaffName = "";
        WatchTrackInterval = 0;
        ResourceAddr = "";
        BasicDataVersion.ResetVersions();
        
    }
    
}
