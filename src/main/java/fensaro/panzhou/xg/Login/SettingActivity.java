/*
 * Configuration screen for the server address and three iBeacon limits. onCreate fills the fields
 * from the saved server, or from Constant_URL.Base_Url when none is saved, and from the static
 * Constants1 values. The save button stores the server, parses the three limits into Constants1
 * and shows a dialog whose OK button closes the screen. Here the limits are written only to
 * Constants1's static fields.
 */
package fensaro.panzhou.xg.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.Constants1;

/**
 * 配置
 * 
 * 
 */
public class SettingActivity extends ActivityEx {
	private EditText edtServer;
	private EditText et_ibeacon_scan_time;
	private EditText et_ibeacon_time_same;
	private EditText et_ibeacon_distence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration);
		edtServer = (EditText) findViewById(R.id.txServer);
		et_ibeacon_scan_time = (EditText) findViewById(R.id.et_ibeacon_scan_time);
		et_ibeacon_time_same = (EditText) findViewById(R.id.et_ibeacon_time_same);
		et_ibeacon_distence = (EditText) findViewById(R.id.et_ibeacon_distence);

		// Appending an empty string turns each number into its text.
		et_ibeacon_scan_time.setText(Constants1.IBEACON_SCAN_TIME + "");
		et_ibeacon_time_same.setText(Constants1.IBEACON_TIME_SAME_LIM + "");
		et_ibeacon_distence.setText(Constants1.IBEACON_DISTENCE_LIM + "");

		String url = CommonFunc.GetServer(SettingActivity.this);
		if (TextUtils.isEmpty(url)) {
			url = Constant_URL.Base_Url;
		}
		edtServer.setText(url);
		Button btnSaveConfig = (Button) findViewById(R.id.btnSaveConfig);
		btnSaveConfig.setOnClickListener(saveConfig());
	}

	private View.OnClickListener saveConfig() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String server = edtServer.getText().toString().trim();
				// The server is saved before the limits are checked, so a rejected number still
				// keeps the new address.
				CommonFunc.SetServer(server, SettingActivity.this);

				String scanTime = et_ibeacon_scan_time.getText().toString()
						.trim();
				
				
				String sameTime = et_ibeacon_time_same.getText().toString()
						.trim();
				String distence = et_ibeacon_distence.getText().toString()
						.trim();
				

				// An empty or non-numeric field is refused with a message; the screen stays open.
				long scanTimeValue;
				long sameTimeValue;
				double distenceValue;
				try {
					// Example: scan time 3000, same-time 5000 and distance 1.5 all parse, but 1.5
					// typed as the scan time throws and rejects the save.
					scanTimeValue = Long.parseLong(scanTime);
					sameTimeValue = Long.parseLong(sameTime);
					distenceValue = Double.parseDouble(distence);
				} catch (NumberFormatException e) {
					showErrMsg(getString(R.string.config_ibeacon_err));
					return;
				}
				

				// These assignments run only after all three values parse, so a rejected save
				// changes none of them.
				Constants1.IBEACON_SCAN_TIME = scanTimeValue;
				Constants1.IBEACON_TIME_SAME_LIM = sameTimeValue;
				Constants1.IBEACON_DISTENCE_LIM = distenceValue;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingActivity.this);
				builder.setIcon(R.drawable.information);
				builder.setTitle(R.string.Prompt);
				builder.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the dialog's OK button closes the screen.
								SettingActivity.this.finish();
							}
						});
				builder.setMessage(R.string.config_success);
				builder.create().show();
			}
		};
	}
}
