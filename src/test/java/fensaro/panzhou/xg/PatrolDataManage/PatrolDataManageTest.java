/*
 * Tests for the offline-data screen: each test stores rows and files through the app's own data
 * classes, opens PatrolDataManageActivity, clicks an upload button, and then uses waitFor to wait
 * until the screen text, a toast, a dialog or the local row counts settle. Once that has happened,
 * the test asks the StubServer, through the app's WCFServiceMananger, what it received. The
 * helpers addEvent, completePoint, addTrackPoint and photo create the waiting data. waitingRows
 * reports the six local kinds in a fixed order, so one list comparison checks them all. JUnit runs
 * ServerTestBase's startServer before freshFileCache, so a server and the logged-in user already
 * exist when a test body starts.
 */
package fensaro.panzhou.xg.PatrolDataManage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import fensaro.panzhou.xg.Data.DisposalReport;
import fensaro.panzhou.xg.Data.EmergencyReport;
import fensaro.panzhou.xg.Data.ReportEvent;
import fensaro.panzhou.xg.Data.UploadFileDao;
import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.Data.WatchTrackPoint;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Patrol.PatrolTaskFinished;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PatrolDataManageTest extends ServerTestBase {

    /**
     * The static field is written with a null receiver, which Java allows only for static fields,
     * so the next getInstance call in this test is not handed an instance left over from an
     * earlier test.
     */
    @Before
    public void freshFileCache() throws Exception {
        // UploadFileDao keeps the first test's database for the whole JVM
        Field dao = UploadFileDao.class.getDeclaredField("dao");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @Test
    public void uploadSendsEveryWaitingKindAndTheScreenTurnsGreen() throws Exception {
        File photo = photo("event.jpg");
        // The attachments are stored as a JSON array of file paths, which the upload uses to find
        // the files to send with the event.
        addEvent("北坡发现枯木倒伏", new Gson().toJson(new String[] {photo.getPath()}));
        DisposalReport disposal = new DisposalReport();
        disposal.userId = USER;
        disposal.eventId = "3102";
        disposal.dealResult = "已清理";
        disposal.dt = CommonUtils.getCurDateSerializer();
        DisposalReport.AddReportEvent(app, disposal);
        EmergencyReport feedback = new EmergencyReport();
        feedback.userId = USER;
        feedback.taskId = "4101";
        feedback.feedbackContent = "已核查";
        feedback.taskStatus = "1";
        feedback.dt = CommonUtils.getCurDateSerializer();
        // Feedback is added through the instance it stores, unlike the other kinds, which use
        // static add methods.
        feedback.AddReportEvent(app, feedback);
        WatchTrack track = new WatchTrack();
        track.userId = USER;
        track.longitude = "88.12";
        track.latitude = "43.90";
        track.dt = CommonUtils.getCurDateSerializer();
        WatchTrack.AddWatchTrack(app, track);
        // 2101 is a patrol point the server knows, so its WatchedTimes is expected to go to 1
        // after the upload.
        completePoint("2101");
        addTrackPoint();

        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        final TextView notify = (TextView) screen.findViewById(R.id.tv_data_notify);
        // Before any upload, the data notice shows the pending text in yellow and the upload
        // button is visible.
        assertEquals(app.getString(R.string.please_upload_offlinedata), notify.getText().toString());
        assertEquals(app.getColor(R.color.custom_yello), notify.getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnUpload_info).getVisibility());
        // The notify icon appears later than setup, so it is awaited rather than asserted at once.
        waitFor(() -> screen.findViewById(R.id.notify_icon).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btnUpload_info).performClick();
        // Success is detected through the notice text; after it, the colour is green, the button
        // is hidden and all six waiting counts are zero.
        waitFor(() -> app.getString(R.string.all_data_upload_finish).equals(notify.getText().toString()));
        assertEquals(app.getColor(R.color.custom_green), notify.getCurrentTextColor());
        assertEquals(View.GONE, screen.findViewById(R.id.btnUpload_info).getVisibility());
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), waitingRows());

        // On the server, the event is found by its description and its first file is the attached
        // photo.
        JsonObject event = find(get(Constant_URL.EVENT_LIST + "userId=" + USER), "GetEventsResult",
                "Description", "北坡发现枯木倒伏");
        assertEquals("event.jpg", serverFiles(event.get("ID").getAsString()).get(0).getAsJsonObject()
                .get("Name").getAsString());
        // The disposal for 3102 has moved that event to status "3".
        assertEquals("3", get(Constant_URL.EVENT_DETAIL + "eventId=3102").getAsJsonObject("GetEventResult")
                .get("EventStatus").getAsString());
        // The feedback text is stored under task 4101, and point 2101 counts one visit.
        assertEquals("已核查", find(get(Constant_URL.EXECUTETASK + USER), "GetExecutedTaskByUserIdResult",
                "TaskId", "4101").get("TaskFeedback").getAsString());
        assertEquals("1", find(get(Constant_URL.TASK_LIST + USER), "GetWatchTaskListResult", "ID", "2101")
                .get("WatchedTimes").getAsString());
    }

    @Test
    public void aRefusedKindKeepsItsRowsAndTheScreenStaysYellow() {
        completePoint("9999"); // no such patrol point on the server
        addTrackPoint();

        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        screen.findViewById(R.id.btnUpload_info).performClick();
        // The track points are drained even though the completed point was refused, which shows
        // the upload carries on to later kinds after a failure.
        waitFor(() -> WatchTrackPoint.GetAddWatchTrackCount(app) == 0);
        // the later kind's success does not hide the refused one
        waitFor(() -> app.getString(R.string.upload_data_faild).equals(ShadowToast.getTextOfLatestToast()));
        // The refused completed-point row stays queued and the notice keeps asking for an upload.
        assertEquals(1, PatrolTaskFinished.GetReportEventCount(app));
        assertEquals(app.getString(R.string.please_upload_offlinedata),
                ((TextView) screen.findViewById(R.id.tv_data_notify)).getText().toString());
    }

    @Test
    public void aStoppedServerKeepsEveryRowUntilItIsBack() throws Exception {
        addEvent("东沟护林牌倒伏", new Gson().toJson(new String[] {photo("a.jpg").getPath(), photo("b.jpg").getPath()}));
        addTrackPoint();
        addTrackPoint();
        // The server is stopped before the screen opens, so every kind fails on the first click.
        server.stop();

        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        screen.findViewById(R.id.btnUpload_info).performClick();
        waitFor(() -> app.getString(R.string.upload_data_faild).equals(ShadowToast.getTextOfLatestToast()));
        // Trace of the counts: one event with two photos and two track points were added, so the
        // list reads 1,0,0,0,0,2 after the failed try.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 2), waitingRows());
        // Whatever dialog was shown last, progress or otherwise, has been closed after the
        // failure.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A new server is started, and SetServer points the app at its address, since it may
        // differ from that of the stopped one.
        server = StubServer.start(0);
        CommonFunc.SetServer(server.baseUrl(), app);
        screen.findViewById(R.id.btnUpload_info).performClick();
        final TextView notify = (TextView) screen.findViewById(R.id.tv_data_notify);
        waitFor(() -> app.getString(R.string.all_data_upload_finish).equals(notify.getText().toString()));
        // Both track points arrive at the server, and both photos are attached to the event.
        assertEquals(2, server.received("points").size());
        JsonObject event = find(get(Constant_URL.EVENT_LIST + "userId=" + USER), "GetEventsResult",
                "Description", "东沟护林牌倒伏");
        assertEquals(2, serverFiles(event.get("ID").getAsString()).size());
    }

    @Test
    public void withoutANetworkNothingIsSent() {
        addTrackPoint();
        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after setup, so the screen opened as if online and only the
        // click sees no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnUpload_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The single track point is still waiting.
        assertEquals(1, WatchTrackPoint.GetAddWatchTrackCount(app));
    }

    @Test
    public void uploadFilesSendsAWaitingFile() throws Exception {
        File photo = photo("late.jpg");
        // Queues one file path under report id 3101 in the file cache.
        UploadFileDao.getInstance(app).addFilePath("3101", photo.getPath());
        final List<Cursor> cursors = new ArrayList<Cursor>(); // every cursor the file cache opens
        Field db = UploadFileDao.class.getDeclaredField("db");
        db.setAccessible(true);
        // Replaces the cache's private database with one opened through a cursor factory that
        // records every cursor created, so the test can check that each one was closed.
        db.set(UploadFileDao.getInstance(app), SQLiteDatabase.openDatabase(app.getDatabasePath("UploadFileCache.db")
                .getPath(), (d, driver, table, query) -> {
                    Cursor c = new SQLiteCursor(driver, table, query);
                    cursors.add(c);
                    return c;
                }, SQLiteDatabase.OPEN_READWRITE));

        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        final TextView notify = (TextView) screen.findViewById(R.id.tv_file_notify);
        assertEquals(app.getString(R.string.please_upload_offlinedata_1), notify.getText().toString());
        screen.findViewById(R.id.btnUpload_file).performClick();
        // The file notice switches to its finished text, the file button hides, and no report ids
        // remain in the cache.
        waitFor(() -> app.getString(R.string.all_data_upload_finish_1).equals(notify.getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.btnUpload_file).getVisibility());
        assertTrue(UploadFileDao.getInstance(app).getAllmReportId().isEmpty());
        // More than two cursors were opened, so the closed check covers several queries and not
        // just one.
        assertTrue(cursors.size() > 2);
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }

        JsonObject file = serverFiles("3101").get(0).getAsJsonObject();
        assertEquals("late.jpg", file.get("Name").getAsString());
        // Downloads the stored file through files/ plus its URL and compares it byte for byte with
        // the local photo.
        try (InputStream in = new URL(server.baseUrl() + "files/" + file.get("URL").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void filesThatFailArePutBackAndTheUserIsTold() throws Exception {
        String sent = photo("sent.jpg").getPath();
        // gone.jpg is never written, so its upload cannot succeed.
        String gone = new File(app.getFilesDir(), "gone.jpg").getPath();
        UploadFileDao.getInstance(app).addFilePath("3101", sent);
        UploadFileDao.getInstance(app).addFilePath("3101", gone);

        PatrolDataManageActivity screen = Robolectric.setupActivity(PatrolDataManageActivity.class);
        screen.findViewById(R.id.btnUpload_file).performClick();
        // The upload first shows a ProgressDialog, so the wait skips it and stops at the result
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("文件已保存在数据库，网络好的时候可以再次上传",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the missing file is put back in the cache; the sent one is removed, and the server
        // holds exactly one file.
        assertEquals(Arrays.asList(gone), UploadFileDao.getInstance(app).getAllFilePath("3101"));
        assertEquals(1, serverFiles("3101").size());
    }

    @Test
    public void aFileTheServerRefusesIsKeptForALaterTry() throws Exception {
        String empty = new File(app.getFilesDir(), "empty.jpg").getPath();
        Files.write(new File(empty).toPath(), new byte[0]); // the server refuses an empty body
        UploadFileDao.getInstance(app).addFilePath("3101", empty);

        Robolectric.setupActivity(PatrolDataManageActivity.class).findViewById(R.id.btnUpload_file).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The empty file stays queued and the server stores nothing for 3101.
        assertEquals(Arrays.asList(empty), UploadFileDao.getInstance(app).getAllFilePath("3101"));
        assertEquals(0, serverFiles("3101").size());
    }

    @Test
    public void networkComingBackStartsTheUploadOnce() {
        addEvent("步道护栏松动", "");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter(); // as the home screen registers it
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application for the three actions, so each broadcast
        // below reaches it.
        app.registerReceiver(new NetworkConnectChangedReceiver(), filter);

        // A broadcast with no active network first puts the receiver in the offline state.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One reconnection sends three broadcasts, yet only one networkconnect is sent and the
        // event is uploaded once, which the copies count checks.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ReportEvent.GetReportEventCount(app) == 0);
        assertEquals(1, sent("networkconnect"));
        assertEquals(0, sent("networkdisconnect"));
        int copies = 0;
        for (JsonElement e : get(Constant_URL.EVENT_LIST + "userId=" + USER).getAsJsonArray("GetEventsResult")) {
            copies += e.getAsJsonObject().get("Description").getAsString().equals("步道护栏松动") ? 1 : 0;
        }
        assertEquals(1, copies);

        // Losing the network again yields exactly one networkdisconnect.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent("networkdisconnect"));
    }

    /**
     * Stores one waiting event with fixed type, level and position; attachments is a JSON array of
     * paths or an empty string.
     */
    private void addEvent(String description, String attachments) {
        ReportEvent event = new ReportEvent();
        event.SessionId = USER;
        event.Reporteder = USER;
        event.ReportedType = "1";
        event.ReportedLevel = "2";
        event.Longitude = "88.11";
        event.Latitude = "43.91";
        event.Description = description;
        event.AppendixUrl = attachments;
        event.Dt = CommonUtils.getCurDateSerializer();
        ReportEvent.AddReportEvent(app, event);
    }

    /**
     * Saves a completed patrol point for the given status id, which the server may know or refuse.
     */
    private void completePoint(String pointStatusId) {
        PatrolTaskFinished point = new PatrolTaskFinished();
        point.userId = USER;
        point.PointstatusId = pointStatusId;
        point.longitude = "88.13";
        point.latitude = "43.92";
        PatrolTaskFinished.SavePatrolTaskHasCompleted(point, app);
    }

    /**
     * Stores one waiting track point for the test user.
     */
    private void addTrackPoint() {
        WatchTrackPoint point = new WatchTrackPoint();
        point.userId = USER;
        point.longitude = "88.14";
        point.latitude = "43.93";
        point.name = "新设瞭望点";
        point.description = "山脊东侧";
        WatchTrackPoint.AddWatchTrack(app, point);
    }

    /**
     * Writes a small file in the app's files directory whose bytes end with the name; ISO-8859-1
     * maps each char to one byte, so the content is distinct per name and the byte comparison
     * means something.
     */
    private File photo(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), ("\u00ff\u00d8" + name).getBytes("ISO-8859-1"));
        return f;
    }

    /**
     * The order is events, disposals, feedback, tracks, completed points, track points, which the
     * asserted lists such as 1,0,0,0,0,2 rely on.
     */
    private List<Integer> waitingRows() {
        return Arrays.asList(ReportEvent.GetReportEventCount(app), DisposalReport.GetReportEventCount(app),
                EmergencyReport.GetReportEventCount(app), WatchTrack.GetReportEventCount(app),
                PatrolTaskFinished.GetReportEventCount(app), WatchTrackPoint.GetAddWatchTrackCount(app));
    }

    /**
     * Counts the broadcasts with this action recorded by the application's shadow since the test
     * began.
     */
    private int sent(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the path synchronously through the app's own connection class and parses the reply as
     * a JSON object.
     */
    private JsonObject get(String path) {
        return JsonParser.parseString(new WCFServiceMananger(app).OpenConnect(server.baseUrl() + path))
                .getAsJsonObject();
    }

    /**
     * Returns the first element of the named array whose key matches the value; if none does, it
     * fails the test with the value and list name.
     */
    private static JsonObject find(JsonObject reply, String list, String key, String value) {
        for (JsonElement e : reply.getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value + " not in " + list);
    }

    /**
     * Lists the files the server holds for the given association id.
     */
    private JsonArray serverFiles(String associationId) {
        return get(Constant_URL.DOWNLOAD_FILE + associationId).getAsJsonArray("GetResourcesResult");
    }
}
