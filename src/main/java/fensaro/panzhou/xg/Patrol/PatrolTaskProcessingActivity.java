/*
 * Shows the current user's patrol points that still need visits, and reports a point as done.
 * onResume and pull-to-refresh call getData, which loads from the server when online or from the
 * local database when not. Clicking complete gets one location fix, then posts it; a failed or
 * offline post is saved for later upload. Every result reaches the UI only as a message to
 * myhandle, which closes the progress dialog, ends any pull refresh and then updates the adapter.
 * A successful completion reloads the list.
 */
package fensaro.panzhou.xg.Patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Patrol.PatrolTask.EventResult;
import fensaro.panzhou.xg.Patrol.util.DataFeedbackListener;
import fensaro.panzhou.xg.Patrol.util.Location;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.util.PullRefreshListView;
import fensaro.panzhou.xg.util.PullRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 进行中的巡查任务界面
 * 
 * **/
public class PatrolTaskProcessingActivity extends ActivityEx {
	private Context mContext;
	private PullRefreshListView list;
	/**
	 * Set only by the pull-to-refresh listener, so the handler calls onRefreshComplete once for
	 * that refresh and not for loads started by onResume or a completion.
	 */
	private boolean isPullRefresh = false;// 是否执行下拉刷新操作

	private PatrolTaskAdapter mAdpater;
	/**
	 * The rows the adapter currently shows; completion clicks use the row position as an index
	 * into this list, so it must stay the same list passed to mAdpater.setData.
	 */
	private ArrayList<EventResult> mlist;

	/**
	 * The message codes sent to myhandle; the switch below picks one branch for each code.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;// 没有网络
	private final int MSG_COMPLETE_SUCCEED = 3;// 巡查点完成上报成功
	private final int MSG_COMPLETE_FAIL = 4;// 巡查点完成上报失败，保存到离线数据

	/**
	 * Built as a field on the main thread, so it handles messages there; network and location
	 * callbacks send it messages rather than touching views themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs before the switch, so every outcome, success or failure, closes the dialog
			// opened by getData or completeTask.
			closeProgressDialog();
			if (isPullRefresh) {
				list.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
			case MSG_GETDATA_FAIL:
				showToast(errMsg);
				// 获取失败，清空列表数据
				mAdpater.setData(null);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_GETDATA_SUCCEED:
				// msg.obj holds the filtered unfinished list from GetProcessing; it replaces the
				// cache so an offline load later shows this same list.
				mlist = (ArrayList<EventResult>) msg.obj;
				// 保存进行中的巡查任务到数据库
				PatrolTask.SavePatrolTaskProcess(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_NO_NETWORK:
				// 之前保存的巡查任务信息（数据库查询）
				mlist = PatrolTask.getPatrolTaskProcess(mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_COMPLETE_SUCCEED:
				showToast(R.string.finish_mission);
				// Reloads so the server's updated visit counts decide whether the point stays in
				// the list.
				getData();
				break;
			case MSG_COMPLETE_FAIL:
				showToast(errMsg);
				// msg.obj is the PatrolTaskFinished built in completeTask; it is stored locally
				// and the list is not reloaded on this path.
				PatrolTaskFinished.SavePatrolTaskHasCompleted((PatrolTaskFinished) msg.obj, mContext);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_task);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, not only on first creation.
		getData();
	}

	private void initView() {
		list = (PullRefreshListView) findViewById(R.id.list);
		mAdpater = new PatrolTaskAdapter(PatrolTaskProcessingActivity.this, null);
		mAdpater.setOnCompleteClickListener(new PatrolTaskAdapter.OnCompleteClickListener() {
			@Override
			public void CompleteClick(int position) {
				// The adapter's row position indexes mlist; this relies on the adapter showing the
				// list held in mlist.
				completeTask(mlist.get(position));
			}
		});
		list.setAdapter(mAdpater);
		list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullRefresh = true;
				getData();
			}
		});
	}

	/**
	 * 完成巡查点：定位一次后上报，失败或没有网络时保存到离线数据
	 */
	private void completeTask(final EventResult task) {
		// The dialog stays up through both steps, locating and then posting; the handler closes it
		// when a result message arrives.
		showProgressDialog(R.string.getting_position);
		Location location = new Location(mContext);
		location.setDataFeedbackListener(new DataFeedbackListener() {
			@Override
			public void onReceiver(double longitude, double latitude) {
				PatrolTaskFinished finished = new PatrolTaskFinished();
				finished.userId = Property.UserId;
				finished.PointstatusId = task.ID;
				finished.longitude = String.valueOf(longitude);
				finished.latitude = String.valueOf(latitude);
				// Connectivity is checked after the fix arrives, because the connection may have
				// changed while locating.
				if (NetConnectCheck.isConnect(mContext)) {
					showProgressDialog(R.string.lc_posting);
					CompleteWatchPoint(finished);
				} else {
					errMsg = getString(R.string.exp_livecase);
					myhandle.sendMessage(myhandle.obtainMessage(MSG_COMPLETE_FAIL, finished));
				}
			}
		});
		location.startLocate();
	}

