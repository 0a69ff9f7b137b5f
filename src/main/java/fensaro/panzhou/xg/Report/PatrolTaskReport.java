package fensaro.panzhou.xg.Report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import fensaro.panzhou.xg.Data.Parameter;
import fensaro.panzhou.xg.Data.ReportEvent;
import fensaro.panzhou.xg.Data.UploadFileDao;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.map.MyLocationListener;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上报新的巡查事件：类型、等级、描述、位置、照片和录像；上报失败时保存为离线数据
 */
public class PatrolTaskReport extends AttachReportActivity implements View.OnClickListener {

	private final int MSG_REPORT_SUCCEED = 3;
	private final int MSG_REPORT_FAIL = 4;
	private final int MSG_REPORT_EMPTY = 7;

	private Spinner mType, mLevel;
	private ArrayList<Parameter> mTypes, mLevels;
	private EditText mDesc;
	private TextView mLongitudeTxt, mLatitudeTxt;
	private String mLongitude = "", mLatitude = "";
	private LocationClient mLocationClient;

	private Handler myhandle = new Handler() {

		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case MSG_REPORT_SUCCEED:
				showPostSuccess((String) msg.obj);
				break;
			case MSG_REPORT_FAIL:
				// 上报失败：保存为离线数据
				showErrMsgWithConfirm(errMsg);
				ReportEvent event = (ReportEvent) msg.obj;
				event.AppendixUrl = new Gson().toJson(mAttachList);
				ReportEvent.AddReportEvent(PatrolTaskReport.this, event);
				break;
			case MSG_REPORT_EMPTY:
				showErrMsg(errMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_task_report);
		((TextView) findViewById(R.id.title)).setText(R.string.title_report_event);
		mType = (Spinner) findViewById(R.id.event_type);
		mLevel = (Spinner) findViewById(R.id.event_level);
		mTypes = Parameter.GetParamByCode(Parameter.PARAM_CODE_TYPE, this);
		mLevels = Parameter.GetParamByCode(Parameter.PARAM_CODE_LEVEL, this);
		mType.setAdapter(valueAdapter(mTypes));
		mLevel.setAdapter(valueAdapter(mLevels));
		mDesc = (EditText) findViewById(R.id.description);
		mLongitudeTxt = (TextView) findViewById(R.id.longitude);
		mLatitudeTxt = (TextView) findViewById(R.id.latitude);

		findViewById(R.id.btnReturn).setOnClickListener(this);
		findViewById(R.id.event_upload_button).setOnClickListener(this);

		initAttachViews();

		initLocation();
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	private ArrayAdapter<String> valueAdapter(ArrayList<Parameter> params) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		for (Parameter p : params) {
			adapter.add(p.Value);
		}
		return adapter;
	}

	/**
	 * 定位一次，取得事件位置
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				super.onReceiveLocation(location);
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
					mLongitude = Double.toString(location.getLongitude());
					mLatitude = Double.toString(location.getLatitude());
					mLongitudeTxt.setText(mLongitude);
					mLatitudeTxt.setText(mLatitude);
				}
				mLocationClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_upload_button:
			report();
			break;
		case R.id.btnReturn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected String attachPrefix() {
		return "event";
	}

	private void report() {
		String desc = mDesc.getText().toString().trim();
		if (TextUtils.isEmpty(desc)) {
			errMsg = getString(R.string.description_empty);
			myhandle.sendEmptyMessage(MSG_REPORT_EMPTY);
			return;
		}
		final ReportEvent event = new ReportEvent();
		event.SessionId = Property.UserId;
		event.Reporteder = Property.UserName;
		event.ReportedType = selectedKey(mTypes, mType);
		event.ReportedLevel = selectedKey(mLevels, mLevel);
		event.Longitude = mLongitude;
		event.Latitude = mLatitude;
		event.Description = desc;
		event.Dt = CommonUtils.getCurDateSerializer();
		showProgressDialog(R.string.lc_posting);
		new Thread() {
			public void run() {
				Post2Server(event);
			}
		}.start();
	}

	private static String selectedKey(ArrayList<Parameter> params, Spinner spinner) {
		int i = spinner.getSelectedItemPosition();
		return i >= 0 && i < params.size() ? params.get(i).Key : "";
	}

	private void Post2Server(final ReportEvent event) {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", event.SessionId);
			params.put("eventType", event.ReportedType);
			params.put("eventLevel", event.ReportedLevel);
			params.put("x", event.Longitude);
			params.put("y", event.Latitude);
			params.put("description", event.Description);
			params.put("dt", event.Dt);

			String url = CommonFunc.GetServer(this) + Constant_URL.EVENT_REPORT;
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobj) {
							String result = jsonobj.optString("ReportEventResult");
							LogUtil.i("event report result is " + result);
							if (result.equals("") || result.equals("0")) {
								reportFailed(event);
							} else {
								myhandle.sendMessage(myhandle.obtainMessage(MSG_REPORT_SUCCEED, result));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							reportFailed(event);
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
			reportFailed(event);
		}
	}

	private void reportFailed(ReportEvent event) {
		errMsg = getString(R.string.exp_livecase);
		myhandle.sendMessage(myhandle.obtainMessage(MSG_REPORT_FAIL, event));
	}

	/**
	 * 上传失败的附件留给数据管理的"上传文件"
	 */
	@Override
	protected void onAttachmentsUploaded(String id, ArrayList<String> lstUnUploaded) {
		if (lstUnUploaded != null) {
			for (String path : lstUnUploaded) {
				UploadFileDao.getInstance(this).addFilePath(id, path);
			}
		}
	}
}
