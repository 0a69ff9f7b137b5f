/*
 * Tests for the patrol event screens (three status lists, their tab host, the detail screen and
 * the disposal report), run against the StubServer. The assertions show the server's data: SJ3101
 * untreated, SJ3102 and SJ3103 pending, SJ3104 processed. openList waits until a list shows a
 * given number of rows. click renders a row and clicks it as a user would, and returns the screen
 * that row starts. Report tests follow the user's path from the pending list into
 * DisposalEventReport and then check the server lists and the local DisposalReport rows.
 */
package fensaro.panzhou.xg.PatrolEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fensaro.panzhou.xg.Data.DisposalReport;
import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Login.SyncDataThread;
import fensaro.panzhou.xg.MainActivity;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.DisposalEventReport;
import fensaro.panzhou.xg.Report.PatrolTaskReport;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.ShadowDeviceTabActivity;
import fensaro.panzhou.xg.map.LocationMapActivity;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.PullRefreshListView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PatrolEventTest extends ServerTestBase {

    /** Opens a list screen and waits for its reply. */
    private ListView openList(Class<? extends Activity> screen, int rows) {
        // The wait needs the exact row count, so a wrong count fails only after waitFor's timeout.
        final ListView list = (ListView) Robolectric.setupActivity(screen).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static List<String> numbers(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // EventId holds the SJ-prefixed number shown to users, while ID holds the bare number
            // such as 3101.
            out.add(((PatrolEventResult) list.getAdapter().getItem(i)).EventId);
        }
        return out;
    }

    /** Clicks the row as the user does; returns the screen it starts. */
    private static Intent click(ListView list, int index) {
        // getView with no convert view builds a fresh row, and clicking its item_view runs the
        // same handler as a tap; the list's context is the activity that records the started
        // screen.
        list.getAdapter().getView(index, null, list).findViewById(R.id.item_view).performClick();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void eachListShowsTheEventsOfItsStatus() {
        ListView untreated = openList(PatrolEventUntreatedActivity.class, 1);
        assertEquals(List.of("SJ3101"), numbers(untreated));
        Intent open = click(untreated, 0);
        assertEquals(PatrolEventDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3101", new Gson().fromJson(open.getStringExtra("data"), PatrolEventResult.class).ID);
        // Pending shows two rows and processed one, in server order.
        assertEquals(List.of("SJ3102", "SJ3103"), numbers(openList(PatrolEventPendingActivity.class, 2)));
        assertEquals(List.of("SJ3104"), numbers(openList(PatrolEventProcessedActivity.class, 1)));
    }

    @Test
    @Config(shadows = ShadowDeviceTabActivity.class)
    public void tabScreenReachesEachListByItsOwnTag() {
        PatrolEventTabActivity tabs = Robolectric.setupActivity(PatrolEventTabActivity.class);
        TabHost host = tabs.getTabHost();
        // Tags map by index to lists: Processing to untreated, Completed to pending, Processed to
        // processed.
        String[] tags = {"Processing", "Completed", "Processed"};
        Class<?>[] lists = {PatrolEventUntreatedActivity.class, PatrolEventPendingActivity.class,
                PatrolEventProcessedActivity.class};
        for (int i = 0; i < tags.length; i++) {
            host.setCurrentTabByTag(tags[i]);
            assertEquals(i, host.getCurrentTab());
            // Each tab's content intent must start the matching list screen.
            assertEquals(lists[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i]))
                    .getContentAsIntent().getComponent().getClassName());
        }
        // The two header buttons open the patrol report and the emergency task tabs.
        tabs.findViewById(R.id.report_event).performClick();
        assertEquals(PatrolTaskReport.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
        tabs.findViewById(R.id.btnset).performClick();
        assertEquals(EmergencyTaskTabActivity.class.getName(),
                shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the disposal report from the first pending row, as the user does. */
    private DisposalEventReport openReport() {
        // The first pending row is SJ3102, and its intent opens DisposalEventReport.
        Intent open = click(openList(PatrolEventPendingActivity.class, 2), 0);
        assertEquals(DisposalEventReport.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DisposalEventReport.class, open).setup().get();
    }

    private static void submit(DisposalEventReport report, String result) {
        ((EditText) report.findViewById(R.id.disposal_result)).setText(result);
        report.findViewById(R.id.incident_upload_button).performClick();
        // The wait skips the ProgressDialog and ends on the dialog that reports the outcome.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    @Test
    public void sentDisposalMovesTheEventToProcessed() {
        final DisposalEventReport report = openReport();
        final TextView number = (TextView) report.findViewById(R.id.incident_ID);
        // The event number is filled in asynchronously, so it is awaited before being compared.
        waitFor(() -> number.length() > 0);
        assertEquals("SJ3102", number.getText().toString());
        final GridView photos = (GridView) report.findViewById(R.id.camera_grid);
        waitFor(() -> photos.getAdapter().getCount() == 1); // the event's picture on the server
        submit(report, "已报森林公安，现场已取证");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.live_case_post_success), shadowOf(done).getMessage().toString());
        // Confirming the success dialog finishes the report.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);

        ListView processed = openList(PatrolEventProcessedActivity.class, 2);
        // SJ3102 now sits before SJ3104 in the processed list and carries the submitted result.
        assertEquals(List.of("SJ3102", "SJ3104"), numbers(processed));
        assertEquals("已报森林公安，现场已取证", ((PatrolEventResult) processed.getAdapter().getItem(0)).DealResult);
        // checkPatrolEventMsg returns 1 here, but 2 when nothing was sent.
        assertEquals(1, PatrolEvent.checkPatrolEventMsg(app));
    }

    @Test
    public void unsentDisposalIsKeptOfflineAndLeavesThePendingList() throws Exception {
        DisposalEventReport report = openReport();
        // The port is kept so the server can come back at the same address without pointing the
        // app anywhere new.
        int port = server.getPort();
        server.stop();
        submit(report, "已采样");
        assertEquals(app.getString(R.string.exp_livecase), report.errMsg);
        // Although the send failed, 3102 leaves the local pending list and its result is stored as
        // a DisposalReport for this user.
        waitFor(() -> PatrolEvent.getPatrolEventPending(app).size() == 1);
        assertEquals("3103", PatrolEvent.getPatrolEventPending(app).get(0).ID);
        DisposalReport kept = DisposalReport.LocalLoad(app).get(0);
        assertEquals("3102", kept.eventId);
        assertEquals("已采样", kept.dealResult);
        assertEquals(USER, kept.userId);

        // back online, the server still has 3102 pending but the local report keeps it off the list
        server = StubServer.start(port);
        assertEquals(List.of("SJ3103"), numbers(openList(PatrolEventPendingActivity.class, 1)));
    }

    @Test
    public void disposalRefusedByTheServerIsKeptOffline() {
        Intent open = click(openList(PatrolEventPendingActivity.class, 2), 0);
        // Two report screens are built from the same intent for SJ3102.
        DisposalEventReport first = Robolectric.buildActivity(DisposalEventReport.class, open).setup().get();
        DisposalEventReport second = Robolectric.buildActivity(DisposalEventReport.class, open).setup().get();
        submit(first, "已处置");
        // the event is processed now: the server refuses a second result with "0"
        ((EditText) second.findViewById(R.id.disposal_result)).setText("重复处置");
        second.findViewById(R.id.incident_upload_button).performClick();
        // The second, refused result ends up as the one local DisposalReport row.
        waitFor(() -> DisposalReport.GetReportEventCount(app) == 1);
        assertEquals(app.getString(R.string.exp_livecase), second.errMsg);
        assertEquals("重复处置", DisposalReport.LocalLoad(app).get(0).dealResult);
    }

    @Test
    public void emptyDisposalIsRefusedBeforeAnyRequest() {
        DisposalEventReport report = openReport();
        submit(report, "");
        // An empty result stops at the dealresult_empty message, stores nothing, and leaves both
        // events pending.
        assertEquals(app.getString(R.string.dealresult_empty), report.errMsg);
        assertEquals(0, DisposalReport.GetReportEventCount(app));
        assertEquals(2, PatrolEvent.checkPatrolEventMsg(app));
    }

    @Test
    public void leavingTheReportAsksFirst() {
        DisposalEventReport report = openReport();
        // The home button asks for confirmation; confirming finishes the report and starts
        // MainActivity.
        report.findViewById(R.id.homepage).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exitlivecase), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListsShowWhatTheyCachedOnline() {
        // Visiting the two lists online fills whatever they keep for offline use.
        openList(PatrolEventUntreatedActivity.class, 1);
        openList(PatrolEventProcessedActivity.class, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        ListView untreated = (ListView) Robolectric.setupActivity(PatrolEventUntreatedActivity.class)
                .findViewById(R.id.list);
        ListView processed = (ListView) Robolectric.setupActivity(PatrolEventProcessedActivity.class)
                .findViewById(R.id.list);
        // With no network and no server, only the main looper is run, and the lists still show the
        // rows seen online.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SJ3101"), numbers(untreated));
        assertEquals(List.of("SJ3104"), numbers(processed));
    }

    @Test
    public void processedRowOpensTheDetailWithItsPictureAndTheMap() {
        // Runs the sync on the test thread before the processed row is opened.
        new SyncDataThread(app, null).run();
        Intent open = click(openList(PatrolEventProcessedActivity.class, 1), 0);
        assertEquals(PatrolEventDetailActivity.class.getName(), open.getComponent().getClassName());

        PatrolEventDetailActivity detail = Robolectric.buildActivity(PatrolEventDetailActivity.class, open)
                .setup().get();
        final NineGridView pictures = (NineGridView) detail.findViewById(R.id.camera_grid);
        // The detail shows the event's single picture, its status text and its disposal result.
        waitFor(() -> pictures.getChildCount() == 1);
        assertEquals("已处置", ((TextView) detail.findViewById(R.id.incident_Status)).getText().toString());
        assertEquals("已拆除捕兽夹两个", ((TextView) detail.findViewById(R.id.disposal_result)).getText().toString());

        // The map button passes the event's longitude to LocationMapActivity.
        detail.findViewById(R.id.loaction_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("88.1312", map.getStringExtra("longitude"));
    }

    /** Stops a scroll at the end of the list, as the user does to load more. */
    private static void loadMore(ListView list) {
        ((PullRefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void eachListReloadsPageOneOnReturnAndAsksAgainForAFailedPage() throws Exception {
        final List<String> pages = new ArrayList<String>();
        // Records the pageIndex of every request the Volley queue finishes, including failed ones,
        // which is how failed and repeated pages are counted.
        RequestQueue.RequestFinishedListener<Object> asked =
                r -> pages.add(Uri.parse(r.getUrl()).getQueryParameter("pageIndex"));
        RequestManager.init(app);
        RequestManager.getRequestQueue().addRequestFinishedListener(asked);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Class<? extends Activity> screen : List.of(PatrolEventUntreatedActivity.class,
                PatrolEventPendingActivity.class, PatrolEventProcessedActivity.class)) {
            pages.clear();
            ActivityController<? extends Activity> screenCtl = Robolectric.buildActivity(screen).setup();
            ListView list = (ListView) screenCtl.get().findViewById(R.id.list);
            // Page 1 is asked for when the screen opens; loadMore then asks for page 2.
            waitFor(() -> pages.size() == 1);
            int rows = list.getAdapter().getCount();
            loadMore(list);
            waitFor(() -> pages.size() == 2);
            // back from the screen a row opens: page 1 again, not the current page appended twice
            screenCtl.pause().stop().restart().resume();
            waitFor(() -> pages.size() == 3);
            // a load-more that fails keeps the rows, and the next one asks for that page again
            int port = server.getPort();
            server.stop();
            loadMore(list);
            waitFor(() -> pages.size() == 4);
            // The failed page leaves the row count as it was before the load-more.
            assertEquals(screen.getSimpleName(), rows, list.getAdapter().getCount());
            server = StubServer.start(port);
            loadMore(list);
            waitFor(() -> pages.size() == 5);
            // and so does one made offline
            NetworkInfo online = cm.getActiveNetworkInfo();
            // A load-more made offline sends no request, so pages stays at 5 until the network
            // returns.
            shadowOf(cm).setActiveNetworkInfo(null);
            loadMore(list);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(cm).setActiveNetworkInfo(online);
            loadMore(list);
            waitFor(() -> pages.size() == 6);
            // Trace: 1 on open, 2 on load-more, 1 on return, 2 failed, 2 retried, and 3 after the
            // offline try that did not advance the page.
            assertEquals(screen.getSimpleName(), List.of("1", "2", "1", "2", "2", "3"), pages);
            // The screen is destroyed before the next one in the loop is built.
            screenCtl.pause().stop().destroy();
        }
        // The listener is removed because the queue comes from the static RequestManager and
        // outlives this test.
        RequestManager.getRequestQueue().removeRequestFinishedListener(asked);
    }

    @Test
    public void anEventTheServerNoLongerHasEndsInAnErrorNotACrash() {
        PatrolEventResult gone = new PatrolEventResult();
        // 3999 is an event the server does not have.
        gone.ID = "3999";
        gone.EventId = "SJ3999";
        gone.EventStatus = "2";
        Intent open = new Intent(app, PatrolEventDetailActivity.class).putExtra("data", new Gson().toJson(gone));
        Robolectric.buildActivity(PatrolEventDetailActivity.class, open).setup();
        // The detail screen reports exp_getdata as a toast, and the report screen closes its
        // dialog instead of crashing.
        waitFor(() -> app.getString(R.string.exp_getdata).equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(DisposalEventReport.class, open.setClass(app, DisposalEventReport.class)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