	private void CompleteWatchPoint(final PatrolTaskFinished finished) {
		try {
			JSONObject watchPoint = new JSONObject();
			watchPoint.put("pointStatusId", finished.PointstatusId);
			watchPoint.put("x", finished.longitude);
			watchPoint.put("y", finished.latitude);
			// Time of the report as produced by CommonUtils, not the time of the location fix.
			watchPoint.put("dt", CommonUtils.getCurDateSerializer());
			JSONObject params = new JSONObject();
			params.put("userId", finished.userId);
			params.put("watchPoint", watchPoint);

			String url = CommonFunc.GetServer(mContext) + Constant_URL.COMPLETE_WATCH_POIONT;
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.i("complete watch point result: " + response);
							// Only the value 1 counts as success; any other value, or a missing
							// key (optInt gives 0), goes to the offline path.
							if (response.optInt("CompleteWatchPointResult") == 1) {
								myhandle.sendEmptyMessage(MSG_COMPLETE_SUCCEED);
							} else {
								completeFailed(finished);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							completeFailed(finished);
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
			completeFailed(finished);
		}
	}

	/**
	 * Shared failure path for a rejected reply, a network error and an exception, so each one ends
	 * in MSG_COMPLETE_FAIL with the same message.
	 */
	private void completeFailed(PatrolTaskFinished finished) {
		errMsg = getString(R.string.exp_livecase);
		myhandle.sendMessage(myhandle.obtainMessage(MSG_COMPLETE_FAIL, finished));
	}

	/**
	 * 获取进行中的巡查任务
	 * 
	 * */
	private void GetProcessing() {
		String uri = CommonFunc.GetServer(PatrolTaskProcessingActivity.this)
				+ Constant_URL.TASK_LIST + Property.UserId;

		JsonObjectRequest request = new JsonObjectRequest(Method.GET, uri, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
						Gson gson = gsonb.create();
						// Dates in the reply are parsed by DateDeserializer; the other fields map
						// by name onto PatrolTask.
						PatrolTask reply = gson.fromJson(response.toString(), PatrolTask.class);

						ArrayList<EventResult> unfinished = new ArrayList<EventResult>();
						for (EventResult item : reply.GetWatchTaskListResult) {
							// 未完成：已巡查次数小于规定次数
							if (Integer.valueOf(item.WatchedTimes) < Integer
									.valueOf(item.WatchTimes)) {
								unfinished.add(item);
							}
						}
						myhandle.sendMessage(myhandle.obtainMessage(MSG_GETDATA_SUCCEED, unfinished));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						errMsg = getString(R.string.exp_getdata);
						// The handler shows errMsg and clears the list, so stale rows do not stay
						// on screen after a failed load.
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});

		RequestManager.getRequestQueue().add(request);
	}

	private void getData() {
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this)) {
			// The thread only adds the request to the Volley queue; Volley runs it and delivers
			// the listener callbacks, which reach the UI through myhandle.
			new Thread() {
				public void run() {
					GetProcessing();
				}
			}.start();
		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
