/*
 * Reports a new patrol event: a type and level chosen from the parameter lists, a description, one
 * location fix and attachments. The fix comes from a LocationClient started in onCreate, which
 * stops after its first callback. report builds a ReportEvent and posts the same fields. On
 * failure the ReportEvent is saved offline with the attachment paths; after success, any
 * attachments that failed to upload are recorded under the returned event id.
 */
package fensaro.panzhou.xg.Report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import fensaro.panzhou.xg.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上报新的巡查事件：类型、等级、描述、位置、照片和录像；上报失败时保存为离线数据
 */
public class PatrolTaskReport extends AttachReportActivity implements View.OnClickListener {

	private Spinner mType, mLevel;
	/**
	 * In the same order as the spinner entries, so a spinner position maps back to a Parameter
	 * Key.
	 */
	private ArrayList<Parameter> mTypes, mLevels;
	private EditText mDesc;
	private TextView mLongitudeTxt, mLatitudeTxt;
	/**
	 * Stay "" until a usable fix arrives; report sends whatever they hold at that moment.
	 */
	private String mLongitude = "", mLatitude = "";
	private LocationClient mLocationClient;
	/**
	 * Kept so saveOffline stores exactly the payload that was posted.
	 */
	private ReportEvent mEvent;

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
		// Stops the client in case no fix arrived before the screen closed.
		mLocationClient.stop();
		super.onDestroy();
	}

	private ArrayAdapter<String> valueAdapter(ArrayList<Parameter> params) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		for (Parameter p : params) {
			// The spinner shows only Value; selectedKey recovers Key by position.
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
				// Only GPS, network and offline fix types update the coordinates; other types
				// leave them "".
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
					mLongitude = Double.toString(location.getLongitude());
					mLatitude = Double.toString(location.getLatitude());
					mLongitudeTxt.setText(mLongitude);
					mLatitudeTxt.setText(mLatitude);
				}
				// Stops after the first callback whatever its type, so a failed fix is not retried
				// and the location stays empty.
				mLocationClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Asks the client for coordinates of type bd09ll.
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
		// The description is trimmed before the check and sent trimmed.
		String desc = mDesc.getText().toString().trim();
		if (TextUtils.isEmpty(desc)) {
			errMsg = getString(R.string.description_empty);
			showErrMsg(errMsg);
			return;
		}
		mEvent = new ReportEvent();
		mEvent.SessionId = Property.UserId;
		mEvent.Reporteder = Property.UserName;
		mEvent.ReportedType = selectedKey(mTypes, mType);
		mEvent.ReportedLevel = selectedKey(mLevels, mLevel);
		mEvent.Longitude = mLongitude;
		mEvent.Latitude = mLatitude;
		mEvent.Description = desc;
		// Taken once, so the posted and the offline copies carry the same time.
		mEvent.Dt = CommonUtils.getCurDateSerializer();
		showProgressDialog(R.string.lc_posting);
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mEvent.SessionId);
			params.put("eventType", mEvent.ReportedType);
			params.put("eventLevel", mEvent.ReportedLevel);
			params.put("x", mEvent.Longitude);
			params.put("y", mEvent.Latitude);
			params.put("description", mEvent.Description);
			params.put("dt", mEvent.Dt);
			postReport(Constant_URL.EVENT_REPORT, params, "ReportEventResult");
		} catch (Exception e) {
			e.printStackTrace();
			reportFailed();
		}
	}

	private static String selectedKey(ArrayList<Parameter> params, Spinner spinner) {
		int i = spinner.getSelectedItemPosition();
		// Example: position 1 in a list of 3 gives the Key of params.get(1); position −1 (nothing
		// selected) gives "".
		return i >= 0 && i < params.size() ? params.get(i).Key : "";
	}

	/**
	 * 上报失败：保存为离线数据
	 */
	@Override
	protected void saveOffline() {
		// Attachments are added only now; the posted JSON did not include them.
		mEvent.AppendixUrl = new Gson().toJson(mAttachList);
		ReportEvent.AddReportEvent(this, mEvent);
	}

	/**
	 * 上传失败的附件留给数据管理的"上传文件"
	 */
	@Override
	protected void onAttachmentsUploaded(String id, ArrayList<String> lstUnUploaded) {
		// Each path that failed to upload is stored with the server's event id, so it can be
		// uploaded later against that event.
		if (lstUnUploaded != null) {
			for (String path : lstUnUploaded) {
				UploadFileDao.getInstance(this).addFilePath(id, path);
			}
		}
	}
}
