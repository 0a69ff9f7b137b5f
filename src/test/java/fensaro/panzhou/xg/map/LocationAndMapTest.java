/*
 * Robolectric tests of location capture and the two map screens, run against the test server and
 * app context inherited from ServerTestBase. A simulated GPS fix goes through the shadowed
 * LocationManager, and the track-point screen is driven by clicks. The outcome is then read from
 * the latest alert dialog, from the payloads the server recorded and from the points saved on the
 * device. The map tests lay the MapView out at a fixed size and check positions through its
 * projection, where the middle of the view is the map centre. The last test follows one fix
 * through the Location helper to its listener.
 */
package fensaro.panzhou.xg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Overlay;
import com.torrerio.android.maps.Point2D;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fensaro.panzhou.xg.Data.WatchTrackPoint;
import fensaro.panzhou.xg.Patrol.PatrolTask;
import fensaro.panzhou.xg.Patrol.PatrolTaskProcessingActivity;
import fensaro.panzhou.xg.Patrol.util.Location;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.AddWatchTracksPoint;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.util.DialogRedUtil;

@RunWith(RobolectricTestRunner.class)
public class LocationAndMapTest extends ServerTestBase {

    /**
     * The fix is stamped with the current time, so it counts as newer than any earlier fix.
     * simulateLocation makes it the last known GPS location and also passes it to listeners
     * already registered.
     */
    private void setFix(double longitude, double latitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * After the report button, the confirmation dialog's positive button starts the upload.
     * ProgressDialog is itself an AlertDialog, so the wait skips it. It ends only once a result
     * dialog has replaced any progress dialog.
     */
    private void report(AddWatchTracksPoint screen) {
        screen.findViewById(R.id.btn_report).performClick();
        DialogRedUtil.create().getmDialog().findViewById(R.id.tv_dialog_positive).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void trackPointFromAFixReachesTheServer() {
        AddWatchTracksPoint screen = Robolectric.setupActivity(AddWatchTracksPoint.class);
        setFix(88.1412, 43.9134);
        screen.findViewById(R.id.btn_get).performClick();
        final EditText longitude = (EditText) screen.findViewById(R.id.longitude);
        // The fix reaches the screen through posted callbacks, so the test waits for the longitude
        // field to fill before reading the latitude.
        waitFor(() -> longitude.length() > 0);
        assertEquals("43.9134", ((EditText) screen.findViewById(R.id.latitude)).getText().toString());
        ((EditText) screen.findViewById(R.id.name)).setText("天池北坡");

        report(screen);
        assertEquals(app.getString(R.string.watchtrack_upload_success), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Exactly one payload must arrive under "points", carrying the longitude as given and the
        // typed name.
        List<JsonObject> points = server.received("points");
        assertEquals(1, points.size());
        assertEquals("88.1412", points.get(0).get("PositionX").getAsString());
        assertEquals("天池北坡", points.get(0).get("PointName").getAsString());
        // A point that reached the server leaves nothing in local storage.
        assertEquals(0, WatchTrackPoint.LocalLoad(app).size());
    }

    @Test
    public void refusedTrackPointIsKeptForTheOfflineUpload() {
        // No fix is simulated and btn_get is never pressed, so the point is reported without
        // coordinates.
        AddWatchTracksPoint screen = Robolectric.setupActivity(AddWatchTracksPoint.class);
        ((EditText) screen.findViewById(R.id.name)).setText("无坐标");
        report(screen);
        // This report must end with the exp_livecase message, and nothing may reach the server.
        // The point is kept locally with its name and the test user's id.
        assertEquals(app.getString(R.string.exp_livecase), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(server.received("points").isEmpty());
        ArrayList<WatchTrackPoint> saved = WatchTrackPoint.LocalLoad(app);
        assertEquals(1, saved.size());
        assertEquals("无坐标", saved.get(0).name);
        assertEquals(USER, saved.get(0).userId);
    }

    private static void tap(MapView map, Point at) {
        long now = SystemClock.uptimeMillis();
        // The down and up share one timestamp, a zero-length tap. The point is 2 px above the pin.
        // A marker sits with its bottom edge on its point, and Rect.contains excludes the bottom
        // edge, so a tap exactly on the point would miss it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
    }

    @Test
    public void eventMapShowsThePinAtTheEventAndATapOnItRecentres() {
        Intent intent = new Intent().putExtra("longitude", "88.11").putExtra("latitude", "43.87");
        LocationMapActivity screen = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.mapview);
        // The fixed 400 x 600 layout puts the view centre at (200, 300). The event projecting
        // there shows the screen centred the map on the intent's point.
        map.layout(0, 0, 400, 600);
        Point2D event = new Point2D(88.11, 43.87);
        assertEquals(new Point(200, 300), map.getProjection().toPixels(event, null));

        // The new centre lies west of and north of the event. The pin must therefore move right of
        // the centre in x and below it in y, since y grows downwards.
        map.getController().setCenter(new Point2D(87.06, 44.89));
        Point pin = map.getProjection().toPixels(event, new Point());
        assertTrue(pin.x > 200 && pin.y > 300);
        tap(map, pin);
        // The tap on the pin must bring the event back to the view centre.
        assertEquals(new Point(200, 300), map.getProjection().toPixels(event, null));
    }

    @Test
    public void taskMapShowsEachProcessingTaskOfTheServerOnScreen() {
        Robolectric.setupActivity(PatrolTaskProcessingActivity.class); // caches the server's tasks
        // The map screen reads the cached processing tasks, so it may only start once the cache is
        // filled.
        waitFor(() -> PatrolTask.getPatrolTaskProcess(app) != null);
        Intent intent = new Intent().putExtra("taskStatus", "Processing");
        PatrolTaskViewMapActivity screen = Robolectric.buildActivity(PatrolTaskViewMapActivity.class, intent)
                .setup().get();
        // Running the main looper's queued work lets the screen finish adding its overlays before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = (MapView) screen.findViewById(R.id.mapview);
        map.layout(0, 0, 480, 800);
        List<String> labels = new ArrayList<String>();
        for (Overlay overlay : map.getOverlays()) {
            // Only task overlays count. Any other overlay on the map is skipped.
            if (overlay instanceof PatrolTaskViewMapActivity.CustomOverlay) {
                PatrolTask.EventResult task = ((PatrolTaskViewMapActivity.CustomOverlay) overlay).mItem;
                Point at = map.getProjection().toPixels(new Point2D(Double.valueOf(task.PositionX),
                        Double.valueOf(task.PositionY)), null);
                // PositionX is taken as the longitude and PositionY as the latitude. Each task
                // must fall within the 480 x 800 view.
                assertTrue(task.PointName + " at " + at, at.x >= 0 && at.x < 480 && at.y >= 0 && at.y < 800);
                labels.add(task.PointName);
            }
        }
        assertEquals(2, labels.size());
        assertTrue(labels.contains("天池北坡观景台") && labels.contains("长白瀑布步道"));
    }

    @Test
    public void oneShotFixIsConvertedFromGcj02ToWgs84() {
        final List<double[]> got = new ArrayList<double[]>();
        Location location = new Location(app);
        location.setDataFeedbackListener((j, w) -> got.add(new double[] {j, w}));
        setFix(116.40387, 39.91523); // GCJ-02, central Beijing
        location.startLocate();
        shadowOf(Looper.getMainLooper()).idle();
        // Three more seconds give a repeating delivery time to fire, so a count of one proves the
        // fix is handed over once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, got.size());
        // the GCJ-02 shift in Beijing: about 0.0062 degrees east and 0.0014 north
        assertEquals(116.39763, got.get(0)[0], 0.0003);
        assertEquals(39.91383, got.get(0)[1], 0.0003);
    }
}
