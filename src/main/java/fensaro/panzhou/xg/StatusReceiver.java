/*
 * Checks for new patrol tasks, emergency tasks and patrol events each time its alarm fires, and
 * tells the rest of the app through broadcasts and status-bar notifications. onReceive does
 * nothing unless Property.UserId is set; otherwise it starts one thread per check. Each check,
 * while the network is connected, compares a freshly obtained count with a second, locally held
 * count; when the new one is larger, it broadcasts the matching action with that count and posts a
 * notification. Offline, it broadcasts the action with 0. createAlarm and cancleAlarm start and
 * stop the repeating alarm that delivers broadcasts back here.
 */
package fensaro.panzhou.xg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.EmergencyTask.UnExecutedTask;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Patrol.PatrolTask;
import fensaro.panzhou.xg.Patrol.PatrolTaskTabActivity;
import fensaro.panzhou.xg.PatrolEvent.PatrolEvent;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventPendingActivity;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

/**
 * 
 *          巡线任务、紧急任务、巡查事件的新消息通知
 */
public class StatusReceiver extends BroadcastReceiver {
    /**
     * Actions broadcast by the three checks; their extras are patroltasknum, emergencytasknum and
     * patroleventnum.
     */
    public static final String      ACTION_NEW_PATROLTASK  = "newPatrolTask";
    public static final String      ACTION_NEW_PATROLEVENT = "newPatrolEvent";
    public static final String      ACTION_NEW_EMERGENCYTASK = "newEmergencyTask";
    // 通知提示所需类
    private static Context           mContext;
    /**
     * Large notification icon, decoded in onReceive before any thread starts, so the show methods
     * find it already set.
     */
    private Bitmap                  bitmap;
    
