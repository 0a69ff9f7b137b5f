package fensaro.panzhou.xg.Report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.FileUploadTask;
import fensaro.panzhou.xg.Attach.IFileUpload;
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
import fensaro.panzhou.xg.view.MyGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上报新的巡查事件：类型、等级、描述、位置、照片和录像；上报失败时保存为离线数据
 */
public class PatrolTaskReport extends ActivityEx implements View.OnClickListener {

	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_VIDEO = 2;

	private final int MSG_REPORT_SUCCEED = 3;
	private final int MSG_REPORT_FAIL = 4;
	private final int MSG_REPORT_EMPTY = 7;

	private Spinner mType, mLevel;
	private ArrayList<Parameter> mTypes, mLevels;
	private EditText mDesc;
	private TextView mLongitudeTxt, mLatitudeTxt;
	private String mLongitude = "", mLatitude = "";
	private NineGridViewClickAdapter mPicAdapter;
	private ArrayAdapter<String> mVideoAdapter;
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	private ArrayList<String> mAttachList = new ArrayList<String>();
	private LocationClient mLocationClient;

	private Handler myhandle = new Handler() {

		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case MSG_REPORT_SUCCEED:
				final String eventId = (String) msg.obj;
				AlertDialog.Builder builderRep = new AlertDialog.Builder(PatrolTaskReport.this);
				builderRep.setTitle(R.string.Prompt);
				builderRep.setIcon(R.drawable.ok);
				builderRep.setMessage(R.string.live_case_post_success);
				builderRep.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						uploadAttachments(eventId);
					}
				});
				builderRep.setCancelable(false);
				builderRep.create().show();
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

		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_video).setOnClickListener(this);
		findViewById(R.id.btnReturn).setOnClickListener(this);
		findViewById(R.id.event_upload_button).setOnClickListener(this);

		mPicAdapter = new NineGridViewClickAdapter(this, mImageInfos);
		((NineGridView) findViewById(R.id.camera_grid)).setAdapter(mPicAdapter);
		mVideoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((MyGridView) findViewById(R.id.video_grid)).setAdapter(mVideoAdapter);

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
		case R.id.tv_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
			break;
		case R.id.tv_video:
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
			break;
		case R.id.event_upload_button:
			report();
			break;
		case R.id.btnReturn:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.information);
		builder.setTitle(R.string.Prompt);
		builder.setMessage(R.string.exitlivecase);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_PHOTO) {
				File file = CaptureFiles.savePhoto(this, data, "event");
				mAttachList.add(file.getAbsolutePath());
				ImageInfo info = new ImageInfo();
				info.setThumbnailUrl(Uri.fromFile(file).toString());
				info.setBigImageUrl(Uri.fromFile(file).toString());
				mImageInfos.add(info);
				mPicAdapter.setImageInfoList(mImageInfos);
			} else if (requestCode == REQUEST_VIDEO) {
				File file = CaptureFiles.saveVideo(this, data, "event");
				mAttachList.add(file.getAbsolutePath());
				mVideoAdapter.add(file.getName());
			}
		} catch (Exception e) {
			LogUtil.e("保存附件失败: " + e.getMessage());
			showToast(R.string.exp_attachnotexist);
		}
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
	 * 以事件编号上传附件，上传失败的文件留给"上传文件"，上传结束后关闭界面
	 */
	private void uploadAttachments(final String eventId) {
		if (mAttachList.isEmpty()) {
			finish();
			return;
		}
		new FileUploadTask(this, mAttachList, eventId, 0, new IFileUpload() {
			@Override
			public void OnUploadEnd(int error, ArrayList<String> lstUnUploaded) {
				LogUtil.i("event attachments upload end: " + error);
				if (lstUnUploaded != null) {
					for (String path : lstUnUploaded) {
						UploadFileDao.getInstance(PatrolTaskReport.this).addFilePath(eventId, path);
					}
				}
				finish();
			}
		}, true).execute();
	}
}
