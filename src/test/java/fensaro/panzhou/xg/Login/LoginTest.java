/*
 * Covers login, offline login and the settings screen against the test server. login fills the two
 * fields and clicks the button, answer waits for the resulting alert, and count queries the app
 * database. A successful login is recognized by the screen finishing and is then checked through
 * Property's static fields, database rows, scheduled alarms and the next started activity. Failure
 * cases compare alert text with the app's string resources.
 */
package fensaro.panzhou.xg.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.MainActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventUntreatedActivity;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.util.CommonFunc;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    private LoginActivity login(String name, String pwd) {
        // setupActivity brings the screen to resumed before its fields are filled.
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(pwd);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    /** Waits for the answer dialog (not the progress one) and returns its message. */
    private static String answer() {
        // ProgressDialog is an AlertDialog, so the wait skips it and returns the answer alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The query must return one row whose first column is an integer, as count(*) does; cursor and
     * helper are closed on each call.
     */
    private int count(String sql, String arg) {
        DBHelper db = new DBHelper(app);
        Cursor c = db.getReadableDatabase().rawQuery(sql, new String[] {arg});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void loginWithTheSeededUserSyncsAndOpensTheHomeScreen() throws Exception {
        // on a device java.io.tmpdir is the app's cache dir
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // UserId is cleared so the later "1001" check proves this login set it.
        Property.UserId = "";
        DBHelper db = new DBHelper(app);
        // OffLineData is emptied so exactly one row for user 1001 exists after login.
        db.getWritableDatabase().execSQL("delete from OffLineData");
        db.close();
        LoginActivity screen = login("patrol01", "123456");
        waitFor(screen::isFinishing);
        // The temp dir is restored as soon as the login finishes, before any assertion can fail.
        System.setProperty("java.io.tmpdir", tmp);
        assertTrue(new String(Files.readAllBytes(new File(app.getCacheDir(), "xglog.txt").toPath()), "UTF-8")
                .contains("login sync end: true"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may contain the LoginPwd JSON key.
            assertFalse(item.msg, item.msg.contains("\"LoginPwd\""));
        }
        assertEquals("1001", Property.UserId);
        assertEquals(2001, Property.StaffId);
        assertEquals(server.baseUrl() + "files/", Property.ResourceAddr);
        assertEquals(1, count("select count(*) from OffLineData where Id = ?", "1001"));
        assertEquals(1, count("select count(*) from LoginInfo where userName = ? and watchTrackInterval = '60'", "patrol01"));
        assertEquals(5, count("select count(*) from Parameters where ParamCode like ?", "EventType%"));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("patrol01", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void aWrongNameOrPasswordOrNoServerStaysAndSaysSo() {
        Property.UserId = "";
        // A wrong password, then an unknown name, then a stopped server each leave a different
        // alert; the first screen stays open and UserId stays empty.
        LoginActivity screen = login("patrol01", "654321");
        assertEquals(app.getString(R.string.login_password_err), answer());
        login("patrol09", "123456");
        assertEquals(app.getString(R.string.login_username_err), answer());
        server.stop();
        login("patrol01", "123456");
        assertEquals(app.getString(R.string.exp_connect), answer());
        assertFalse(screen.isFinishing());
        assertEquals("", Property.UserId);
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity screen = login("patrol01", "");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(refused instanceof ProgressDialog);
        assertEquals(app.getString(R.string.login_empty), screen.errMsg);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineASavedUserLogsInFromTheLocalRow() {
        Property.UserId = "";
        // The online login stores the user locally; Property.Reset clears the session, and with no
        // network and no server the next logins must use the stored row.
        waitFor(login("patrol01", "123456")::isFinishing);
        Property.Reset(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();

        login("patrol01", "000000");
        // A wrong password against the stored row fails; the right one below finishes at once,
        // restoring the interval 60 and the resource address.
        assertEquals(app.getString(R.string.login_offline_fail), answer());
        LoginActivity screen = login("patrol01", "123456");
        assertTrue(screen.isFinishing());
        assertEquals("1001", Property.UserId);
        assertEquals(60, Property.WatchTrackInterval);
        assertEquals(server.baseUrl() + "files/", Property.ResourceAddr);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeTheServerTheAppCalls() {
        // An empty server setting makes the settings field show Constant_URL.Base_Url.
        CommonFunc.SetServer("", app);
        LoginActivity start = Robolectric.setupActivity(LoginActivity.class);
        start.findViewById(R.id.btnSetting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        EditText field = (EditText) settings.findViewById(R.id.txServer);
        assertEquals(Constant_URL.Base_Url, field.getText().toString());
        String base = server.baseUrl();
        // The base is saved without its trailing slash; the final check shows GetServer returns it
        // with the slash.
        field.setText(base.substring(0, base.length() - 1));
        EditText scanTime = (EditText) settings.findViewById(R.id.et_ibeacon_scan_time);
        // An empty scan time is refused with config_ibeacon_err and the settings screen stays
        // open.
        scanTime.setText("");
        settings.findViewById(R.id.btnSaveConfig).performClick();
        assertEquals(app.getString(R.string.config_ibeacon_err),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isFinishing());
        scanTime.setText("5000");
        settings.findViewById(R.id.btnSaveConfig).performClick();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.config_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);

        final ListView events = (ListView) Robolectric.setupActivity(PatrolEventUntreatedActivity.class)
                .findViewById(R.id.list);
        // The event list loads its one event from the newly saved server.
        waitFor(() -> events.getAdapter().getCount() == 1);
        assertEquals(base, CommonFunc.GetServer(app));
    }
}
