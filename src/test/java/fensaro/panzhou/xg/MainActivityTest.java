package fensaro.panzhou.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.EcologyResources.AnimalsActivity;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Login.LoginActivity;
import fensaro.panzhou.xg.Patrol.PatrolTaskTabActivity;
import fensaro.panzhou.xg.PatrolDataManage.PatrolDataManageActivity;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.panzhou.xg.Report.AddWatchTracksPoint;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    private MainActivity home;

    @Before
    public void openHome() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Property.UserName = "patrol01";
        Property.BaiduScanSpan = 1;
        Property.WatchTrackInterval = 60;
        home = Robolectric.setupActivity(MainActivity.class);
    }

    /** A fix as the location client hands it on, more than the scan span (1 s) after the last. */
    private void feed(double longitude, double latitude) throws InterruptedException {
        Thread.sleep(1100);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.patrol_status)).getText().toString();
    }

    private void startPatrol() {
        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> status().equals(app.getString(R.string.patroling_status)));
    }

    /** Fires the upload alarm the way login sets it. */
    private void fireUploadAlarm() {
        AlarmReceiver.createAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void patrolSendsTheBufferedFixesWhenTheAlarmFiresThenStops() throws Exception {
        startPatrol();
        assertEquals(Color.YELLOW, ((TextView) home.findViewById(R.id.patrol_status)).getCurrentTextColor());
        assertEquals(app.getString(R.string.finish_patrol),
                ((TextView) home.findViewById(R.id.tv_begin_patrol)).getText().toString());
        feed(128.061, 42.003);
        feed(128.062, 42.004);

        fireUploadAlarm();
        waitFor(() -> server.received("tracks").size() == 2);
        List<JsonObject> tracks = server.received("tracks");
        String watchId = server.received("watches").get(0).get("ID").getAsString();
        assertEquals("128.061", tracks.get(0).get("x").getAsString());
        assertEquals("42.004", tracks.get(1).get("y").getAsString());
        assertEquals(watchId, tracks.get(1).get("WatchId").getAsString());

        // the ecology tile looks around the last fix
        home.findViewById(R.id.ll_ecology).performClick();
        Intent ecology = shadowOf(home).getNextStartedActivity();
        assertEquals(AnimalsActivity.class.getName(), ecology.getComponent().getClassName());
        assertEquals(128.062, ecology.getExtras().getDouble("longitue"), 1e-9);
        assertEquals(42.004, ecology.getExtras().getDouble("latitude"), 1e-9);

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.please_stop_patrol), message(ShadowAlertDialog.getLatestAlertDialog()));

        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> status().equals(app.getString(R.string.patrol_status_no_start)));
        assertTrue(server.received("watches").get(0).has("EndTime"));
    }

    @Test
    public void failedSendKeepsTheLastPositionAsAWatchTrack() throws Exception {
        startPatrol();
        feed(128.065, 42.007);
        server.stop();
        fireUploadAlarm();
        waitFor(() -> WatchTrack.GetReportEventCount(app) == 1);
        WatchTrack kept = WatchTrack.LocalLoad(app).get(0);
        assertEquals("128.065", kept.longitude);
        assertEquals("42.007", kept.latitude);
        assertEquals(USER, kept.userId);
        assertEquals(app.getString(R.string.upload_data_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineThePatrolToggleIsLocal() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        startPatrol();
        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> status().equals(app.getString(R.string.patrol_status_no_start)));
        assertTrue(server.received("watches").isEmpty());
    }

    private int iconResId(int textViewId) {
        return shadowOf(((TextView) home.findViewById(textViewId)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void badgesFollowTheServerCounts() {
        // two unfinished tasks, two pending events, two emergency tasks on the server: numbered icons
        final View notify = home.findViewById(R.id.notify_icon);
        waitFor(() -> notify.getVisibility() == View.VISIBLE && iconResId(R.id.tv_patrol_task) == -1
                && iconResId(R.id.tv_patrol_event) == -1);
        assertEquals(-1, iconResId(R.id.tv_emergency_task));

        // the status alarm sees more on the server than is kept locally: broadcasts and a notification
        new StatusReceiver().onReceive(app, new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> counts().size() == 3 && shadowOf(nm).size() == 1);
        assertEquals(List.of(2, 2, 2), counts());

        // offline the alarm broadcasts zero counts: the plain icons come back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new StatusReceiver().onReceive(app, new Intent());
        waitFor(() -> notify.getVisibility() == View.GONE && iconResId(R.id.tv_patrol_task) == R.drawable.icon_home_1
                && iconResId(R.id.tv_patrol_event) == R.drawable.icon_home_3);
        assertEquals(R.drawable.icon_home_4, iconResId(R.id.tv_emergency_task));
    }

    /** The counts StatusReceiver broadcast: patrol tasks, emergency tasks, patrol events, sorted by action. */
    private List<Integer> counts() {
        String[][] kinds = {{StatusReceiver.ACTION_NEW_PATROLTASK, "patroltasknum"},
                {StatusReceiver.ACTION_NEW_EMERGENCYTASK, "emergencytasknum"},
                {StatusReceiver.ACTION_NEW_PATROLEVENT, "patroleventnum"}};
        List<Integer> out = new ArrayList<Integer>();
        for (String[] kind : kinds) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (kind[0].equals(sent.getAction())) {
                    out.add(sent.getIntExtra(kind[1], -1));
                }
            }
        }
        return out;
    }

    @Test
    public void tilesOpenTheirScreens() {
        int[] tiles = {R.id.patrol_task, R.id.patrol_event, R.id.emergency_task, R.id.ll_watchtrack_upload,
                R.id.ll_data_manage};
        Class<?>[] screens = {PatrolTaskTabActivity.class, PatrolEventTabActivity.class,
                EmergencyTaskTabActivity.class, AddWatchTracksPoint.class, PatrolDataManageActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("patrol01", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void logOffAsksResetsAndReturnsToLogin() {
        home.findViewById(R.id.log_off).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ConfirmExit), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals("", Property.UserId);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
