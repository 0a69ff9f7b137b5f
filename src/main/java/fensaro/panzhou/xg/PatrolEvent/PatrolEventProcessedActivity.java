/*
 * Shows processed patrol events for Property.UserId (requested with status=3 from
 * EVENT_PROCESS_LIST) as a paged pull-to-refresh list of twenty rows per page. Refresh, load-more
 * and each resume set mPageIndex and call getData. getData either starts a thread that queues a
 * Volley GET or, offline, posts MSG_NO_NETWORK. Parsed rows pass to myhandle unfiltered, and it
 * merges them into mlist, stores them with PatrolEvent.SavePatrolEventProcessed and gives the list
 * to the adapter. Tapping a row opens PatrolEventDetailActivity with that row as JSON.
 */
package fensaro.panzhou.xg.PatrolEvent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PatrolEventProcessedActivity extends ActivityEx {

	private Context mContext;
	private PullRefreshListView mListView;
	private PatrolEventProcessedAdapter mAdpater;
	/**
	 * Rows of all pages loaded so far; null until the first success or offline read, and given to
	 * the adapter by reference.
	 */
	private ArrayList<PatrolEventResult> mlist;

	/**
	 * Raised only by pull-to-refresh so the handler stops that animation once.
	 */
	private boolean isPullRefresh = false;

	/**
	 * 1-based page requested; stepped back after a failed or offline load-more so it stays on the
	 * last page loaded.
	 */
	private long mPageIndex = 1;

	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;

	/**
	 * Bound to the thread that constructs the activity; each message first closes the progress
	 * dialog getData opened.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
			if (isPullRefresh) {
				mListView.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
			case MSG_GETDATA_FAIL: {
				showToast(errMsg);
				// A failed load-more steps the page index back, so the next one asks for the same
				// page again, and keeps the rows on screen. A failed first page clears only the
				// adapter; mlist survives.
				if (mPageIndex > 1) {
					mPageIndex--;
				} else {
					mAdpater.setData(null);
				}
				mAdpater.notifyDataSetChanged();

				break;
			}
			case MSG_GETDATA_SUCCEED: {
				if (mlist == null) {
					mlist = new ArrayList<PatrolEventResult>();
				}
				// Page 1 replaces and later pages append: pages 1 and 2 of 20 rows leave 40 in
				// mlist.
				if (mPageIndex == 1) {
					mlist.clear();
				}

				// msg.obj is reply.GetEventsResult as parsed, so every row the server returns is
				// kept.
				mlist.addAll((ArrayList<PatrolEventResult>) msg.obj);
				
				// 保存
				PatrolEvent.SavePatrolEventProcessed(mlist,mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();

				break;
			}
			case MSG_NO_NETWORK: {
				// Without a network, the stored list is shown and saved back unchanged. It holds
				// the pages loaded so far, so a load-more steps the page index back.
				mlist = PatrolEvent.getPatrolEventProcessed(mContext);
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				
				// 保存
				PatrolEvent.SavePatrolEventProcessed(mlist,mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			}

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_event);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the detail screen reloads from page 1, which replaces the list
		// instead of appending the current page again.
		mPageIndex = 1;
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {

		mListView = (PullRefreshListView) findViewById(R.id.list);

		mAdpater = new PatrolEventProcessedAdapter(this, null);
		mAdpater.setIPatrolEvent(new IpatrolEvent() {

			@Override
			public void ItemClicked(int index) {
				
				// The adapter position indexes the same list and is checked against mlist before
				// it is read.
				if (mlist != null && index < mlist.size()) {
					Intent intent = new Intent(PatrolEventProcessedActivity.this,
							PatrolEventDetailActivity.class);

					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					// The row is passed to the detail screen as Gson JSON under the "data" key.
					String data = gson.toJson(mlist.get(index));
					bundle.putString("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

		mListView.setAdapter(mAdpater);

		// 设置刷新监听器
		mListView
				.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The flag lets the handler end the pull animation, and page 1 replaces
						// the list.
						isPullRefresh = true;
						mPageIndex = 1;
						getData();
					}
				});
		// 设置加载更多数据的监听器.
		mListView
				.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
					@Override
					public void loadMore() {
						// Load-more before any list exists asks for page 1; otherwise it asks for
						// the next page.
						if (mlist == null) {
							mPageIndex = 1;
						} else {
							mPageIndex = mPageIndex + 1;
						}
						getData();
					}
				});
	}

	private void GetProcessedEvent() {

		// Example: on page 2 the query ends with &status=3&pageIndex=2&pageSize=20.
		String uri = CommonFunc.GetServer(this) + Constant_URL.EVENT_PROCESS_LIST
				+ "userId=" + Property.UserId + "&status=3&pageIndex="
				+ mPageIndex + "&pageSize=20";

		JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Method.GET,
				uri, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						GsonBuilder gsonBuilder = new GsonBuilder();

						// DateDeserializer is registered so the reply's Date fields parse.
						gsonBuilder.registerTypeAdapter(Date.class,
								new DateDeserializer());
						Gson gson = gsonBuilder.create();
						PatrolEvent reply = gson.fromJson(response.toString(),
								PatrolEvent.class);

						// Posting to myhandle moves the merge and list update onto the handler's
						// thread.
						Message message = new Message();
						message.what = MSG_GETDATA_SUCCEED;
						message.obj = reply.GetEventsResult;
						myhandle.sendMessage(message);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Set before the message so the handler's toast shows this text.
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});
		RequestManager.getRequestQueue().add(jsonObjectReq);
	}

	/**
	 * Opens the dialog that each handler branch closes; the thread only queues the request, and
	 * the offline branch goes straight to the stored list.
	 */
	private void getData() {
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				public void run() {

					GetProcessedEvent();
				};
			}.start();

		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
