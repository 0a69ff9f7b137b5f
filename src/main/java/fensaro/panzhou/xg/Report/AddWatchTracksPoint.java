/*
 * Collects one watch-track point (a longitude, latitude, name and description) and posts it to the
 * server. A Baidu LocationClient, started by the get button, fills the coordinate fields from its
 * first fix and then stops. The report button asks for confirmation, then a worker thread builds
 * the JSON body and queues a Volley POST. The Volley callbacks set errMsg and post a message to
 * myhandle. On the UI thread, myhandle closes the progress dialog and either shows success, or
 * shows the error and stores the point locally from the current field text.
 */
package fensaro.panzhou.xg.Report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Data.WatchTrackPoint;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.map.MyLocationListener;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.DialogRedUtil;
import fensaro.panzhou.xg.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the title-bar task button registered in initView; the
 * other buttons use their own anonymous listeners.
 */
public class AddWatchTracksPoint extends ActivityEx implements View.OnClickListener{
	private EditText et_longitude, et_latitude;	// 经纬度
	private EditText mName;	// 轨迹名称
	private EditText mDesc;	// 轨迹描述
	private Button btn_get, btn_report;
	/**
	 * Set only by a successful location fix and passed to PatrolTrackUpload, but the request body
	 * is built from the coordinate fields' text, so a hand-edited field value is what gets sent.
	 */
	private double mLongitude,mLatitude;  //将接收到的位置坐标保存下来，
	
