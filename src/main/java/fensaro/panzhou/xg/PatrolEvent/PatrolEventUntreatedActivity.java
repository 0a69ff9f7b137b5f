/*
 * Lists patrol events with status 1 for the current user, twenty per page, in a pull-to-refresh
 * list that can also load more. getData opens a progress dialog. When online, a worker thread
 * queues a Volley GET and the parsed page goes to myhandle; offline, myhandle loads the cached
 * list instead. mPageIndex drives every load: resume and pull refresh reset it to 1 so the handler
 * replaces mlist, load-more raises it so the handler appends, and failures step it back. After
 * each success or offline load, the whole list is saved to the cache and handed to the adapter.
 */
package fensaro.panzhou.xg.PatrolEvent;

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

public class PatrolEventUntreatedActivity extends ActivityEx 
{
	private static final String TAG = "PatrolEventUntreatedActivity";
	private Context mContext;
	private PullRefreshListView mListView;
	private PatrolEventUntreatedAdapter mAdpater;
	/**
	 * Set only by pull refresh, so the handler knows to close the list's refresh header.
	 */
	private boolean isPullRefresh = false;
	/**
	 * One-based page number sent as pageIndex in the request URL.
	 */
	private long mPageIndex = 1;
	// mlist：已获取的数据
	private ArrayList<PatrolEventResult> mlist;
	
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_event);

		mContext = this;
		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Coming back from the detail screen reloads from page 1, which replaces the list
		// instead of appending the current page again.
		mPageIndex = 1;
		getData();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	private void initView() {
		mListView = (PullRefreshListView) findViewById(R.id.list);

		mAdpater = new PatrolEventUntreatedAdapter(this, null);
		mAdpater.setIPatrolEvent(new IpatrolEvent() {

			@Override
			public void ItemClicked(int index) {
				// The tapped event is serialized with plain Gson and passed under the key "data";
				// an index beyond mlist does nothing.
				if (mlist != null && index < mlist.size()) {
					Intent intent = new Intent(PatrolEventUntreatedActivity.this,
							PatrolEventDetailActivity.class);
					Bundle bundle = new Bundle();
					Gson gson=new Gson();
					String data = gson.toJson(mlist.get(index));
					bundle.putString("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		mListView.setAdapter(mAdpater);
		
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullRefresh = true;
				mPageIndex = 1;
				getData();
			}
		});

		mListView.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Before any successful load mlist is null, so load-more asks for page 1 again
				// rather than page 2.
				if (mlist == null)
					mPageIndex = 1;
				else
					mPageIndex++;
				getData();
			}
		});

	}
	
	@SuppressLint("HandlerLeak") 
	private Handler myhandle = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			// Every outcome closes the progress dialog that getData opened, including the offline
			// path.
			closeProgressDialog();
			if (isPullRefresh) 
			{
				mListView.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) 
			{
			case MSG_GETDATA_FAIL:
				showToast(errMsg);
				// A failed load-more steps the page index back, so the next one asks for the same
				// page again, and keeps the rows on screen; a failed first page empties the
				// adapter, while mlist keeps its rows.
				if (mPageIndex > 1)
					mPageIndex--;
				else
					mAdpater.setData(null);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_GETDATA_SUCCEED:
				if (mlist == null) 
					mlist = new ArrayList<PatrolEventResult>();
				// Example: page 1 returns 20 rows and replaces the list; load-more then asks for
				// page 2, whose 20 rows are appended for 40 in all, and all 40 are cached.
				if (mPageIndex == 1)
					mlist.clear();
				mlist.addAll((ArrayList<PatrolEventResult>) msg.obj);
				PatrolEvent.SavePatrolEventUntreated(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_NO_NETWORK:
				/*
				 * 显示当前待处理的巡街事件
				 */
				mlist = PatrolEvent.getPatrolEventUntreated(mContext);
				// 缓存即已加载的各页，加载更多时页码退回
				if (mPageIndex > 1)
					mPageIndex--;
				PatrolEvent.SavePatrolEventUntreated(mlist, mContext);
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			}
		}
		
	};
	
	//获取待处理的事件（状态为1的）
	private void GetUntreatedEvent() 
	{

		// Status 1 selects untreated events; pageSize is fixed at 20, matching the one-page steps
		// the handler takes.
		String url = CommonFunc.GetServer(this)
				+ Constant_URL.EVENT_UNTREATED_LIST
				+ "userId=" + Property.UserId 
				+"&status=1"
				+"&pageIndex="+ mPageIndex + "&pageSize=20";

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Date fields of the reply are parsed through DateDeserializer rather than
						// Gson's default date handling.
						GsonBuilder gsonb = new GsonBuilder();
						gsonb.registerTypeAdapter(
								Date.class,
								new DateDeserializer());
						Gson gson = gsonb.create();
						PatrolEvent reply = gson.fromJson(
								response.toString(),
								PatrolEvent.class);

						Message message = new Message();
						message.what = MSG_GETDATA_SUCCEED;
						// Only GetEventsResult is passed on; the handler casts it to an ArrayList
						// of PatrolEventResult.
						message.obj = reply.GetEventsResult;
						myhandle.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						error.printStackTrace();
						// errMsg is set before the message is sent, because the handler's toast
						// reads it.
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});
		RequestManager.getRequestQueue().add(request);

	}

	// 获取数据（提醒处理）
	private void getData() 
	{
		showProgressDialog(R.string.GettingData);
		if(NetConnectCheck.isConnect(this))
		{
			// The worker thread only builds and queues the request; the response and error
			// callbacks report back through myhandle.
			new Thread() 
			{
				public void run() 
				{
					GetUntreatedEvent();
				};
			}.start();
		}
		else
		{
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
