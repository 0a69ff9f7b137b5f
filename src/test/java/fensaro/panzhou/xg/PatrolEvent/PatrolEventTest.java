package fensaro.panzhou.xg.PatrolEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.Login.SyncDataThread;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.map.LocationMapActivity;

@RunWith(RobolectricTestRunner.class)
public class PatrolEventTest extends ServerTestBase {

    /** Opens a list screen and waits for its reply. */
    private ListView openList(Class<? extends Activity> screen, int rows) {
        final ListView list = (ListView) Robolectric.setupActivity(screen).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static List<String> numbers(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((PatrolEventResult) list.getAdapter().getItem(i)).EventId);
        }
        return out;
    }

    /** Clicks the row as the user does; returns the screen it starts. */
    private static Intent click(ListView list, int index) {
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
        assertEquals(List.of("SJ3104"), numbers(openList(PatrolEventProcessedActivity.class, 1)));
    }

    @Test
    public void offlineTheListsShowWhatTheyCachedOnline() {
        openList(PatrolEventUntreatedActivity.class, 1);
        openList(PatrolEventProcessedActivity.class, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        ListView untreated = (ListView) Robolectric.setupActivity(PatrolEventUntreatedActivity.class)
                .findViewById(R.id.list);
        ListView processed = (ListView) Robolectric.setupActivity(PatrolEventProcessedActivity.class)
                .findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SJ3101"), numbers(untreated));
        assertEquals(List.of("SJ3104"), numbers(processed));
    }

    @Test
    public void processedRowOpensTheDetailWithItsPictureAndTheMap() {
        new SyncDataThread(app, null).run();
        Intent open = click(openList(PatrolEventProcessedActivity.class, 1), 0);
        assertEquals(PatrolEventDetailActivity.class.getName(), open.getComponent().getClassName());

        PatrolEventDetailActivity detail = Robolectric.buildActivity(PatrolEventDetailActivity.class, open)
                .setup().get();
        final NineGridView pictures = (NineGridView) detail.findViewById(R.id.camera_grid);
        waitFor(() -> pictures.getChildCount() == 1);
        assertEquals("已处置", ((TextView) detail.findViewById(R.id.incident_Status)).getText().toString());
        assertEquals("已拆除捕兽夹两个", ((TextView) detail.findViewById(R.id.disposal_result)).getText().toString());

        detail.findViewById(R.id.loaction_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("128.0712", map.getStringExtra("longitude"));
    }
}