	private Context mContext;
	/**
	 * Message codes posted to myhandle by the upload callbacks; the two values must stay distinct
	 * for the switch below.
	 */
	private final int MSG_UPLOAD_WATCHTRACK_SUCCEED = 0;
	private final int MSG_UPLOAD_WATCHTRACK_FAIL = 1;
	/**
	 * Created during field initialisation on the thread that constructs the activity, so its
	 * messages are handled on that thread's looper and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler()
	{
		public void handleMessage(Message msg) {
			// Closes the upload progress dialog opened after the report confirmation, before
			// either outcome is shown.
			closeProgressDialog();
			
			switch (msg.what) {
				case MSG_UPLOAD_WATCHTRACK_SUCCEED: {
					showSuccessMsg();
				}
				break;
				case MSG_UPLOAD_WATCHTRACK_FAIL: {
					// The point is kept on failure: it is rebuilt from the fields as they read
					// now, not as they were sent, and stored locally through
					// WatchTrackPoint.AddWatchTrack.
					showErrMsgWithConfirm(errMsg);
					// 保存到本地
					WatchTrackPoint mWatchTrackPoint = new WatchTrackPoint();
					mWatchTrackPoint.userId = Property.UserId;
					mWatchTrackPoint.longitude = et_longitude.getText().toString().trim();
					mWatchTrackPoint.latitude = et_latitude.getText().toString().trim();
					mWatchTrackPoint.name = mName.getText().toString().trim();
					mWatchTrackPoint.description = mDesc.getText().toString().trim();
					WatchTrackPoint.AddWatchTrack(AddWatchTracksPoint.this, mWatchTrackPoint);
				}
				break;
				default:
				break;
			}
		};
	};

	public LocationClient mLocationClient = null; //声明LocationClient类
	public BDLocationListener myListener = new MyLocationListener() { //创建BDLocationListener子类
		@Override
		public void onReceiveLocation(BDLocation location) {
			super.onReceiveLocation(location);
			// Closes the dialog opened by the get button, whatever the fix result.
			closeProgressDialog();
			// Only GPS, network and offline fix types count as success; any other type leaves the
			// fields unchanged. Both branches stop the client, so despite the one-second scan
			// span, each press of the get button uses only the first callback.
			if(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
			mLongitude = location.getLongitude(); //获取经度
			mLatitude = location.getLatitude(); //获取纬度
			et_longitude.setText(Double.toString(mLongitude)); //设置经度
			et_latitude.setText(Double.toString(mLatitude)); //设置纬度
			mLocationClient.stop();
			} else {
				showToast("获取定位失败,请检查网络,Gps状态");
				mLocationClient.stop();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watchtrack_upload);
		
		mContext = this;
		
		//声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		//注册监听函数
		mLocationClient.registerLocationListener(myListener);
		
		// initLocation must run after mLocationClient is created, and initView must run before
		// initButtonListeners, because initButtonListeners attaches listeners to buttons that initView
		// looks up.
		initLocation();
		initView();
		initButtonListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the client so the location service no longer calls back into views of a destroyed
		// activity.
		mLocationClient.stop();
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.watchtrack_upload);
        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				AddWatchTracksPoint.this.finish();
			}
		});
        et_longitude = (EditText) findViewById(R.id.longitude);
    	et_latitude = (EditText) findViewById(R.id.latitude);
    	mName = (EditText) findViewById(R.id.name);
    	mDesc = (EditText) findViewById(R.id.description);
    	btn_get = (Button) findViewById(R.id.btn_get);
    	btn_report = (Button) findViewById(R.id.btn_report);
    	Button btnTask = (Button) findViewById(R.id.btnset);
    	btnTask.setVisibility(View.VISIBLE);
		btnTask.setText(R.string.emergency_task);
		btnTask.setOnClickListener(this);
	}
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll"); //可选，默认gcj02，设置返回的定位结果坐标系
		// A span of 1000 ms asks for repeated fixes every second; the listener's stop call reduces
		// this to one reading per start.
		int span = 1000;
		option.setScanSpan(span); //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true); //可选，默认false,设置是否使用gps
		option.setLocationNotify(true); //可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true); //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true); //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false); //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false); //可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false); //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}
	
	private void initButtonListeners(){ 
		btn_get.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener's first callback closes this dialog and stops the client again.
				mLocationClient.start();
				showProgressDialog("正在获取经纬度..");
			}
        });
        
        btn_report.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The upload runs only from the right (OK) button; Cancel and the middle button do
            	// nothing.
            	DialogRedUtil dialogRedUtil = DialogRedUtil.create().show((Activity) mContext, getString(R.string.watchtrack_confirm), 
    					getString(R.string.Cancel), getString(R.string.OK), "");
    			dialogRedUtil.setOnClickLeftRightListener(new DialogRedUtil.OnClickLeftRightListener() {
    				@Override
    				public void clickRight(View v, AlertDialog dialog) {
    					showProgressDialog(R.string.watchtrack_uploading);
    					// PatrolTrackUpload only builds the body and enqueues the request; its
    					// result comes back through the Volley listeners and myhandle.
    					new Thread() {
						@Override
						public void run() {
							PatrolTrackUpload(mLongitude, mLatitude);
						}
					}.start();
    				}
    				@Override
    				public void clickMiddle(View v, AlertDialog dialog) {}
    				@Override
    				public void clickLeft(View v, AlertDialog dialog) {}
    			});
            }
        });
	};
	
	/**
	 * Builds {"model": {PositionX, PositionY, PointName, Description}} from the current field
	 * contents and queues a POST to CommonFunc.GetServer plus the add-point path. A server result
	 * of "-1", a Volley error, or a failure building the JSON each send
	 * MSG_UPLOAD_WATCHTRACK_FAIL; any other result sends success.
	 */
	private void PatrolTrackUpload(double longitude, double latitude) {
		try {
			String longitudeText = et_longitude.getText().toString().trim();
			String latitudeText = et_latitude.getText().toString().trim();

			JSONObject patrolpoint = new JSONObject();
			patrolpoint.put("PositionX", longitudeText);
			patrolpoint.put("PositionY", latitudeText);
			patrolpoint.put("PointName", mName.getText());
			patrolpoint.put("Description", mDesc.getText());
			JSONObject model = new JSONObject();
			model.put("model",patrolpoint);
				
			String requstUrl = CommonFunc.GetServer(this) + Constant_URL.ADD_WATCHTRACK_POINT;

			JsonObjectRequest request = new JsonObjectRequest(Method.POST, requstUrl, model,
				new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// The server marks failure with the string "-1" in
						// InsertPointForRestResult; any other value counts as success. If the key
						// is absent, getString throws and the catch below sends no message.
						if(response.getString("InsertPointForRestResult").equals("-1")){
							errMsg = getString(R.string.exp_livecase);
							myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);
						} else {
							errMsg = getString(R.string.watchtrack_upload_success);
							myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_SUCCEED);
						}
						LogUtil.i(" add watch track point successful");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					errMsg = getString(R.string.watchtrack_upload_fail);
					myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);
				}
			});
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			// A JSON build failure is handled like a network failure, so the point is still saved
			// locally by the handler.
			e.printStackTrace();
			errMsg = getString(R.string.watchtrack_upload_fail);
			myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing directly; only the right (OK) button
		// finishes the activity.
		DialogRedUtil dialogRedUtil = DialogRedUtil.create().show((Activity) mContext, getString(R.string.exitlivecase), 
				getString(R.string.Cancel), getString(R.string.OK), "");
		dialogRedUtil.setOnClickLeftRightListener(new DialogRedUtil.OnClickLeftRightListener() {
			@Override
			public void clickRight(View v, AlertDialog dialog) {
				finish();
			}
			@Override
			public void clickMiddle(View v, AlertDialog dialog) {}
			@Override
			public void clickLeft(View v, AlertDialog dialog) {}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar task button reaches here; it opens the emergency task tabs and
		// finishes this screen so it is not left on the back stack.
		switch(v.getId()){
		case R.id.btnset:
			startActivity(new Intent(mContext, EmergencyTaskTabActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
