/*
 * Shows one patrol event's details and lets the user submit a disposal result for it. onCreate
 * parses the event passed in the intent and starts getData, which fetches fresh details with a
 * Volley GET. The handler then fills the views and sorts the attached files into a photo grid and
 * a video grid. The report button posts the typed result to the server; if the post fails, the
 * report is saved locally and the event is dropped from the pending-event list. All outcomes pass
 * through myhandle as message codes, and errMsg is set before each failure message is sent so the
 * handler can show it.
 */
package fensaro.panzhou.xg.Report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.AttchAdapter;
import fensaro.panzhou.xg.Data.AttchFile;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.DisposalReport;
import fensaro.panzhou.xg.Data.PatrolEventDetail;
import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.MainActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Patrol.PatrolTaskTabActivity;
import fensaro.panzhou.xg.PatrolEvent.PatrolEvent;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.map.LocationMapActivity;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.util.StringUtil;
import fensaro.panzhou.xg.view.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the bottom-bar tabs, the return button and the emergency-task
 * button share one onClick, which asks for confirmation before leaving this screen.
 */
public class DisposalEventReport extends ActivityEx implements
		View.OnClickListener {

	/**
	 * Its height is recomputed from the photo count each time attachments load successfully.
	 */
	private MyGridView mCameragrid;
	private AttchAdapter mPicAdapter;
	private Bitmap mPicAddBtn;
	/**
	 * Filled by GetAttch with ".jpg" attachments and replaced by a new empty list on every
	 * non-null updateDetailItem call.
	 */
	private ArrayList<AttchFile> mPicList;
	private MyGridView mVideoGrid;
	private AttchAdapter mVideoAdapter;
	private Bitmap mVideoAddBtn;
	/**
	 * Filled by GetAttch with ".mp4" attachments and replaced by a new empty list on every
	 * non-null updateDetailItem call.
	 */
	private ArrayList<AttchFile> mVideoList;
	/**
	 * Assigned in Post2Server and read again when a failed report is stored locally.
	 */
	private TextView mDisposalResult;
	private Context mContext;
	/**
	 * Starts as the event parsed from the intent and is replaced by the server's copy on
	 * MSG_GETDATA_SUCCEED; the report, the map button and the attachment lookup all read from it.
	 */
	private PatrolEventResult mDetail;
	/**
	 * Set only from the intent's event ID and sent as the query parameter of the detail request.
	 */
	private String eventId;

	/**
	 * Values for Message.what handled by myhandle; each code must stay distinct so the switch
	 * picks the right branch.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;
	private final int MSG_REPORT_SUCCEED = 3;
	private final int MSG_REPORT_FAIL = 4;
	private final int MSG_GETATTCHDATA_FAIL = 5;
	private final int MSG_GETATTCHDATA_SUCCEED = 6;
	private final int MSG_REPORT_EMPTY = 7;
	private final int MSG_UPDATE_PENDINGEVENT = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are wired before the extras are read, and getData runs last because the request
		// URL needs eventId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disposal_report);

		mContext = this;

		initBottomBar();
		initView();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String data = bundle.getString("data");
			Gson gson = new Gson();
			// The extra "data" must hold JSON for a PatrolEventResult, because the next line
			// dereferences the result. With no extras, eventId stays null and the query ends in
			// the text "null".
			mDetail = gson.fromJson(data, PatrolEventResult.class);
			eventId = mDetail.ID;
		}
		getData();
	}

	/**
	 * The patrol-task tab is shown and the patrol-event tab is hidden, although the hidden tab
	 * still gets the click listener.
	 */
	private void initBottomBar() {
		TextView patrolTask = (TextView) findViewById(R.id.Patrolling_task);
		patrolTask.setVisibility(View.VISIBLE);

		TextView patrolEvent = (TextView) findViewById(R.id.Patrolling_event);
		patrolEvent.setVisibility(View.GONE);
		patrolEvent.setOnClickListener(this);
		TextView home = (TextView) findViewById(R.id.homepage);
		home.setOnClickListener(this);
		TextView parolTask = (TextView) findViewById(R.id.Patrolling_task);
		parolTask.setOnClickListener(this);
		TextView emergencyTask = (TextView) findViewById(R.id.emergency_task);
		emergencyTask.setOnClickListener(this);
	}

	/**
	 * Every result from the worker threads and Volley callbacks comes back here, so views are only
	 * touched on the thread that owns this Handler. Each message closes the progress dialog first.
	 */
	private Handler myhandle = new Handler() {

		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			// Adopts the server's detail and redraws the views, which also resets the attachment
			// lists. Only then does it load attachments from the new detail; getAttchData reopens
			// the progress dialog that was closed above.
			case MSG_GETDATA_SUCCEED:
				mDetail = (PatrolEventResult) msg.obj;
				updateDetailItem(mDetail);
				getAttchData();
				break;
			// Falls back to the detail parsed from the intent; the no-network text in errMsg is
			// not shown here.
			case MSG_NO_NETWORK:
				updateDetailItem(mDetail);
				break;
			case MSG_GETDATA_FAIL:
				showToast(errMsg);
				break;
			case MSG_REPORT_SUCCEED:

				// The activity closes only when the user confirms the success dialog.
				AlertDialog.Builder builderRep = new AlertDialog.Builder(
						DisposalEventReport.this);
				builderRep.setTitle(R.string.Prompt);
				builderRep.setIcon(R.drawable.ok);
				builderRep.setMessage(R.string.live_case_post_success);
				builderRep.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

				builderRep.create().show();
				break;
			case MSG_REPORT_FAIL:
				// After the error dialog, the report is kept locally with the current user, event
				// ID, typed result and current time. A follow-up message then removes this event
				// from the pending list.
				showErrMsgWithConfirm(errMsg);
				DisposalReport mReport = new DisposalReport();
				mReport.userId = CommonFunc.GetUserId(DisposalEventReport.this);
				mReport.eventId = mDetail.ID;
				mReport.dealResult = mDisposalResult.getText().toString();
				mReport.dt = CommonUtils.getCurDateSerializer();
				DisposalReport.AddReportEvent(DisposalEventReport.this, mReport);
				myhandle.sendEmptyMessage(MSG_UPDATE_PENDINGEVENT);
				break;
			case MSG_GETATTCHDATA_FAIL:
				// The boolean passed to setData is true for the photo adapter and false for the
				// video adapter, matching the success branch.
				mPicAdapter.setData(null, true);
				mPicAdapter.notifyDataSetChanged();
				mVideoAdapter.setData(null, false);
				mVideoAdapter.notifyDataSetChanged();
				break;
			case MSG_GETATTCHDATA_SUCCEED:
				// Worked example of the formula below: 5 photos in 4 columns gives 5/4 = 1, plus 1
				// = 2 rows, so 134 px. 4 photos also give 2 rows, and 0 photos still reserve one
				// 67 px row.
				LinearLayout.LayoutParams cameraParams = (LinearLayout.LayoutParams) mCameragrid
						.getLayoutParams();
				// 公式代表意思是 获取照片数量除以显示列表的列数再取正 然后按一行 67个象素来进行缩放
				cameraParams.height = (mPicList.size() / mCameragrid
						.getNumColumns() + 1) * 67;

				mCameragrid.setLayoutParams(cameraParams);

				mPicAdapter.setData(mPicList, true);
				mPicAdapter.notifyDataSetChanged();

				mVideoAdapter.setData(mVideoList, false);
				mVideoAdapter.notifyDataSetChanged();
				break;
			case MSG_REPORT_EMPTY:
				showErrMsg(errMsg);
				break;
			case MSG_UPDATE_PENDINGEVENT:
				// Uses the iterator's remove so entries can be deleted while looping. Every
				// pending entry whose ID equals the current event is dropped, and the shortened
				// list is saved back.
				ArrayList<PatrolEventResult> mlist = PatrolEvent.getPatrolEventPending(mContext);
				Iterator<PatrolEventResult> iter = mlist.iterator();
				while(iter.hasNext()){
					PatrolEventResult mPatrolEventResult = iter.next();
					if(mPatrolEventResult.ID.equals( mDetail.ID))
						iter.remove();
				}
				PatrolEvent.SavePatrolEventPending(mlist, mContext);
				break;
			}
		}

	};

	/**
	 * A body that parses to null or has no GetEventResult, and a network error, report
	 * MSG_GETDATA_FAIL with an error text.
	 */
	private void GetDetail() {
		// The URL is the configured server plus the EVENT_DETAIL path, with "eventId=" and the ID
		// appended directly.
		String uri = CommonFunc.GetServer(this) + Constant_URL.EVENT_DETAIL
				+ "eventId=" + eventId;
		// Volley new JsonObjectRequest 做Http Request事情

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// DateDeserializer is registered so Date fields in the JSON reply convert
						// during parsing.
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.registerTypeAdapter(Date.class,
								new DateDeserializer());
						Gson gson = gsonb.create();
						PatrolEventDetail reply = gson.fromJson(
								response.toString(), PatrolEventDetail.class);
						if (reply != null && reply.GetEventResult != null) {
							Message message = new Message();
							message.what = MSG_GETDATA_SUCCEED;
							message.obj = reply.GetEventResult;
							myhandle.sendMessage(message);

						} else {
							errMsg = getString(R.string.exp_getdata);
							myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);

					}
				});

		// lastly add it to RequestQueue
		RequestManager.getRequestQueue().add(request);

	}

	/**
	 * Sorts mDetail.Files by exact FileType: ".jpg" files go to the photo list, ".mp4" files go to
	 * the video list, and anything else, including ".JPG", is skipped. Items are appended to the
	 * lists created by the last updateDetailItem call. A null Files list only closes the progress
	 * dialog.
	 */
	private void GetAttch() {

		ArrayList<AttchFile> attchFile = mDetail.Files;

		if (attchFile == null) {
			closeProgressDialog();
		} else {
			for (AttchFile att : attchFile) {
				if (att.FileType.equals(".jpg")) {
					mPicList.add(att);
				} else if (att.FileType.equals(".mp4")) {
					mVideoList.add(att);
				}
			}
			if (mPicList == null && mVideoList == null) {
				errMsg = getString(R.string.exp_getdata);
				myhandle.sendEmptyMessage(MSG_GETATTCHDATA_FAIL);
			} else {
				Message message = new Message();
				message.what = MSG_GETATTCHDATA_SUCCEED;
				message.obj = mDetail;
				myhandle.sendMessage(message);
			}
		}
	}

	/**
	 * Shows the progress dialog before branching, since every handler message closes it. The new
	 * thread only builds and queues the Volley request.
	 */
	private void getData() {
		// progress dialog
		showProgressDialog(R.string.GettingData);

		if (NetConnectCheck.isConnect(this)) {

			new Thread() {
				public void run() {
					GetDetail();
				}
			}.start();

		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	/**
	 * Without a connection this ends in MSG_NO_NETWORK, which redraws the detail and therefore
	 * empties both attachment lists.
	 */
	private void getAttchData() {
		// progress dialog
		showProgressDialog(R.string.GettingData);

		if (NetConnectCheck.isConnect(this)) {

			new Thread() {
				public void run() {
					GetAttch();
				}
			}.start();

		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.event_disposal_report);
		Button mReturnBtn = (Button) findViewById(R.id.btnReturn);
		mReturnBtn.setOnClickListener(this);
		Button mLocationBtn = (Button) findViewById(R.id.loaction_map);
		// Passes PositionX as longitude and PositionY as latitude to the map screen, then finishes
		// this one.
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DisposalEventReport.this,
						LocationMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("longitude", mDetail.PositionX);
				bundle.putString("latitude", mDetail.PositionY);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
			}
		});

		// Relabelled as the emergency-task button; onClick treats it the same as the
		// emergency_task tab.
		Button button_set = (Button) findViewById(R.id.btnset);
		button_set.setVisibility(View.VISIBLE);
		button_set.setText(R.string.emergency_task);
		button_set.setOnClickListener(this);

		Button mReportBtn = (Button) findViewById(R.id.incident_upload_button);
		mReportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Not cancelable, so the dialog stays up until OK or Cancel is pressed. OK finishes the
	 * activity and Cancel does nothing.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.information);
		builder.setTitle(R.string.Prompt);
		builder.setMessage(R.string.exitlivecase);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		builder.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.exitlivecase);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (v.getId()) {
				case R.id.emergency_task:
					startActivity(new Intent(mContext,
							EmergencyTaskTabActivity.class));
					finish();
					break;
				case R.id.btnReturn:
					finish();
					break;
				case R.id.btnset:
					startActivity(new Intent(mContext,
							EmergencyTaskTabActivity.class));
					finish();
					break;
				case R.id.homepage:
					startActivity(new Intent(mContext, MainActivity.class));
					finish();
					break;
				case R.id.Patrolling_task:
					startActivity(new Intent(mContext,
							PatrolTaskTabActivity.class));
					finish();
					break;
				case R.id.Patrolling_event:
					startActivity(new Intent(mContext,
							PatrolEventTabActivity.class));
					finish();
					break;
				}
			}

		});
		builder.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Shows the posting dialog first; Post2Server then runs on its own thread, and every path
	 * through it sends a handler message that closes the dialog.
	 */
	private void report() {
		showProgressDialog(R.string.lc_posting);
		new Thread() {
			public void run() {
				Post2Server();
			}

		}.start();
	}

	private void Post2Server() {
		mDisposalResult = (TextView) findViewById(R.id.disposal_result);
		// An empty result sends MSG_REPORT_EMPTY and no request is made.
		if (TextUtils.isEmpty(mDisposalResult.getText())) {
			errMsg = getString(R.string.dealresult_empty);
			myhandle.sendEmptyMessage(MSG_REPORT_EMPTY);
		} else {
			try {
				JSONObject params = new JSONObject();
				// The body carries userId, eventId, dealResult and dt; the server's answer is read
				// from the ReportResultResult key.
				params.put("userId", Property.UserId);
				params.put("eventId", mDetail.ID);
				params.put("dealResult", mDisposalResult.getText());
				params.put("dt", CommonUtils.getCurDateSerializer());

				String url = CommonFunc.GetServer(this)
						+ Constant_URL.DISPOSAL_REPORT;

				JsonObjectRequest request = new JsonObjectRequest(
						Request.Method.POST, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonobj) {

								try {
									String result = jsonobj
											.getString("ReportResultResult");
									LogUtil.i("disposal event report result is "
											+ result);
									// An empty or "0" (refused) ReportResultResult counts as
									// failure, and so does a missing key (JSONException).
									if (result.equals("") || result.equals("0")) {
										errMsg = getString(R.string.exp_livecase);
										myhandle.sendEmptyMessage(MSG_REPORT_FAIL);
									} else {
										myhandle.sendEmptyMessage(MSG_REPORT_SUCCEED);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									errMsg = getString(R.string.exp_livecase);
									myhandle.sendEmptyMessage(MSG_REPORT_FAIL);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								errMsg = getString(R.string.exp_livecase);
								myhandle.sendEmptyMessage(MSG_REPORT_FAIL);
							}
						});

				// lastly add it to RequestQueue
				RequestManager.getRequestQueue().add(request);

			} catch (Exception e) {
				e.printStackTrace();
				errMsg = getString(R.string.exp_livecase);
				myhandle.sendEmptyMessage(MSG_REPORT_FAIL);
			}

		}
	}

	// 更新详细信息试图
	private void updateDetailItem(PatrolEventResult detail) {

		if (detail != null) {
			// 获取成功，初始化控件

			// 事件ID
			TextView event_id = (TextView) findViewById(R.id.incident_ID);
			event_id.setText(detail.EventId);
			// 事件状态
			TextView event_status = (TextView) findViewById(R.id.incident_Status);
			event_status.setText(getEventStatus(detail.EventStatus));

			// 事件类型
			TextView event_type = (TextView) findViewById(R.id.incident_Type);
			event_type.setText(detail.EventTypeName);

			// 事件等级
			TextView event_level = (TextView) findViewById(R.id.incident_Level);
			event_level.setText(detail.EventLevelName);

			// 上报时间
			TextView upload_date = (TextView) findViewById(R.id.incident_uploadTime);
			upload_date.setText(CommonUtils.ConvertDate(detail.EventTime));

			// 事件X坐标
			TextView longitude = (TextView) findViewById(R.id.incident_longitude);
			longitude.setText(detail.PositionX);

			// 事件Y坐标
			TextView latitude = (TextView) findViewById(R.id.incident_latitude);
			latitude.setText(detail.PositionY);

			// 事件描述
			TextView event_desc = (TextView) findViewById(R.id.incident_detail);
			// The description goes through StringUtil.Encode with false before it is displayed.
			String desc = StringUtil.Encode(detail.Description, false);
			event_desc.setText(desc);

			// 上传照片
			mCameragrid = (MyGridView) findViewById(R.id.camera_grid);
			mPicAddBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_picture);
			mPicList = new ArrayList<AttchFile>();
			mPicAdapter = new AttchAdapter(this, null);
			mCameragrid.setAdapter(mPicAdapter);

			// 上传视频
			mVideoGrid = (MyGridView) findViewById(R.id.video_grid);
			mVideoAddBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_video);
			mVideoList = new ArrayList<AttchFile>();
			mVideoAdapter = new AttchAdapter(this, null);
			mVideoGrid.setAdapter(mVideoAdapter);

			// 处置结果
			try {
				// Any exception while filling the disposal fields is ignored, and the fields after
				// the failing one keep their previous text.
				TextView disposal_people = (TextView) findViewById(R.id.disposal_name);
				disposal_people.setText(detail.DealUser);

				TextView disposal_date = (TextView) findViewById(R.id.disposal_date);
				// A null ModifyTime shows as an empty string.
				disposal_date.setText(detail.ModifyTime == null ? "" : detail.ModifyTime.toLocaleString());

				TextView disposal_explain = (TextView) findViewById(R.id.disposal_explain);
				disposal_explain.setText(detail.DealInstructions);

				TextView disposal_result = (TextView) findViewById(R.id.disposal_result);
				// This is the same view Post2Server reads, so the server's DealResult prefills the
				// text that gets submitted.
				disposal_result.setText(detail.DealResult);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Parses id as an integer: "1" maps to untreated, "2" to pending and "3" to processed. Any
	 * other number returns null, and a non-numeric or null id throws NumberFormatException.
	 */
	private String getEventStatus(String id) {
		String status = null;
		switch (Integer.valueOf(id)) {
		case 1:
			status = getString(R.string.untreated);
			break;
		case 2:
			status = getString(R.string.pending);
			break;
		case 3:
			status = getString(R.string.processed);
			break;
		}

		return status;
	}
}
