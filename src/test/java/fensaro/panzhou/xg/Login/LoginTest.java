package fensaro.panzhou.xg.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventUntreatedActivity;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.ServerTestBase;
import fensaro.panzhou.xg.util.CommonFunc;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    @Test
    public void settingsChangeTheServerTheAppCalls() {
        CommonFunc.SetServer("", app);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        EditText field = (EditText) settings.findViewById(R.id.txServer);
        assertEquals(Constant_URL.Base_Url, field.getText().toString());
        String base = server.baseUrl();
        field.setText(base.substring(0, base.length() - 1));
        settings.findViewById(R.id.btnSaveConfig).performClick();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.config_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);

        final ListView events = (ListView) Robolectric.setupActivity(PatrolEventUntreatedActivity.class)
                .findViewById(R.id.list);
        waitFor(() -> events.getAdapter().getCount() == 1);
        assertEquals(base, CommonFunc.GetServer(app));
    }
}
