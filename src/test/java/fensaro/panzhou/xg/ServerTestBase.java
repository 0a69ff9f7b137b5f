/*
 * Base for the server tests: before each test it takes the Robolectric application, starts a
 * StubServer on port 0, points the app at it, sets the logged-in user and adds that user's
 * OffLineData row; after the test it stops the server. waitFor is the polling wait the tests use
 * after each action.
 */
package fensaro.panzhou.xg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.util.CommonFunc;
import stubserver.StubServer;

/** Starts the stand-in server, points the app at it and logs in user 1001 as login does. */
public abstract class ServerTestBase {
    protected static final String USER = "1001";
    protected Application app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        CommonFunc.SetServer(server.baseUrl(), app);
        Property.UserId = USER;
        DBHelper db = new DBHelper(app);
        // The OffLineData row for the user is what login would have written.
        db.getWritableDatabase().execSQL("insert into OffLineData(Id) values (?)", new Object[] {USER});
        db.close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while worker threads and Volley answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms, idling the main looper each time, and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