    private ArrayList<Long>         contactIds    = new ArrayList<Long>();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_launcher);
        // A null or empty UserId, as after Property.Reset, skips all four checks.
        if (Property.UserId != null && !Property.UserId.equals("")) {
            // The checks run on separate threads and onReceive returns without waiting, so their
            // broadcasts and notifications can arrive in any order.
            new Thread() {
                public void run() {
                    SyncUserStatus(mContext);
                    
                };
            }.start();
            new Thread() {
                public void run() {
                    getPatrolTaskNotify(mContext);
                };
            }.start();
            new Thread() {
                public void run() {
                    getEmergencyTaskNotify(mContext);
                };
            }.start();
            new Thread() {
                public void run() {
                    getPatrolEventNotify(mContext);
                };
            }.start();
        }
        
    }
    
    private void SyncUserStatus(Context context) {
    }
    

    /*
     * 巡线任务通知提示和提示数量广播
     */
    private void getPatrolTaskNotify(Context context) {
        // Example: checkPatrolTaskMsg gives 3 and getPatrolTaskProcessCount gives 2, so 3 is
        // broadcast and a notification is posted; an equal or smaller count sends nothing at all.
        if (NetConnectCheck.isConnect(context)) {
            // 获取新消息
           int mNum = PatrolTask.checkPatrolTaskMsg(context);
            // 取消息数量
            if (mNum > PatrolTask.getPatrolTaskProcessCount(context)) {
                    // 如果有新消息
                    Intent intent = new Intent();
                    intent.setAction(ACTION_NEW_PATROLTASK);
                    intent.putExtra("patroltasknum", mNum);
                    context.sendBroadcast(intent);
                    showPatrolTaskNotify(context);
            }
        } else {
            // Offline, a count of 0 is still broadcast so listeners can refresh, but no
            // notification is shown.
            LogUtil.i("network disconnect patrol task send update notify msg!");
            Intent intent = new Intent();
            intent.setAction(ACTION_NEW_PATROLTASK);
            intent.putExtra("patroltasknum", 0);
            context.sendBroadcast(intent);
        }
    }
    
    /*
     * 紧急任务通知提示和提示数量广播
     */
    private void getEmergencyTaskNotify(Context context) {
        // Same rule as the patrol task check, using the emergency counts and the emergency
        // notification.
        if (NetConnectCheck.isConnect(context)) {
            // 获取新消息
           int mNum = UnExecutedTask.checkEmergencyMsg(context);
            // 取消息数量
            int emergencyTaskCount = UnExecutedTask
                    .getEmergencyProcessCount(context);
            if (mNum > emergencyTaskCount) {
                    // 如果有新消息
                    Intent intent = new Intent();
                    intent.setAction(ACTION_NEW_EMERGENCYTASK);
                    intent.putExtra("emergencytasknum", mNum);
                    context.sendBroadcast(intent);
                    showEmergencyTaskNotify(context);
            }
        } else {
            LogUtil.i("network disconnect emergency task send update notify msg!");
            Intent intent = new Intent();
            intent.setAction(ACTION_NEW_EMERGENCYTASK);
            intent.putExtra("emergencytasknum", 0);
            context.sendBroadcast(intent);
        }

    }

    /*
     * 巡查事件通知提示和提示数量广播
     */
    private void getPatrolEventNotify(Context context) {
        // Same rule again for patrol events, comparing against the pending event count.
        if (NetConnectCheck.isConnect(context)) {
            // 获取新消息
            int mNum = PatrolEvent.checkPatrolEventMsg(context);
            // 取消息数量
            int patroleventCount = PatrolEvent.getPatrolEventPendingCount(context);
            if (mNum > patroleventCount) {
                    // 如果有新消息
                    Intent intent = new Intent();
                    intent.setAction(ACTION_NEW_PATROLEVENT);
                    intent.putExtra("patroleventnum", mNum);
                    context.sendBroadcast(intent);
                    showPatrolEventNotify(context);
            }
        } else {
            LogUtil.i("network disconnect patrol event send update notify msg!");
            Intent intent = new Intent();
            intent.setAction(ACTION_NEW_PATROLEVENT);
            intent.putExtra("patroleventnum", 0);
            context.sendBroadcast(intent);
        }

    }
    

    /**
     * 巡检任务通知
     */
    private void showPatrolTaskNotify(Context context) {
        // The notification opens PatrolTaskTabActivity in a new task, clearing any activities
        // above an existing instance.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE); // 通知管理器

        Intent intent = new Intent(context, PatrolTaskTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All three show methods use request code 0, but their intents name different activities,
        // so each gets its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // Below Jelly Bean nothing is posted, although the count broadcast has already gone out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this.mContext)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notificationtitle))
                    .setContentText(
                            context.getString(R.string.notificationpatrolcontent))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon_launcher)// 设置状态栏里面的图标
                                                           // （小图标）
                    .setLargeIcon(bitmap) // 下拉下拉列表里面的图标（大图标）
                    .setWhen(System.currentTimeMillis()).build();
            // Assigned rather than OR-ed, so FLAG_AUTO_CANCEL is the only flag left and a tap
            // removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;// 0x00000010
            // Each kind has its own id (0, 1, 2), so a newer one replaces only its own kind.
            mNotificationManager.notify(0, notification);
        }
    }
    
    /**
     * 紧急任务提示通知
     */
    private void showEmergencyTaskNotify(Context context) {
        // Same construction as the patrol task notification, opening EmergencyTaskTabActivity
        // under notification id 1.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE); // 通知管理器

        Intent intent = new Intent(context, EmergencyTaskTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this.mContext)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notificationtitle))
                    .setContentText(
                            context.getString(R.string.notificationemergencycontent))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon_launcher)// 设置状态栏里面的图标
                                                           // （小图标）
                    .setLargeIcon(bitmap) // 下拉下拉列表里面的图标（大图标）
                    .setWhen(System.currentTimeMillis()).build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;// 0x00000010
            mNotificationManager.notify(1, notification);
        }
        
    }

    /**
     * 巡查事件通知提示
     */
    private void showPatrolEventNotify(Context context) {
        // Same construction again, opening PatrolEventPendingActivity under notification id 2.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE); // 通知管理器

        Intent intent = new Intent(context, PatrolEventPendingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this.mContext)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.notificationtitle))
                    .setContentText(
                            context.getString(R.string.notificationeeventcontent))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon_launcher)// 设置状态栏里面的图标
                                                           // （小图标）
                    .setLargeIcon(bitmap) // 下拉下拉列表里面的图标（大图标）
                    .setWhen(System.currentTimeMillis()).build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;// 0x00000010
            mNotificationManager.notify(2, notification);
        }

    }
    
    /**
     * 创建闹铃
     */
    public static void createAlarm(Context context) {
        // Schedules a repeating broadcast to this receiver; request code 1 and a different target
        // keep it apart from AlarmReceiver's alarm.
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, StatusReceiver.class);
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // WatchTrackInterval is in seconds, so 60 gives 60000 ms; it shares that interval with
        // AlarmReceiver.
        final int TIME = Property.WatchTrackInterval * 1000;
        long firstime = SystemClock.elapsedRealtime();
        firstime += TIME;
        // RTC_WAKEUP reads the trigger as wall-clock milliseconds, so 10000 is already past and
        // the first broadcast comes at once, then one every TIME ms.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 10000, TIME, pendIntent);
    }
    
    /**
     * 取消闹铃
     */
    public static void cancleAlarm(Context context) {
        // Cancelling stops future deliveries only; checks already running on their threads carry
        // on to the end.
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, StatusReceiver.class);
        // 请求码须与 createAlarm 一致才能匹配到同一个 PendingIntent
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendIntent);
        
    }
    
}
