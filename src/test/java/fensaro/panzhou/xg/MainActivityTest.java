/*
 * Drives the home screen, MainActivity, under Robolectric against the stub server. openHome grants
 * location permissions, sets a user and timing values in Property, and opens the screen. Fixes
 * reach the app through the shadow LocationManager. Alarms are fired from the shadow AlarmManager,
 * and the tests read what the server received, local WatchTrack rows, badge icons and sent
 * broadcasts. The tests cover starting and stopping a patrol, track upload and its failure,
 * offline use, the ecology tile, the clock timer, badges, tile navigation and log off.
 */
package fensaro.panzhou.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.EcologyResources.AnimalsActivity;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Login.LoginActivity;
import fensaro.panzhou.xg.Patrol.PatrolTaskTabActivity;
import fensaro.panzhou.xg.PatrolDataManage.PatrolDataManageActivity;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.panzhou.xg.Report.AddWatchTracksPoint;
import fensaro.panzhou.xg.util.CommonFunc;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    /**
     * The screen under test; the offline test replaces it with the screen that login starts.
     */
    private MainActivity home;

    @Before
    public void openHome() {
        // Granted before the activity is created so it finds location access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Property.UserName = "patrol01";
        // A 1 s scan span, which is why feed() waits 1.1 s between fixes.
        Property.BaiduScanSpan = 1;
        Property.WatchTrackInterval = 60;
        home = Robolectric.setupActivity(MainActivity.class);
    }

    /** A fix as the location client hands it on, more than the scan span (1 s) after the last. */
    private void feed(double longitude, double latitude) throws InterruptedException {
        // A real wait, not a shadow-clock step, so the fix stamped with System.currentTimeMillis
        // lies more than one scan span after the previous one.
        Thread.sleep(1100);
        locate(longitude, latitude);
        // Runs main-looper work due within the next second so the pending scan picks up the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A fix the location client takes on its next scan. */
    private void locate(double longitude, double latitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock and the elapsed-realtime stamps are set to now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.patrol_status)).getText().toString();
    }

    private void startPatrol() {
        home.findViewById(R.id.begin_patrol).performClick();
        // Starting a patrol reports to the server first, so the status text changes only after a
        // reply; the test waits for that change.
        waitFor(() -> status().equals(app.getString(R.string.patroling_status)));
    }

    /** Fires the upload alarm the way login sets it. */
    private void fireUploadAlarm() {
        AlarmReceiver.createAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 60000 ms matches the 60 s WatchTrackInterval set in openHome.
        assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Fires the alarm directly instead of advancing time to it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void patrolSendsTheBufferedFixesWhenTheAlarmFiresThenStops() throws Exception {
        startPatrol();
        // While patrolling, the status is yellow and the button reads as "finish".
        assertEquals(Color.YELLOW, ((TextView) home.findViewById(R.id.patrol_status)).getCurrentTextColor());
        assertEquals(app.getString(R.string.finish_patrol),
                ((TextView) home.findViewById(R.id.tv_begin_patrol)).getText().toString());
        feed(88.121, 43.893);
        feed(88.122, 43.894);

        // Makes the next scan due again before the upload is triggered.
        Thread.sleep(1100);
        app.sendBroadcast(new Intent(AlarmReceiver.ACTION_UPLOAD_WATCH_TRACK)); // as the upload alarm does
        shadowOf(Looper.getMainLooper()).idle(); // the two fixes are on their way
        locate(88.123, 43.895); // a fix comes while they are: the next scan is due before the reply
        // Moves the shadow clock by one scan span so the scheduled scan takes the fix at 88.123
        // while the two buffered fixes are still being sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Only two tracks arrive from this upload; the third fix is held back.
        waitFor(() -> server.received("tracks").size() == 2);
        List<JsonObject> tracks = server.received("tracks");
        // The first watch posted is the one this patrol opened, and every track must name its ID.
        String watchId = server.received("watches").get(0).get("ID").getAsString();
        // Tracks arrive in the order they were fed: x of the first is 88.121, y of the second is
        // 43.894.
        assertEquals("88.121", tracks.get(0).get("x").getAsString());
        assertEquals("43.894", tracks.get(1).get("y").getAsString());
        assertEquals(watchId, tracks.get(1).get("WatchId").getAsString());
        fireUploadAlarm(); // the fix that came in flight goes with the next batch
        waitFor(() -> server.received("tracks").size() == 3);
        assertEquals("88.123", server.received("tracks").get(2).get("x").getAsString());

        // the ecology tile looks around the last fix
        home.findViewById(R.id.ll_ecology).performClick();
        // The extras are keyed "longitue" and "latitude". During a patrol they carry the last fix
        // unchanged, hence the 1e-9 tolerance, unlike the 0.01 tolerance used outside a patrol.
        Intent ecology = shadowOf(home).getNextStartedActivity();
        assertEquals(AnimalsActivity.class.getName(), ecology.getComponent().getClassName());
        assertEquals(88.123, ecology.getExtras().getDouble("longitue"), 1e-9);
        assertEquals(43.895, ecology.getExtras().getDouble("latitude"), 1e-9);

        // Back during a patrol does not leave the screen; it raises a dialog asking to stop first.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.please_stop_patrol), message(ShadowAlertDialog.getLatestAlertDialog()));

        // The same button now ends the patrol. The stub's first watch record carries EndTime once
        // the stop is answered.
        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> status().equals(app.getString(R.string.patrol_status_no_start)));
        assertTrue(server.received("watches").get(0).has("EndTime"));
    }

    @Test
    public void outsideAPatrolTheEcologyTileTakesAFixAndListsTheSpeciesNearIt() throws Exception {
        feed(88.14, 43.91); // no patrol: the home screen holds no fix
        home.findViewById(R.id.ll_ecology).performClick();
        // Runs the location request the click started, which then opens the ecology screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ecology = shadowOf(home).getNextStartedActivity();
        assertEquals(88.14, ecology.getExtras().getDouble("longitue"), 0.01); // WGS-84 of the fix
        assertEquals(43.91, ecology.getExtras().getDouble("latitude"), 0.01);
        // Builds the species screen from the very intent the tile produced, so it searches around
        // that fix.
        final ListView species = (ListView) Robolectric.buildActivity(AnimalsActivity.class, ecology).setup().get()
                .findViewById(R.id.list);
        waitFor(() -> species.getAdapter().getCount() == 2); // tiger and deer
    }

    @Test
    public void failedSendKeepsTheLastPositionAsAWatchTrack() throws Exception {
        startPatrol();
        feed(88.125, 43.897);
        // The server stops after the fix is buffered, so only the upload fails.
        server.stop();
        fireUploadAlarm();
        // The upload runs off the main thread, so the test waits for the fallback row rather than
        // asserting at once.
        waitFor(() -> WatchTrack.GetReportEventCount(app) == 1);
        WatchTrack kept = WatchTrack.LocalLoad(app).get(0);
        assertEquals("88.125", kept.longitude);
        assertEquals("43.897", kept.latitude);
        assertEquals(USER, kept.userId);
        // The failure is also shown to the user as a toast.
        assertEquals(app.getString(R.string.upload_data_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedStartLeavesLocationAndUploadsOff() {
        server.stop();
        home.findViewById(R.id.begin_patrol).performClick();
        // A hidden progress dialog signals that the failed reply came back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the failure came back
        assertEquals(app.getString(R.string.patrol_status_no_start), status());
        // Neither location updates nor the upload receiver may stay active after a failed start.
        assertFalse(home.mLocationClient.isStarted());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AlarmReceiver.ACTION_UPLOAD_WATCH_TRACK)));
    }

    @Test
    public void destroyEndsTheClockTimer() throws Exception {
        // Snapshot of live threads, so only a thread created by this screen is picked below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Thread clock = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its default threads "Timer-N". If no such new thread appears,
            // clock stays null and the join fails.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                clock = thread;
            }
        }
        screen.destroy();
        clock.join(5000);
        // Destroying the screen must cancel the timer so its thread ends within 5 s.
        assertFalse(clock.isAlive());
    }

    @Test
    public void offlineThePatrolToggleIsLocal() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        startPatrol();
        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> status().equals(app.getString(R.string.patrol_status_no_start)));
        // Both toggles stayed on the phone; nothing reached the server.
        assertTrue(server.received("watches").isEmpty());
    }

    @Test
    public void aPatrolBegunOfflineKeepsItsFixesAndEndsOnline() throws Exception {
        Property.Reset(app); // logged off; a fresh process has no scan span yet
        Property.BaiduScanSpan = 0;
        DBHelper db = new DBHelper(app);
        // A stored login row for the user. Login below has only this row to go on, since the
        // network is off and the server is stopped.
        db.getWritableDatabase().execSQL("insert into LoginInfo(userId,userName,password,watchTrackInterval) values (?,?,?,?)",
                new Object[] {USER, "patrol01", "123456", "60"});
        db.close();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText("patrol01");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // Opens the home screen from the intent login started, as the app would.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        startPatrol();
        feed(88.101, 43.901);
        // Offline, the upload alarm keeps the fix as one local WatchTrack.
        fireAlarms();
        waitFor(() -> WatchTrack.GetReportEventCount(app) == 1);
        Thread.sleep(4000); // the home screen takes a fix at most every scan span (5 s)
        feed(88.102, 43.902);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next scan
        fireAlarms();
        // The second fix adds a second local row.
        waitFor(() -> WatchTrack.GetReportEventCount(app) == 2);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Port 0 lets the new stub server take any free port; SetServer then points the app at its
        // base URL.
        server = StubServer.start(0);
        CommonFunc.SetServer(server.baseUrl(), app);
        // The manual upload on the data-manage screen sends both kept tracks in order, so the
        // second has x 88.102.
        Robolectric.setupActivity(PatrolDataManageActivity.class).findViewById(R.id.btnUpload_info).performClick();
        waitFor(() -> server.received("tracks").size() == 2);
        assertEquals("88.102", server.received("tracks").get(1).get("x").getAsString());

        // -1 is a sentinel, so the wait below sees the server's 0 for the stop.
        Property.EndWatchResult = -1;
        home.findViewById(R.id.begin_patrol).performClick();
        waitFor(() -> Property.EndWatchResult == 0); // the server answered the stop
        // Lets the main thread apply the stop to the status text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.patrol_status_no_start), status());
    }

    /** Fires every alarm login scheduled (the upload alarm and the status alarm). */
    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires each scheduled alarm once, in the order the shadow lists them.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
    }

    private int iconResId(int textViewId) {
        // Index 1 of getCompoundDrawables is the top drawable. Robolectric reports -1 for a
        // drawable not created from a resource, as with a numbered icon drawn in code.
        return shadowOf(((TextView) home.findViewById(textViewId)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void badgesFollowTheServerCounts() {
        // two unfinished tasks, two pending events, two emergency tasks on the server: numbered icons
        final View notify = home.findViewById(R.id.notify_icon);
        // Badges load in the background; the test waits until the notify icon shows and both icons
        // are drawn ones.
        waitFor(() -> notify.getVisibility() == View.VISIBLE && iconResId(R.id.tv_patrol_task) == -1
                && iconResId(R.id.tv_patrol_event) == -1);
        assertEquals(-1, iconResId(R.id.tv_emergency_task));

        // the status alarm sees more on the server than is kept locally: broadcasts and a notification
        new StatusReceiver().onReceive(app, new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // one notification each; each is posted after its broadcast, so counts() reads a finished list
        waitFor(() -> shadowOf(nm).size() == 3 && counts().size() == 3);
        // Two each of patrol tasks, emergency tasks and patrol events, in the kinds order used by
        // counts().
        assertEquals(List.of(2, 2, 2), counts());

        // offline the alarm broadcasts zero counts: the plain icons come back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network the receiver broadcasts zeros. The numbered icons give way to the plain
        // resource icons and the notify icon goes away.
        new StatusReceiver().onReceive(app, new Intent());
        waitFor(() -> notify.getVisibility() == View.GONE && iconResId(R.id.tv_patrol_task) == R.drawable.icon_home_1
                && iconResId(R.id.tv_patrol_event) == R.drawable.icon_home_3);
        assertEquals(R.drawable.icon_home_4, iconResId(R.id.tv_emergency_task));
    }

    /** The counts StatusReceiver broadcast: patrol tasks, emergency tasks, patrol events, sorted by action. */
    private List<Integer> counts() {
        // Pairs each action with the extra key holding its count.
        String[][] kinds = {{StatusReceiver.ACTION_NEW_PATROLTASK, "patroltasknum"},
                {StatusReceiver.ACTION_NEW_EMERGENCYTASK, "emergencytasknum"},
                {StatusReceiver.ACTION_NEW_PATROLEVENT, "patroleventnum"}};
        List<Integer> out = new ArrayList<Integer>();
        // The outer loop over kinds groups the result by kind, not by send order. A missing extra
        // reads as -1.
        for (String[] kind : kinds) {
            for (Intent sent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) { // worker threads add to it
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
        // tiles and screens are parallel arrays: each click must start the screen at the same
        // index.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Shows the user name set in openHome.
        assertEquals("patrol01", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void logOffAsksResetsAndReturnsToLogin() {
        home.findViewById(R.id.log_off).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ConfirmExit), message(ask));
        // Confirming logs off: the screen finishes, Property is reset so UserId is empty, and
        // login is started.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals("", Property.UserId);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
