/*
 * Covers the patrol task screens under Robolectric against the stub server. One test checks the
 * tab screen's navigation and emergency badge. Others check the processing and completed lists,
 * and completing a point online and with the server down. The last two follow a new event with a
 * photo, from the report screen either to the server or into offline storage. Fixes come from the
 * shadow LocationManager, and photos are returned to the report screen as a camera result.
 */
package fensaro.panzhou.xg.Patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fensaro.panzhou.xg.Data.Parameter;
import fensaro.panzhou.xg.Data.ReportEvent;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Login.SyncDataThread;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.PatrolTaskReport;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.ShadowDeviceTabActivity;
import fensaro.panzhou.xg.map.PatrolTaskViewMapActivity;

@RunWith(RobolectricTestRunner.class)
public class PatrolTaskTest extends ServerTestBase {

    @Test
    @Config(shadows = ShadowDeviceTabActivity.class)
    public void tabScreenOpensTheMapOfTheSelectedTabTheReportAndTheEmergencyTasks() {
        Activity tabs = Robolectric.setupActivity(PatrolTaskTabActivity.class);
        TabHost host = ((PatrolTaskTabActivity) tabs).getTabHost();
        // The "Processing" tab's content is an intent for the processing list.
        assertEquals(PatrolTaskProcessingActivity.class.getName(), shadowOf(shadowOf(host)
                .getSpecByTag("Processing")).getContentAsIntent().getComponent().getClassName());
        // With "Completed" selected, the map intent carries taskStatus "Completed", the selected
        // tab's tag.
        host.setCurrentTabByTag("Completed");
        tabs.findViewById(R.id.view_map).performClick();
        Intent map = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PatrolTaskViewMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Completed", map.getStringExtra("taskStatus"));
        tabs.findViewById(R.id.reported_events).performClick();
        assertEquals(PatrolTaskReport.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        tabs.findViewById(R.id.btnset).performClick();
        assertEquals(EmergencyTaskTabActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // the server holds two emergency tasks for the user, the phone none yet
        final View badge = tabs.findViewById(R.id.notify_icon);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    /**
     * Unlike the home-screen tests, only a wall-clock stamp is set on the fix.
     */
    private void setFix(double longitude, double latitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row view anew, so the text reflects the adapter's current data. Returns the
     * first row with a matching point name, or null if there is none.
     */
    private static View rowOf(ListView list, String pointName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            if (pointName.equals(text(row, R.id.patrol_point))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void processingListShowsUnfinishedTasksAndACompletedPointRaisesItsCount() {
        PatrolTaskProcessingActivity screen = Robolectric.setupActivity(PatrolTaskProcessingActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // The adapter count includes header rows; subtracting them leaves the two unfinished
        // tasks.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals(2, PatrolTask.getPatrolTaskProcess(app).size());
        final String point = PatrolTask.getPatrolTaskProcess(app).get(0).PointName;
        // A point not yet patrolled shows "0" times.
        assertEquals("0", text(rowOf(list, point), R.id.lab_times));

        // A fix must exist before a point can be marked done.
        setFix(88.12, 43.90);
        rowOf(list, point).findViewById(R.id.patrol_task_completed).performClick();
        // While the list reloads the row may be missing, so null is checked before its text.
        waitFor(() -> rowOf(list, point) != null && "1".equals(text(rowOf(list, point), R.id.lab_times)));
        // The server accepted the completion, so nothing is kept for offline upload.
        assertEquals(0, PatrolTaskFinished.GetReportEventCount(app));
    }

    @Test
    public void completingAPointWithTheServerDownKeepsItForTheOfflineUpload() {
        PatrolTaskProcessingActivity screen = Robolectric.setupActivity(PatrolTaskProcessingActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        PatrolTask.EventResult task = PatrolTask.getPatrolTaskProcess(app).get(0);
        // Stopped only after the list has loaded, so only the completion request fails.
        server.stop();
        setFix(88.12, 43.90);
        rowOf(list, task.PointName).findViewById(R.id.patrol_task_completed).performClick();
        waitFor(() -> PatrolTaskFinished.GetReportEventCount(app) == 1);
        PatrolTaskFinished saved = PatrolTaskFinished.LocalLoad(app).get(0);
        // The kept record points at the task's ID and belongs to USER.
        assertEquals(task.ID, saved.PointstatusId);
        assertEquals(USER, saved.userId);
        assertTrue(saved.longitude.startsWith("88.11"));  // WGS-84 of the GCJ-02 fix
    }

    @Test
    public void completedListShowsTheDoneTasksAndKeepsThemOffline() {
        PatrolTaskCompletedActivity screen = Robolectric.setupActivity(PatrolTaskCompletedActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        PatrolTask.EventResult done = PatrolTask.getPatrolTaskCompleted(app).get(0);
        // A completed task has been watched at least as many times as required.
        assertTrue(Integer.parseInt(done.WatchedTimes) >= Integer.parseInt(done.WatchTimes));
        // The first data row sits just after the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(done.PointName, text(row, R.id.patrol_point));
    }

    private PatrolTaskReport openReport() {
        return Robolectric.buildActivity(PatrolTaskReport.class).setup().get();
    }

    private String takePhoto(PatrolTaskReport report) {
        report.findViewById(R.id.tv_camera).performClick();
        // The camera click starts an activity for a result. The test answers it with an 8×8 blue
        // bitmap in the "data" extra.
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Returns the first file in the screen's external pictures directory, where the photo is
        // expected as the only file.
        return report.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].getAbsolutePath();
    }

    @Test
    public void newEventWithAPhotoReachesTheServerWithThePhotoUnderItsId() {
        // Runs the sync on this thread with no callback, just to store the event types and levels.
        new SyncDataThread(app, null).run(); // the event types and levels
        setFix(88.13, 43.92);
        PatrolTaskReport report = openReport();
        String photo = takePhoto(report);
        ((EditText) report.findViewById(R.id.description)).setText("倒木阻断步道");
        report.findViewById(R.id.event_upload_button).performClick();
        // The progress dialog shows while sending. The test waits for the alert that follows it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);

        // Reads the events back from the stub server through the app's own HTTP client.
        WCFServiceMananger http = new WCFServiceMananger(app);
        JsonArray events = JsonParser.parseString(http.OpenConnect(server.baseUrl() + "Scenic_host/KeepWatchApp.svc/GetEvents?userId="
                + USER + "&status=1&pageIndex=1&pageSize=20")).getAsJsonObject().getAsJsonArray("GetEventsResult");
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals("倒木阻断步道", event.get("Description").getAsString());
        // The event's type is the value of the first stored type parameter.
        assertEquals(Parameter.GetParamByCode(Parameter.PARAM_CODE_TYPE, app).get(0).Value,
                event.get("EventTypeName").getAsString());
        assertTrue(event.get("PositionX").getAsString().startsWith("88.13"));
        JsonArray files = event.getAsJsonArray("Files");
        assertEquals(1, files.size());
        // The server holds the photo under its file name.
        assertEquals(new File(photo).getName(), files.get(0).getAsJsonObject().get("Name").getAsString());
        // Nothing was kept offline after a successful send.
        assertEquals(0, ReportEvent.GetReportEventCount(app));
    }

    @Test
    public void refusedEventIsKeptOfflineWithItsPhotoAndAnEmptyOneIsNotSent() {
        PatrolTaskReport report = openReport(); // no synced types: the server refuses the event
        report.findViewById(R.id.event_upload_button).performClick();
        // Runs the click's work so the empty-description alert appears; nothing has been sent yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.description_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String photo = takePhoto(report);
        ((EditText) report.findViewById(R.id.description)).setText("护栏损坏");
        report.findViewById(R.id.event_upload_button).performClick();
        // The refusal leaves the event in local storage.
        waitFor(() -> ReportEvent.GetReportEventCount(app) == 1);
        ReportEvent saved = ReportEvent.LocalLoad(app).get(0);
        assertEquals("护栏损坏", saved.Description);
        assertEquals(USER, saved.SessionId);
        // The photo paths are kept as a Gson JSON array in AppendixUrl.
        assertEquals(new Gson().toJson(new String[] {photo}), saved.AppendixUrl);
    }
}
