/*
 * Shows, in a pull-to-refresh list, the tasks whose done count has reached the required count.
 * Every resume and every pull calls getData, which shows a progress dialog. It then either queues
 * a Volley GET for the task list or, when offline, posts MSG_NO_NETWORK. Results come back as
 * messages to myhandle, which closes the dialog, ends any pull refresh, saves a successful list
 * into the Patroltask_Completed column and hands it to the adapter. When offline, the list is read
 * back from that column instead.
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
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.PullRefreshListView;
import fensaro.panzhou.xg.util.PullRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 已完成巡查任务界面
 * 
 * **/
public class PatrolTaskCompletedActivity extends ActivityEx {
	private Context mContext;
	private PullRefreshListView list;
	private boolean isPullRefresh = false;// 是否执行下拉刷新操作

	private PatrolTaskCompletedAdapter mAdpater;
	private ArrayList<EventResult> mlist;

	/**
	 * These are the message codes for myhandle. The failure toast shows errMsg, so errMsg has to
	 * be set before MSG_GETDATA_FAIL is sent.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;// 没有网络

	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			// A pull refresh needs onRefreshComplete to hide its header; a plain load only needs
			// the dialog closed.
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
				// The list built in GetCompleted is kept as mlist, saved for offline use, and then
				// shown.
				mlist = (ArrayList<EventResult>) msg.obj;
				// 保存已完成的巡查任务到数据库
				PatrolTask.SavePatrolTaskCompleted(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_NO_NETWORK:
				// 之前处理过的巡查任务信息（数据库查询）
				mlist = PatrolTask.getPatrolTaskCompleted(mContext);
				PatrolTask.SavePatrolTaskCompleted(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_task);
		// Kept so that the database helpers receive this activity as their context.
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on resume refreshes the list each time the screen comes back to the front.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		list = (PullRefreshListView) findViewById(R.id.list);
		// Starts with a null list, which the adapter shows as empty until data arrives.
		mAdpater = new PatrolTaskCompletedAdapter(PatrolTaskCompletedActivity.this,
				null);
		list.setAdapter(mAdpater);
		list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before getData so that the handler knows to end the pull animation.
				isPullRefresh = true;
				getData();
			}
		});
	}
	

	/**
	 * 获取已完成的巡查任务
	 * 
	 * */
	private void GetCompleted() {
		// Same URL as the one PatrolTask.checkPatrolTaskMsg builds.
		String uri = CommonFunc.GetServer(PatrolTaskCompletedActivity.this)
				+ Constant_URL.TASK_LIST + Property.UserId;

		JsonObjectRequest request = new JsonObjectRequest(Method.GET, uri, null, // 如果不需要Json参数就为Null
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						GsonBuilder gsonb = new GsonBuilder();
						gsonb.registerTypeAdapter(Date.class,
								new DateDeserializer());
						// DateDeserializer handles the Date fields here, as it does in
						// PatrolTask.checkPatrolTaskMsg.
						Gson gson = gsonb.create();

						PatrolTask reply = gson.fromJson(response.toString(),
								PatrolTask.class);

						Message message = new Message();
						message.what = MSG_GETDATA_SUCCEED;
						
						ArrayList<EventResult> completed = new ArrayList<EventResult>();

						// Keeps the tasks that checkPatrolTaskMsg leaves out: 3 of 3 or 4 of 3 is
						// kept, while 2 of 3 is dropped.
						for (EventResult item : reply.GetWatchTaskListResult) {
							if (Integer.valueOf(item.WatchedTimes) >= Integer
									.valueOf(item.WatchTimes)) {
								completed.add(item);
							}
						}

						message.obj = completed;
						myhandle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// errMsg is filled in before the message is sent so that the handler's
						// toast shows it; the handler then clears the list.
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});

		// 加入队列
		RequestManager.getRequestQueue().add(request);
	}

	private void getData() {
		// The dialog stays up until the handler receives one of the three messages.
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this)) {
			// The thread only builds and queues the request, so it ends right after the add call.
			new Thread() {
				public void run() {
					GetCompleted();
				}
			}.start();
		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
