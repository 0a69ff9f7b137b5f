/*
 * Exercises the ecology-resource screens against the test server: the species list opened at a
 * position, the detail screen a row leads to, and the picture browser the detail's grid leads to.
 * Each test builds an activity with Robolectric, waits for its network fetch to end through
 * waitForReply, then checks adapter contents, started intents and toasts. waitForReply watches the
 * most recent dialog, so it must be called after building the activity whose fetch it waits on.
 * Failures are driven by clearing the shadow connectivity manager's active network and by stopping
 * the server.
 */
package fensaro.panzhou.xg.EcologyResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class EcologyResourcesTest extends ServerTestBase {

    @Test
    public void speciesNearThePositionAreListedAndAFarPositionShowsNone() {
        // Position 88.14, 43.91 lies near two of the server's species, which the count check below
        // expects.
        ListView near = (ListView) openList(88.14, 43.91).findViewById(R.id.list);
        waitForReply();
        assertEquals(2, near.getAdapter().getCount()); // tiger and deer; the merganser is 20 km off
        View row = near.getAdapter().getView(0, null, near);
        assertEquals("东北虎", text(row, R.id.fname));
        assertEquals("哺乳动物", text(row, R.id.ftype));
        assertEquals("哺乳纲", text(row, R.id.fclasses));
        assertEquals("食肉目", text(row, R.id.forder));
        assertEquals("猫科", text(row, R.id.ffamily));
        ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
        // The thumbnail arrives asynchronously; waiting for any drawable and then comparing it
        // with the placeholder bitmap proves the fetched picture replaced the placeholder, since a
        // placeholder alone would fail the sameAs check.
        waitFor(() -> thumb.getDrawable() != null);
        Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon_thumbnail);
        assertFalse(((BitmapDrawable) thumb.getDrawable()).getBitmap().sameAs(placeholder));

        // A second list in the same test; waitForReply now picks up this list's dialog because it
        // is the newest one.
        ListView far = (ListView) openList(88.60, 43.60).findViewById(R.id.list);
        waitForReply();
        assertEquals(0, far.getAdapter().getCount());
        // No toast at all during the test, so an empty result near 88.60, 43.60 is a normal
        // outcome and not reported as an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensTheDetailWithTheSpeciesFieldsAndPictures() {
        AnimalsActivity screen = openList(88.14, 43.91);
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitForReply();
        // The click goes to the row's item_view child; getNextStartedActivity only captures the
        // intent, so the detail is built from that intent below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_view).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EcologyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7101", next.getStringExtra("fid"));
        assertEquals("TS001001002", next.getStringExtra("ftag"));

        EcologyDetailActivity detail = Robolectric.buildActivity(EcologyDetailActivity.class, next).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.image_grid);
        // The grid adapter exists only after the detail fetch, so the wait checks both that it is
        // non-null and that species 7101 has two pictures.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("东北虎", text(detail.getWindow().getDecorView(), R.id.title));
        String[] shown = new String[9];
        // shown[i] pairs with ids[i] in this fixed order, and the expected list below follows the
        // same order; adding a field means extending both.
        int[] ids = {R.id.chinese_name, R.id.aliases, R.id.latin_names, R.id.type, R.id.gang, R.id.item,
                R.id.branch, R.id.genus, R.id.protection_level};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(detail.getWindow().getDecorView(), ids[i]);
        }
        assertEquals(Arrays.asList("东北虎", "西伯利亚虎", "Panthera tigris altaica", "哺乳动物", "哺乳纲", "食肉目",
                "猫科", "豹属", "国家一级"), Arrays.asList(shown));
        // Picture URLs are built from the server's base URL, so item 1 is the second species
        // picture under files/species.
        assertEquals(server.baseUrl() + "files/species/tiger_2.png", grid.getAdapter().getItem(1));
    }

    @Test
    public void pictureTapOpensTheBrowserThatShowsThemOneAtATime() {
        Intent intent = new Intent(app, EcologyDetailActivity.class).putExtra("fid", "7101")
                .putExtra("ftag", "TS001001002").putExtra("fname", "东北虎");
        EcologyDetailActivity detail = Robolectric.buildActivity(EcologyDetailActivity.class, intent).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.image_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Tapping position 1 still hands over the whole list in order, and the title check below
        // shows the browser opens on the first picture.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(server.baseUrl() + "files/species/tiger_1.png",
                server.baseUrl() + "files/species/tiger_2.png"), next.getStringArrayListExtra("picList"));

        ImageViewBrowser browser = Robolectric.buildActivity(ImageViewBrowser.class, next).setup().get();
        ImageView image = (ImageView) browser.findViewById(R.id.image);
        assertEquals("1/2", text(browser.getWindow().getDecorView(), R.id.title));
        waitFor(() -> image.getDrawable() != null);
        // A tap on the image moves to the next picture: the title becomes 2/2 and the loader
        // starts on tiger_2; startsWith is used because the loader reports a cache key that begins
        // with the URI.
        image.performClick();
        assertEquals("2/2", text(browser.getWindow().getDecorView(), R.id.title));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(
                server.baseUrl() + "files/species/tiger_2.png"));
        // The test ends only after the second load has finished and the loader holds no pending
        // URI for the view.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
    }

    @Test
    public void failedFetchesSaySoAndAStoppedServerEmptiesTheList() {
        ListView list = (ListView) openList(88.14, 43.91).findViewById(R.id.list);
        waitForReply();
        assertEquals(2, list.getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline pull.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the pull shows the no-network toast and leaves the two rows in
        // place.
        pull(list);
        waitForReply();
        assertEquals("当前没有网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but the server stopped, the fetch itself fails: the toast reports
        // a data error and the list is emptied to zero rows.
        server.stop();
        pull(list);
        waitForReply();
        assertEquals("获取数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void unknownSpeciesShowsTheServerError() {
        // Species 7999 is unknown to the server, and the server's error text, including the id, is
        // shown as the toast.
        Intent intent = new Intent(app, EcologyDetailActivity.class).putExtra("fid", "7999")
                .putExtra("ftag", "TS001001002").putExtra("fname", "?");
        Robolectric.buildActivity(EcologyDetailActivity.class, intent).setup();
        waitForReply();
        assertEquals("没有编号为 7999 的资源", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the list as the home tile does, with the position as double extras. */
    private AnimalsActivity openList(double longitude, double latitude) {
        Intent intent = new Intent(app, AnimalsActivity.class).putExtra("longitue", longitude)
                .putExtra("latitude", latitude);
        return Robolectric.buildActivity(AnimalsActivity.class, intent).setup().get();
    }

    /** Waits until the latest fetch ends, which closes its progress dialog. */
    private static void waitForReply() {
        // The latest dialog is global to the test; asserting it non-null fails fast when no fetch
        // opened a dialog instead of waiting on nothing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        waitFor(() -> !progress.isShowing());
    }

    /** Drags the list down from its top, as a user pulls to refresh. */
    private static void pull(ListView list) {
        // A drag from y 10 near the top down to y 600 over 100 ms, with a move at y 300 in
        // between.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    private static String text(View root, int id) {
        // The id must resolve to a TextView under root; a missing id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
