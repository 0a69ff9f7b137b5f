/*
 * Login screen that checks credentials against the server when a network is available, and
 * otherwise against LoginInfo rows in the local database. An online success fills the global
 * Property fields, stores the credentials for later offline logins, and runs a data sync thread;
 * MainActivity opens only when that sync ends. An offline success restores the same fields from
 * the stored row and opens MainActivity at once. Both paths schedule the AlarmReceiver and
 * StatusReceiver alarms and finish this screen, and each failure is shown through errMsg and
 * showErrMsg.
 */
package fensaro.panzhou.xg.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.AlarmReceiver;
import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.MainActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.StatusReceiver;
import fensaro.panzhou.xg.model.GsonRequest;
import fensaro.panzhou.xg.model.LoginMode;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录：有网络时到服务器验证并同步基础数据，无网络时用本地保存的登录信息验证
 */
public class LoginActivity extends ActivityEx {
	private EditText edtUserName;
	private EditText edtPassword;
	/**
	 * Kept as a field so the response listener can read the raw JSON through getJsonStr when the
	 * parsed user has no id.
	 */
	private GsonRequest<LoginMode> mLoginRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SettingActivity.class));
			}
		});
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String name = edtUserName.getText().toString().trim();
		// The name is trimmed but the password is used exactly as typed, so leading and trailing
		// spaces count in the password.
		String pwd = edtPassword.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			errMsg = getString(R.string.login_empty);
			showErrMsg(errMsg);
			return;
		}
		// Only network presence is checked here. A device with a network but an unreachable server
		// takes the online path and fails there; it does not fall back to offline login.
		if (NetConnectCheck.isConnect(this)) {
			onlineLogin(name, pwd);
		} else {
			offlineLogin(name, pwd);
		}
	}

	private void onlineLogin(final String name, final String pwd) {
		showProgressDialog(R.string.logging_in);
		String url;
		try {
			// Both values are URL-encoded. UTF-8 is always supported by the JVM, so the catch only
			// turns the checked exception into an unchecked one.
			url = CommonFunc.GetServer(this) + Constant_URL.LOGIN + "loginName="
					+ URLEncoder.encode(name, "UTF-8") + "&loginPwd=" + URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		mLoginRequest = new GsonRequest<LoginMode>(Request.Method.GET, url, LoginMode.class,
				new Response.Listener<LoginMode>() {
					@Override
					public void onResponse(LoginMode user) {
						// A non-empty userId marks success. Otherwise the reply's "code" field
						// selects the message, and any code other than the two known ones shows
						// the generic interface error.
						if (!TextUtils.isEmpty(user.getUserId())) {
							loginSucceed(user, name, pwd);
							return;
						}
						closeProgressDialog();
						int code = JsonUtil.GetJsonInt(mLoginRequest.getJsonStr(), "code");
						if (code == Constant_URL.EXP_LOGIN_USERNAME_ER) {
							errMsg = getString(R.string.login_username_err);
						} else if (code == Constant_URL.EXP_LOGIN_PASSWORD_ER) {
							errMsg = getString(R.string.login_password_err);
						} else {
							errMsg = getString(R.string.exp_interface);
						}
						showErrMsg(errMsg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley network and HTTP failures, timeouts included, land here and show
						// the connection error.
						closeProgressDialog();
						errMsg = getString(R.string.exp_connect);
						showErrMsg(errMsg);
					}
				});
		RequestManager.getRequestQueue().add(mLoginRequest);
	}

	private void loginSucceed(LoginMode user, String name, String pwd) {
		Property.UserId = user.getUserId();
		// A missing staff id is stored as 0. A non-numeric one makes Long.parseLong throw
		// NumberFormatException inside this callback.
		Property.StaffId = TextUtils.isEmpty(user.getStaffId()) ? 0 : Long.parseLong(user.getStaffId());
		Property.UserName = name;
		Property.AllowStartTime = user.getAllowStartTime();
		// Credentials are saved before the sync starts, so a later offline login works even if the
		// sync does not succeed.
		saveLoginInfo(name, pwd);
		BasicDataVersion.GetVersions(this);
		// SyncEnd is called on the sync thread, which is why the navigation is posted with
		// runOnUiThread. The progress dialog stays up until then, and MainActivity opens whatever
		// the status is.
		new SyncDataThread(this, new ISyncData() {
			@Override
			public void SyncEnd(final boolean status) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i("login sync end: " + status);
						closeProgressDialog();
						AlarmReceiver.createAlarm(LoginActivity.this);
						StatusReceiver.createAlarm(LoginActivity.this);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * 保存登录信息(同一用户只留一条)，并为用户建好离线数据行
	 */
	private void saveLoginInfo(String name, String pwd) {
		DBHelper dbHelper = new DBHelper(this);
		Cursor cursor = null;
		try {
			// Deleting any earlier row for this userId first keeps one LoginInfo row per user.
			// displayName is filled with the login name.
			dbHelper.getWritableDatabase().execSQL("delete from LoginInfo where userId = ?;",
					new Object[] {Property.UserId});
			dbHelper.getWritableDatabase().execSQL(
					"insert into LoginInfo(userId,userName,password,displayName,allowStartTime) values (?,?,?,?,?);",
					new Object[] {Property.UserId, name, pwd, name, Property.AllowStartTime});
			// An OffLineData row keyed by the user id is inserted only when none exists, so
			// repeated logins do not add duplicates.
			cursor = dbHelper.getReadableDatabase().rawQuery("select Id from OffLineData where Id = ?",
					new String[] {Property.UserId});
			if (cursor.getCount() == 0) {
				dbHelper.getWritableDatabase().execSQL("insert into OffLineData(Id) values (?);",
						new Object[] {Property.UserId});
			}
		} catch (Exception e) {
			// Database errors are only printed; loginSucceed continues to the sync either way.
			e.printStackTrace();
		} finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
	}

	private void offlineLogin(String name, String pwd) {
		boolean found = false;
		DBHelper dbHelper = new DBHelper(this);
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().rawQuery(
					"select * from LoginInfo where userName = ? and password = ?", new String[] {name, pwd});
			// Only the first row that matches both the exact name and the password is used.
			if (cursor.moveToFirst()) {
				Property.UserId = cursor.getString(cursor.getColumnIndex("userId"));
				Property.UserName = name;
				Property.AllowStartTime = cursor.getString(cursor.getColumnIndex("allowStartTime"));
				// saveLoginInfo does not write watchTrackInterval, so this reads whatever value
				// that column holds.
				Property.WatchTrackInterval = cursor.getInt(cursor.getColumnIndex("watchTrackInterval"));
				found = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		// This is also reached when the query throws, because found stays false.
		if (!found) {
			errMsg = getString(R.string.login_offline_fail);
			showErrMsg(errMsg);
			return;
		}
		SharedPreferences sp = getSharedPreferences("USER_CONFIG", Context.MODE_PRIVATE);
		// No server reply is available offline, so ResourceAddr comes from the USER_CONFIG
		// preferences, or is empty if it was never stored there.
		Property.ResourceAddr = sp.getString("RESOURCEADDR", "");
		// 离线时没有同步得到定位间隔，按同步的默认值 5 秒
		if (Property.BaiduScanSpan <= 0) {
			Property.BaiduScanSpan = 5;
		}
		AlarmReceiver.createAlarm(this);
		StatusReceiver.createAlarm(this);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
