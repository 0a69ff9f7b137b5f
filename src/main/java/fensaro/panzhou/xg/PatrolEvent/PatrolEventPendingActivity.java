/*
 * Shows pending patrol events for Property.UserId (requested with status=2) as a paged
 * pull-to-refresh list of twenty rows per page. Refresh, load-more and each resume set mPageIndex
 * and call getData. getData either starts a thread that queues a Volley GET or, without a network,
 * posts MSG_NO_NETWORK. The reply is parsed with Gson and rows that
 * PatrolEvent.QueryDisposalReportEvent matches are dropped. myhandle then merges the rest into
 * mlist, stores the list through PatrolEvent and hands it to the adapter, and tapping a row opens
 * DisposalEventReport with that row as JSON.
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
import fensaro.panzhou.xg.Report.DisposalEventReport;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class PatrolEventPendingActivity extends ActivityEx {

	private Context mContext;
	private PullRefreshListView mListView;
	private PatrolEventPendingAdapter mAdpater;
	/**
	 * Rows from every page loaded so far, in page order; null until the first successful load or
	 * offline read, and the adapter is given this same list.
	 */
	private ArrayList<PatrolEventResult> mlist;

	/**
	 * Raised only by pull-to-refresh, so the handler ends the pull animation once and leaves other
	 * loads alone.
	 */
	private boolean isPullRefresh = false;

	/**
	 * 1-based page sent to the server; the handler steps it back after a failed or offline
	 * load-more, so it stays on the last page that was loaded.
	 */
	private long mPageIndex = 1;

	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;

	/**
	 * Built without a looper, so it runs on the thread that constructs the activity; each message
	 * first closes the progress dialog that getData opened.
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
				// page again, and keeps the rows on screen; a failed first page empties the list
				// on screen, while mlist keeps its rows.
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
				// Page 1 replaces the rows and later pages append: after pages 1 and 2 of 20 rows
				// each, mlist holds 40.
				if (mPageIndex == 1) {
					mlist.clear();
				}

				mlist.addAll((ArrayList<PatrolEventResult>) msg.obj);

				// 保存
				PatrolEvent.SavePatrolEventPending(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			}
			case MSG_NO_NETWORK: {
				// The stored list is read back and then saved again unchanged. It holds the pages
				// loaded so far, so a load-more steps the page index back.
				mlist = PatrolEvent.getPatrolEventPending(mContext);
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				
				// 保存
				PatrolEvent.SavePatrolEventPending(mlist, mContext);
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
		// Coming back (from the disposal report, say) reloads from page 1, which replaces the
		// list instead of appending the current page again.
		mPageIndex = 1;
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {

		mListView = (PullRefreshListView) findViewById(R.id.list);

		mAdpater = new PatrolEventPendingAdapter(this, null);
		mAdpater.setIPatrolEvent(new IpatrolEvent() {

			@Override
			public void ItemClicked(int index) {
				// The index is the adapter row, which counts the same list, and is checked against
				// mlist before it is read.
				if (mlist != null && index < mlist.size()) {
					Intent intent = new Intent(PatrolEventPendingActivity.this,
							DisposalEventReport.class);

					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					// The event goes to the report screen as a Gson JSON string under the "data"
					// key.
					String data = gson.toJson(mlist.get(index));
					bundle.putString("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}

		});

		mListView.setAdapter(mAdpater);

		// 设置刷新监听器
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Raising the flag before getData lets the handler end the pull animation, and
				// page 1 then replaces the list.
				isPullRefresh = true;
				mPageIndex = 1;
				getData();
			}
		});
		// 设置加载更多数据的监听器.
		mListView.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Before any list exists, load-more asks for page 1; otherwise it asks for the
				// next page, which the handler appends.
				if (mlist == null) {
					mPageIndex = 1;
				} else {
					mPageIndex = mPageIndex + 1;
				}
				getData();
			}
		});
	}

	private void GetPendingEvent() {

		// Example: on page 3 the query ends with &status=2&pageIndex=3&pageSize=20.
		String uri = CommonFunc.GetServer(this) + Constant_URL.EVENT_LIST
				+ "userId=" + Property.UserId + "&status=2&pageIndex="
				+ mPageIndex + "&pageSize=20";

		JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Method.GET,
				uri, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						GsonBuilder gsonBuilder = new GsonBuilder();

						gsonBuilder.registerTypeAdapter(Date.class,
								new DateDeserializer());
						Gson gson = gsonBuilder.create();
						PatrolEvent reply = gson.fromJson(response.toString(),
								PatrolEvent.class);
						
						// The list from the response is filtered in place.
						ArrayList<PatrolEventResult> events = (ArrayList<PatrolEventResult>) reply.GetEventsResult;
						
						// 过滤已完成的常规巡查上报事件
					    Iterator<PatrolEventResult> iter = events.iterator();  
						// Filtering happens after paging, so a page can come back short: if 3 of
						// 20 rows match, only 17 are appended.
						while(iter.hasNext()){
							PatrolEventResult mPatrolEventResult = iter.next();
							if(PatrolEvent.QueryDisposalReportEvent(mContext,mPatrolEventResult.ID)){
								iter.remove();
							}
						}
						
						
						// The filtered rows go to myhandle, which does the merge and list update
						// on its own thread.
						Message message = new Message();
						message.what = MSG_GETDATA_SUCCEED;
						message.obj = events;
						myhandle.sendMessage(message);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// errMsg is set before the message is sent, so the handler's toast shows
						// this text.
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});
		RequestManager.getRequestQueue().add(jsonObjectReq);
	}

	/**
	 * Opens the dialog that each handler branch closes. The new thread only queues the request,
	 * while the offline branch posts straight to the handler, which shows the stored list.
	 */
	private void getData() {
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				public void run() {

					GetPendingEvent();
				};
			}.start();

		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
