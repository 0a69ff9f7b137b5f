/*
 * Turns a repeating alarm into a broadcast of ACTION_UPLOAD_WATCH_TRACK for whatever listens for
 * it. Each alarm delivery reaches onReceive, which sends that action from a worker thread only
 * while Property.UserId is non-empty. createAlarm takes its period from
 * Property.WatchTrackInterval, and cancleAlarm stops it by rebuilding the matching PendingIntent.
 */
package fensaro.panzhou.xg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String	ACTION_REPORT_EVENT		= "reportEvent";
    public static final String	ACTION_UPLOAD_WATCH_TRACK	= "uploadWatchTrack";
    
    private static Context		mctx;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored in a static field because the worker thread reads it after onReceive has
        // returned; each delivery overwrites it.
        mctx = context;
        // A null or empty UserId, as left by Property.Reset, skips the broadcast entirely.
        if (Property.UserId != null && !Property.UserId.equals("")) {
            new Thread() {
                public void run() {
                };
            }.start();
            new Thread() {
                public void run() {
                    getLongitudeAndLatitudeInfo(mctx);
                };
            }.start();
        }
        
    }
    
    /*
     * 上传经纬度信息
     */
    private void getLongitudeAndLatitudeInfo(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPLOAD_WATCH_TRACK);
        context.sendBroadcast(intent);
    }
    
    /**
     * 创建闹铃
     */
    public static void createAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT; cancleAlarm has to use the same component and
        // code to match this PendingIntent.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // WatchTrackInterval is in seconds, so 30 gives 30000 ms between broadcasts.
        final int TIME = Property.WatchTrackInterval * 1000;
        long firstime = SystemClock.elapsedRealtime();
        firstime += TIME;
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 10000, TIME, pendIntent);
    }
    
    /**
     * 取消闹铃
     */
    public static void cancleAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling removes future deliveries; a broadcast already sent is not recalled.
        alarmMgr.cancel(pendIntent);
    }
    
}
