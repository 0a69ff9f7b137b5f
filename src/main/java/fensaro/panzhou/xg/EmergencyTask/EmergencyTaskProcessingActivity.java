/*
 * Lists the current user's unfinished emergency tasks. getData runs on every onResume and on
 * pull-to-refresh and shows a progress dialog. With a network connection it queues a Volley GET
 * from a worker thread, and the response callback drops tasks already reported on this device
 * before posting the list to myhandle. Without a network it posts MSG_NO_NETWORK, and the handler
 * then shows the list last saved by UnExecutedTask. The handler always closes the dialog, ends a
 * pull refresh if one is running, and updates the adapter. Tapping a row opens EmergencyTaskReport
 * for that task.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.EmergencyTaskReport;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 紧急情况
 */
public class EmergencyTaskProcessingActivity extends ActivityEx {
	/**
	 * Set only by the pull-refresh listener so the handler knows to call onRefreshComplete; it is
	 * cleared once the message is handled.
	 */
	private boolean isPullRefresh = false;//是否是滑动刷新
	private Context mContext;
	private PullRefreshListView list;
	private EmergencyTaskAdapter mAdpater;
	/**
	 * The list currently shown; the item click listener reads from it, so it must match what the
	 * adapter displays.
	 */
	private ArrayList<ExecutedTaskResult> mlist;
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;

	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		public void handleMessage(Message msg) {
			// Each of the three messages ends the progress dialog that getData opened.
			closeProgressDialog();
			if (isPullRefresh) {
				list.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
				case MSG_GETDATA_FAIL:
					showToast(errMsg);
					mAdpater.setData(null);
					mAdpater.notifyDataSetChanged();
					break;
				case MSG_GETDATA_SUCCEED:
					if (mlist == null) {
						mlist = new ArrayList<ExecutedTaskResult>();
					}
					mlist.clear();
					mlist = (ArrayList<ExecutedTaskResult>) msg.obj;
					LogUtil.e("未完成的紧急任务列表，请求成功时mlist=" + mlist);
					// 保存未完成的紧急任务
					UnExecutedTask.SaveEmergencyProcess(mlist, mContext);
					mAdpater.setData(mlist);
					mAdpater.notifyDataSetChanged();
					break;
				case MSG_NO_NETWORK:
					// With no network, the last saved list is loaded and saved again before being
					// shown.
					mlist = UnExecutedTask.getEmergencyProcess(mContext);
					// 重新保存记录 修改保存状态
					UnExecutedTask.SaveEmergencyProcess(mlist, mContext);
					mAdpater.setData(mlist);
					mAdpater.notifyDataSetChanged();
					break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_task);
		mContext = EmergencyTaskProcessingActivity.this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list each time the screen returns to
		// the foreground, for example after a report screen closes.
		getData();// 将获取数据放在OnResume中
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		list = (PullRefreshListView) findViewById(R.id.list);
		mAdpater = new EmergencyTaskAdapter(this, null);
		mAdpater.setIEmergencyTask(new IemergencyTask() {

			@Override
			public void ItemClicked(int index) {
				if (null != mlist) {
					// An index outside the current list is ignored, so a click on a row from a
					// list that has since shrunk opens nothing.
					if (index < mlist.size()) {
						Intent intent = new Intent(
								EmergencyTaskProcessingActivity.this,
								EmergencyTaskReport.class);
						Bundle bundle = new Bundle();
						// The report screen receives the task's fields as separate strings in a
						// Bundle rather than the task object.
						bundle.putString("tasktime", CommonUtils
								.ConvertDate(mlist.get(index).TaskCreateTime));
						bundle.putString("reporter", mlist.get(index).Creator);
						bundle.putString("content",
								mlist.get(index).TaskContent);
						bundle.putString("taskId", mlist.get(index).TaskId);
						bundle.putString("taskinvokername", mlist.get(index).TaskInvokerName);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			}
		});
		list.setAdapter(mAdpater);
		list.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// The flag is set before getData so the handler closes the refresh header when the
				// result arrives.
				isPullRefresh = true;
				getData();
			}
		});
	}

	private void GetProcessing() {
		String uri = CommonFunc.GetServer(EmergencyTaskProcessingActivity.this)
				+ Constant_URL.UNEXECUTETASK + Property.UserId;
		LogUtil.e("未完成紧急任务的url=" + uri);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				uri, null, new Response.Listener<JSONObject>() { // JSONObject参数指定希望从响应正文中获得的JSON类型。
					@Override
					public void onResponse(JSONObject response) { // 请求成功后调用
						LogUtil.e("未完成紧急任务response=" + response.toString());
						GsonBuilder gsonb = new GsonBuilder();
						// DateDeserializer is registered for Date fields so Gson can parse the
						// task times in the server's format.
						gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
						Gson gson = gsonb.create();
						UnExecutedTask mDetail = gson.fromJson(response.toString(), UnExecutedTask.class);

						ArrayList<ExecutedTaskResult> tasks = new ArrayList<ExecutedTaskResult>();
						// 过滤执行过的任务；回复中没有任务列表时按空列表处理
						if (mDetail.GetUnExecuteTaskByUserIdResult != null) {
							tasks = (ArrayList<ExecutedTaskResult>) mDetail.GetUnExecuteTaskByUserIdResult;
						}
						// Removing through the iterator avoids ConcurrentModificationException; a
						// task is dropped when GetEmergencyReport reports it for its TaskId, and
						// null entries are kept.
						Iterator<ExecutedTaskResult> iter = tasks.iterator();
						while (iter.hasNext()) {
							ExecutedTaskResult item = iter.next();
							if (item != null) {
								if (UnExecutedTask.GetEmergencyReport(mContext, item.TaskId)) {
									iter.remove();
								}
							}
						}
						Message message = new Message();
						message.what = MSG_GETDATA_SUCCEED;
						message.obj = tasks;
						myhandle.sendMessage(message);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) { // 请求失败后调用OnErrorResponse回调
				LogUtil.e("未完成紧急任务error=" + error.toString());
				error.printStackTrace();
				errMsg = getString(R.string.exp_getdata);// 获取数据异常
				// The failure message reuses the shared errMsg field, which the handler shows as a
				// toast.
				myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
			}
		});
		RequestManager.getRequestQueue().add(request);
	}

	private void getData() {
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this)) {
			// The worker thread only adds the request to the Volley queue; the response arrives
			// through the listeners.
			new Thread() {
				@Override
				public void run() {
					GetProcessing();
				}
			}.start();
		} else {
			// errMsg is set here, but the MSG_NO_NETWORK branch shows saved data and no toast.
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
