/*
 * Runs the login data sync against the stub server and checks what it leaves in the app's database
 * and in Property. sync() starts a SyncDataThread, waits for it, and returns the status its
 * callback reported. count() reads one integer from a SQL count query. The down-server test
 * depends on data from a successful sync surviving a failed one. The last test clears a static
 * helper before inserting a single task.
 */
package fensaro.panzhou.xg.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class SyncDataThreadTest extends ServerTestBase {

    /**
     * Stays null until SyncEnd runs. sync() unboxes it, so if the thread does not report within
     * the wait, the test fails with a NullPointerException.
     */
    private Boolean ended;

    private boolean sync() throws InterruptedException {
        // Cleared first because the down-server test calls sync() twice and must not read the
        // earlier true.
        ended = null;
        SyncDataThread thread = new SyncDataThread(app, new ISyncData() {
            @Override
            public void SyncEnd(boolean status) {
                ended = status;
            }
        });
        thread.start();
        // Waits at most 20 s. The callback writes the field on the worker thread, so the field is
        // read only after the join.
        thread.join(20000);
        return ended;
    }

    private int count(String sql) {
        DBHelper db = new DBHelper(app);
        Cursor c = db.getReadableDatabase().rawQuery(sql, null);
        // A count(*) query always yields exactly one row, so the result of moveToFirst is not
        // checked.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void loginSyncFillsTheBasicDataFromTheServer() throws Exception {
        assertTrue(sync());
        assertEquals(5, count("select count(*) from Parameters where ParamCode like 'EventType%'"));
        assertEquals(4, count("select count(*) from Parameters where ParamCode like 'EventLevel%'"));
        assertEquals(server.baseUrl() + "files/", Property.ResourceAddr);
        assertEquals(5, Property.BaiduScanSpan);
        assertEquals(60, Property.WatchTrackInterval);
        assertEquals(1, count("select count(*) from Emergencytask where TaskId = '4103'"));
    }

    @Test
    public void syncWithTheServerDownEndsInFailureAndKeepsTheStoredData() throws Exception {
        assertTrue(sync());
        server.stop();
        assertFalse(sync());
        // Only task 4103 from the first sync remains; the failed sync neither adds nor removes
        // tasks.
        assertEquals(1, count("select count(*) from Emergencytask"));
        assertEquals(9, count("select count(*) from Parameters")); // event types and levels stay
    }

    @Test
    public void aSingleTaskIsStoredBeforeAnyListInsert() throws Exception {
        // Setting the static dbHelper field to null (the target is null because the field is
        // static) makes Insert start with no helper created.
        Field helper = ExecutedTaskResult.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null); // as in a fresh process
        ExecutedTaskResult task = new ExecutedTaskResult();
        task.TaskId = "4199";
        ExecutedTaskResult.Insert(app, task);
        assertEquals(1, count("select count(*) from Emergencytask where TaskId = '4199'"));
    }
}
