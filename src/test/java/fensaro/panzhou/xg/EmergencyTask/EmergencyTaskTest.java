/*
 * Drives the emergency-task screens against the test server: the tab host with its Processing and
 * Completed tabs, the processing list, the feedback report and the completed-task info screen. The
 * tests read task lists both through the adapters and through UnExecutedTask's stored results, so
 * a feedback outcome must show in both. Feedback is sent by filling the report and clicking
 * upload; tests then tell apart a confirmed send (a non-progress alert), a refused one kept
 * locally as an EmergencyReport, and one sent while the server is down. Two tests swap the server:
 * one points the app at a local HttpServer, another stops the shared server and restarts it on the
 * same port, assigning it back to the server field.
 */
package fensaro.panzhou.xg.EmergencyTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lzy.ninegrid.NineGridView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.gson.Gson;

import fensaro.panzhou.xg.Data.AttachmentsBean;
import fensaro.panzhou.xg.Data.EmergencyReport;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Login.SyncDataThread;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.EmergencyTaskReport;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.ShadowDeviceTabActivity;
import fensaro.panzhou.xg.util.CommonFunc;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTaskTest extends ServerTestBase {

    @Test
    @Config(shadows = ShadowDeviceTabActivity.class)
    public void tabScreenHasProcessingAndCompletedTabs() {
        // Only this test installs the ShadowDeviceTabActivity shadow, through its Config.
        EmergencyTaskTabActivity tabs = Robolectric.setupActivity(EmergencyTaskTabActivity.class);
        TabHost host = tabs.getTabHost();
        assertEquals("Processing", host.getCurrentTabTag());
        // Tab contents are checked as the intent registered for each tag, without launching the
        // child activities.
        assertEquals(EmergencyTaskProcessingActivity.class.getName(), shadowOf(shadowOf(host)
                .getSpecByTag("Processing")).getContentAsIntent().getComponent().getClassName());
        assertEquals(EmergencyTaskCompletedActivity.class.getName(), shadowOf(shadowOf(host)
                .getSpecByTag("Completed")).getContentAsIntent().getComponent().getClassName());
        assertEquals("应急任务", ((TextView) tabs.findViewById(R.id.title)).getText().toString());
        host.setCurrentTabByTag("Completed");
        assertEquals("Completed", host.getCurrentTabTag());
    }

    @Test
    public void processingListShowsServerTasksAndOpensTheFeedbackReport() {
        EmergencyTaskProcessingActivity screen = Robolectric.setupActivity(EmergencyTaskProcessingActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // Once the server's two unexecuted tasks are listed, getEmergencyProcess and
        // checkEmergencyMsg both report 2 from the stored result.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, UnExecutedTask.getEmergencyProcess(app).size());
        assertEquals(2, UnExecutedTask.checkEmergencyMsg(app));

        View row = list.getAdapter().getView(0, null, list);
        // The first row's report button starts EmergencyTaskReport with the dispatcher name and a
        // task id beginning with 410.
        row.findViewById(R.id.completed_task_report).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmergencyTaskReport.class.getName(), next.getComponent().getClassName());
        assertEquals("调度中心", next.getStringExtra("taskinvokername"));
        assertTrue(next.getStringExtra("taskId").startsWith("410"));

        // each row expands on its own tap, whatever another row did
        View second = list.getAdapter().getView(1, null, list);
        // Each tap expands only its own row; both descriptions lose their ellipsis, so tapping the
        // second row did not collapse the first.
        row.findViewById(R.id.item_view).performClick();
        second.findViewById(R.id.item_view).performClick();
        assertNull(((TextView) row.findViewById(R.id.patrol_description)).getEllipsize());
        assertNull(((TextView) second.findViewById(R.id.patrol_description)).getEllipsize());
    }

    @Test
    public void processingReplyWithoutATaskListShowsNoTasks() throws Exception {
        // Port 0 takes a free port; every path answers with a null task list, to check that null
        // is treated as an empty list.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] body = "{\"GetUnExecuteTaskByUserIdResult\":null}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            // The trailing slash keeps the same base URL form the server field uses.
            CommonFunc.SetServer("http://127.0.0.1:" + other.getAddress().getPort() + "/", app);
            ListView list = (ListView) Robolectric.setupActivity(EmergencyTaskProcessingActivity.class)
                    .findViewById(R.id.list);
            // A non-null stored list shows the reply was processed before the zero counts are
            // checked.
            waitFor(() -> UnExecutedTask.getEmergencyProcess(app) != null);
            assertEquals(0, UnExecutedTask.getEmergencyProcess(app).size());
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            // stop(0) closes at once and runs in finally, so the port is released even when an
            // assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void feedbackMovesTheTaskToCompletedAndTheInfoScreenShowsItsPicture() throws Exception {
        // run is called directly rather than start, so the sync completes on the test thread
        // before the completed tab is built.
        new SyncDataThread(app, null).run();
        ActivityController<EmergencyTaskCompletedActivity> tab =
                Robolectric.buildActivity(EmergencyTaskCompletedActivity.class).setup();
        EmergencyTaskCompletedActivity completed = tab.get();
        final ListView list = (ListView) completed.findViewById(R.id.list);
        // One completed task is listed before any feedback is sent.
        waitFor(() -> list.getAdapter().getCount() == 1);
        EmergencyTaskReport report = openReport("4101");
        // The File is kept to compare its bytes with the uploaded copy at the end.
        File photo = new File(takePhoto(report));
        ((EditText) report.findViewById(R.id.feedbackContent)).setText("已核查，无火情");
        report.findViewById(R.id.task_upload_button).performClick();
        // ProgressDialog is an AlertDialog, so the wait skips it and stops at the result alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);
        // Task 4101 has left the processing tasks, so one of the two remains.
        assertEquals(1, UnExecutedTask.checkEmergencyMsg(app));

        // Pausing and resuming reloads the list as returning to the tab does; afterwards two
        // completed tasks are listed.
        tab.pause().resume(); // back on the completed tab
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The order of the two rows is not fixed, so the row for 4101 is found from the first
        // item.
        int index = "4101".equals(((ExecutedTaskResult) list.getAdapter().getItem(0)).TaskId) ? 0 : 1;
        View row = list.getAdapter().getView(index, null, list);
        row.findViewById(R.id.btn_see_emergency).performClick();
        Intent infoIntent = shadowOf(completed).getNextStartedActivity();

        EmergencyTaskInfoActivity info = Robolectric.buildActivity(EmergencyTaskInfoActivity.class, infoIntent)
                .setup().get();
        final NineGridView grid = (NineGridView) info.findViewById(R.id.camera_grid);
        waitFor(() -> grid.getChildCount() == 2); // the dispatcher's picture and the new photo
        assertFalse(info.findViewById(R.id.feedbackContent).isEnabled());
        assertEquals("已核查，无火情", ((TextView) info.findViewById(R.id.feedbackContent)).getText().toString());
        // The attachment list for 4101 is fetched straight from the server; entry 1 is the
        // uploaded photo, after the dispatcher's picture.
        AttachmentsBean files = new Gson().fromJson(new WCFServiceMananger(app).OpenConnect(
                server.baseUrl() + Constant_URL.DOWNLOAD_FILE + "4101"), AttachmentsBean.class);
        AttachmentsBean.GetAttachmentsResultBean uploaded = files.getGetAttachmentsResult().get(1);
        assertEquals(photo.getName(), uploaded.getName());
        // The file URL joins ResourceAddr with the attachment's URL, and the served bytes must
        // equal the local photo.
        URL url = new URL(Property.ResourceAddr + uploaded.getURL());
        try (InputStream in = url.openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void refusedFeedbackIsKeptOfflineWithItsAttachments() {
        // The server refuses task 4999's feedback; it is saved offline with the photo path as a
        // one-element JSON array in AppendixUrl, and the report stays open.
        EmergencyTaskReport report = openReport("4999");
        String photo = takePhoto(report);
        ((EditText) report.findViewById(R.id.feedbackContent)).setText("现场已处理");
        report.findViewById(R.id.task_upload_button).performClick();
        waitFor(() -> EmergencyReport.GetReportEventCount(app) == 1);
        EmergencyReport saved = EmergencyReport.LocalLoad(app).get(0);
        assertEquals("4999", saved.taskId);
        assertEquals("现场已处理", saved.feedbackContent);
        assertEquals(new Gson().toJson(new String[] {photo}), saved.AppendixUrl);
        assertFalse(report.isFinishing());
    }

    @Test
    public void unreachableFeedbackTakesTheTaskOffTheProcessingList() throws Exception {
        final ListView online = (ListView) Robolectric.setupActivity(EmergencyTaskProcessingActivity.class)
                .findViewById(R.id.list);
        waitFor(() -> online.getAdapter().getCount() == 2);
        // The port is kept so the server can come back on the address the app already uses.
        int port = server.getPort();
        server.stop();

        EmergencyTaskReport report = openReport("4101");
        ((EditText) report.findViewById(R.id.feedbackContent)).setText("已核查");
        report.findViewById(R.id.task_upload_button).performClick();
        // With the server down, the feedback is stored locally and 4101 leaves the stored
        // processing list, leaving 4102 first.
        waitFor(() -> EmergencyReport.GetReportEventCount(app) == 1);
        assertEquals("4102", UnExecutedTask.getEmergencyProcess(app).get(0).TaskId);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView offline = (ListView) Robolectric.setupActivity(EmergencyTaskProcessingActivity.class)
                .findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // With no network the list comes from stored state only; idling the main looper runs the
        // pending work and one row shows.
        assertEquals(1, offline.getAdapter().getCount());

        // back online, the server still lists 4101 but the local report keeps it off the list
        server = StubServer.start(port);
        // A connected Wi-Fi NetworkInfo brings the network back so the next list fetches from the
        // restarted server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final ListView again = (ListView) Robolectric.setupActivity(EmergencyTaskProcessingActivity.class)
                .findViewById(R.id.list);
        // The server lists 4101 again, yet only one row shows and it is 4102.
        waitFor(() -> again.getAdapter().getCount() == 1);
        assertEquals("4102", ((ExecutedTaskResult) again.getAdapter().getItem(0)).TaskId);
    }

    @Test
    public void emptyFeedbackIsRefusedBeforeAnyRequest() {
        // Upload with no feedback text sets errMsg, saves no report and leaves both tasks in
        // processing.
        EmergencyTaskReport report = openReport("4101");
        report.findViewById(R.id.task_upload_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请填写反馈内容", report.errMsg);
        assertEquals(0, EmergencyReport.GetReportEventCount(app));
        assertEquals(2, UnExecutedTask.checkEmergencyMsg(app));
    }

    private EmergencyTaskReport openReport(String taskId) {
        Intent intent = new Intent(app, EmergencyTaskReport.class)
                .putExtra("taskId", taskId)
                .putExtra("tasktime", "2025-06-02 10:00:00")
                .putExtra("content", "北坡观景台附近发现烟点")
                .putExtra("taskinvokername", "调度中心");
        return Robolectric.buildActivity(EmergencyTaskReport.class, intent).setup().get();
    }

    /** Clicks the photo label and answers the camera with a picture; returns the saved path. */
    private String takePhoto(EmergencyTaskReport report) {
        // The label click starts an activity for result; the test answers it with an 8x8 red
        // bitmap under the "data" extra.
        report.findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        File dir = report.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The first file is taken, which assumes this photo is the only file in the pictures
        // directory; listFiles gives no ordering.
        return dir.listFiles()[0].getAbsolutePath();
    }
}
