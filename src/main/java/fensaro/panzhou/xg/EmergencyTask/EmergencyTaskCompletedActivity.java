/*
 * Shows a user's executed emergency tasks in a pull-to-refresh list, pages them from the server
 * and caches them in local SQLite tables. On each resume and on load-more, getData checks the
 * network and queues a Volley GET for the current page. The response is stored in the
 * Emergencytask table, and a handler message triggers LoadEmergencyTask, which reads the Flag 0
 * rows back and posts them to the same handler. The handler rebuilds the adapter list and saves it
 * as JSON in OffLineData. Pull-to-refresh and a report click re-read only the database; a report
 * click first sets the task's flag to 1 and passes it to UpdateFlag.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * 紧急任务类
 * 
 */

public class EmergencyTaskCompletedActivity extends ActivityEx {
	private Context mContext;
	private PullRefreshListView mListView;
	private EmergencyTaskCompletedAdapter mAdapter;

	/**
	 * Stays null until the handler receives its first row list; GetCompleted checks this to decide
	 * whether a response may advance the page.
	 */
	private ArrayList<ExecutedTaskResult> mlist;
	/**
	 * Set by pull-to-refresh; the handler ends the refresh animation on whichever message comes
	 * next and clears it.
	 */
	private boolean isPullRefresh = false;
	/**
	 * Page that the next server request asks for, at ten tasks per page, starting at 1.
	 */
	private long mPageIndex = 1;
	private boolean HaveMore = true;
	public DBHelper dbHelper = null;
	/**
	 * Message codes for myhandle; MSG_GETDATA_SUCCEED carries the row list in msg.obj.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;
	private final int MSG_READ_EMERGENCY_TASK = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.emergency_task);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	    // The helper is opened on the first resume because LoadEmergencyTask reads through this
	    // field; onDestroy closes it.
	    if (dbHelper == null) {
	    	dbHelper = new DBHelper(mContext);
	    }
		// Runs on every resume, so coming back to the screen requests the current page again.
		getData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	private void initView() {
		mListView = (PullRefreshListView) findViewById(R.id.list);
		mAdapter = new EmergencyTaskCompletedAdapter(this,null);
		mAdapter.setIEmergencyTask(new IemergencyTask() {
			@Override
			public void ItemClicked(int index)
			{
				// The index is bounds-checked against mlist before the tapped task is marked and
				// the list is re-read from the database.
				if(mlist != null && index < mlist.size())
				{
					mAdapter.getItem(index).flag = 1;
					ExecutedTaskResult.UpdateFlag(mContext, mAdapter.getItem(index));
					ReadEmergencyTask();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh resets paging to page 1 and re-reads only the database; it sends no
				// server request.
				isPullRefresh = true;
				mPageIndex = 1;
				HaveMore = true;
				ReadEmergencyTask();
			}
		});
		
		mListView.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				getData();
			}
		});
	}


	private void getData() {
		// The dialog opened here is closed by the handler when the next message arrives.
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(EmergencyTaskCompletedActivity.this)) {
			// The thread only builds and queues the Volley request; the result comes back through
			// the listeners in GetCompleted.
			new Thread() {
				@Override
				public void run() {
					GetCompleted();
				}
			}.start();
		} else {
			// errMsg comes from ActivityEx; without a network, the tasks already in the database
			// are still shown after the toast.
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
	
	private void GetCompleted()
	{
		// 本次请求的页码，回复到达时 mPageIndex 已可能前移
		final long pageIndex = mPageIndex;
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.EXECUTETASK + Property.UserId +"&pageIndex=" + mPageIndex + "&pageSize=10";
		LogUtil.d("已执行的紧急任务的url=" + uri);
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, uri, null,
				new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
			
				Gson gson;
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
				gson = gsonb.create();
				ExecutedTask mDetail = gson.fromJson(response.toString(), ExecutedTask.class);
				
				// On the first response, while mlist is null, the page stays 1; later, only a page
				// of exactly ten tasks advances it. Example: page 2 returns 10 tasks, so
				// mPageIndex becomes 3; page 3 then returns 4, so it stays 3 and the next
				// load-more asks for page 3 again.
				HaveMore = true;
				if (mlist == null) 
				{
					mPageIndex = 1;
				} 
				else 
				{
					if (mDetail.GetExecutedTaskByUserIdResult != null && mDetail.GetExecutedTaskByUserIdResult.size() == 10)
					{
						mPageIndex++;
					} 
					else 
					{
						HaveMore = false;
					}
				}
				LogUtil.d("GetExecutedTaskByUserIdResult="+mDetail.GetExecutedTaskByUserIdResult);
				// Server results go into the database first, and the screen is then built from the
				// database, not from the response. Page 1 replaces the stored tasks and a later page
				// is added to them, so the database holds every page loaded.
				if (pageIndex == 1) {
					ExecutedTaskResult.Insert(mContext, mDetail.GetExecutedTaskByUserIdResult);
				} else if (mDetail.GetExecutedTaskByUserIdResult != null) {
					for (ExecutedTaskResult task : mDetail.GetExecutedTaskByUserIdResult) {
						ExecutedTaskResult.Insert(mContext, task);
					}
				}
				
				// The handler then calls LoadEmergencyTask on its own thread, whereas
				// ReadEmergencyTask runs it on a worker thread.
				myhandle.sendEmptyMessage(MSG_READ_EMERGENCY_TASK);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// On a request error, the handler shows this text and empties the displayed list.
				errMsg = getString(R.string.exp_getdata);
				myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
			}
		});
		RequestManager.getRequestQueue().add(request);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog and ends a pending pull-to-refresh before
			// its own case runs.
			closeProgressDialog();
			if (isPullRefresh) {
				mListView.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
			case MSG_READ_EMERGENCY_TASK:
				LoadEmergencyTask();
				break;
			case MSG_NO_NETWORK:
				showToast(errMsg);
				LoadEmergencyTask();
				break;
			case MSG_GETDATA_FAIL:
				showToast(errMsg);
				// A failure empties the screen but leaves mlist untouched; the next success clears
				// and refills it.
				mAdapter.setData(null);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_GETDATA_SUCCEED:
				if (mlist == null) {
					mlist = new ArrayList<ExecutedTaskResult>();
				}
				// The rows are every task the database holds with Flag 0, all pages loaded so far,
				// so they replace the contents rather than being appended.
				mlist.clear();
				@SuppressWarnings("unchecked")
				ArrayList<ExecutedTaskResult> temp = (ArrayList<ExecutedTaskResult>) msg.obj;
				mlist.addAll(temp);
				mAdapter.setData(mlist);
				mAdapter.notifyDataSetChanged();
				// 将数据保存到本地
				SaveEmergencyTaskCompleted(mlist);
				break;
			}
		}
	};

	// 从数据库读取
	private ArrayList<ExecutedTaskResult> getEmergencyTaskCompleted() {
		// Opens a separate DBHelper, closed in finally, and reads the cached JSON from the first
		// OffLineData row; with no row, json stays null and Gson returns null.
		DBHelper dbHelper = new DBHelper(this);
		String json = null;
		String columns[] = new String[1];
		columns[0]="EmergencytaskCompleted";
		try {
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null,null,null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				json = cursor.getString(cursor.getColumnIndex("EmergencytaskCompleted"));
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
		Gson gson = new Gson();
		// The TypeToken subclass keeps the generic ArrayList element type, which a plain class
		// literal would lose.
		return gson.fromJson(json, new TypeToken<ArrayList<ExecutedTaskResult>>() {
		}.getType());
	}

	// 插入SQL已经执行过的数据
		public boolean SaveEmergencyTaskCompleted(ArrayList<ExecutedTaskResult> list) {
			Gson gson = new Gson();
			String json = gson.toJson(list);
			DBHelper dbHelper = new DBHelper(this);
			boolean flag = true;
			try {
				// Overwrites the JSON cache in the OffLineData row whose Id equals
				// Property.UserId; execSQL reports no row count, so a missing row still yields
				// true.
				String sql = "update OffLineData set EmergencytaskCompleted = ? where Id = ?;";
				dbHelper.getWritableDatabase().execSQL(sql, new Object[] { json, Property.UserId });
				flag = true;
			} catch (Exception e) {
				flag = false;
			} finally {
				dbHelper.close();
	        }
	        return flag;
	    }
	    
	    //读取紧急任务数据库
	    public void ReadEmergencyTask()
	    {
	    	showProgressDialog(R.string.GettingData);
	    	// LoadEmergencyTask runs off the main thread here and posts its result to myhandle,
	    	// which closes this dialog.
	    	new Thread() {
				@Override
				public void run() {
					LoadEmergencyTask();
				}
			}.start();
	    }
	    
	    //读取紧急任务数据库
	    private void LoadEmergencyTask()
	    {
	    	ArrayList<ExecutedTaskResult> tasklist = new ArrayList<ExecutedTaskResult>();
			// Only tasks whose stored Flag is 0 are read, newest CreateTime first, so a task whose
			// Flag has changed drops out of the list.
			String sql = "select * from Emergencytask where Flag = '0' order by CreateTime desc";
			Cursor cursor = null;
			try {
				// Uses the helper field opened in onResume; for each row, Gson turns the stored
				// Resources JSON array into a String[].
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				while (cursor.moveToNext()) 
				{
					ExecutedTaskResult result = new ExecutedTaskResult();
					Gson gson = new Gson();
					String resourcesJson = cursor.getString(cursor.getColumnIndex("Resources"));
					String[] resource = gson.fromJson(resourcesJson, String[].class);
					result.id = cursor.getLong(cursor.getColumnIndex("Id"));
					result.CreateTime = CommonUtils.GetCSharpDate(cursor.getString(cursor.getColumnIndex("CreateTime")));
					result.Creator = cursor.getString(cursor.getColumnIndex("Creator"));
					result.Modifier = cursor.getString(cursor.getColumnIndex("Modifier"));
					result.ModifyTime = CommonUtils.GetCSharpDate(cursor.getString(cursor.getColumnIndex("ModifyTime")));
					result.TaskContent = cursor.getString(cursor.getColumnIndex("TaskContent"));
					result.TaskCreateTime = CommonUtils.GetCSharpDate(cursor.getString(cursor.getColumnIndex("TaskCreateTime")));
					result.TaskEndTime = CommonUtils.GetCSharpDate(cursor.getString(cursor.getColumnIndex("TaskEndTime")));
					result.TaskFeedback = cursor.getString(cursor.getColumnIndex("TaskFeedback"));
					result.TaskId = cursor.getString(cursor.getColumnIndex("TaskId"));
					result.TaskInvoker = cursor.getString(cursor.getColumnIndex("TaskInvoker"));
					result.TaskStatus = cursor.getString(cursor.getColumnIndex("TaskStatus"));
					result.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
					result.RecordId = cursor.getString(cursor.getColumnIndex("RecordId"));
					result.TaskInvokerName = cursor.getString(cursor.getColumnIndex("TaskInvokerName"));
					result.Resources = resource;
					result.flag = cursor.getInt(cursor.getColumnIndex("Flag"));
					LogUtil.d("紧急任务Item=" + result.toString());
					tasklist.add(result);
					}
				} catch (Exception e) {
					// An error stops the reading but keeps the rows parsed so far, and those rows
					// are still posted.
					e.printStackTrace();
				}finally {
					if(cursor != null)
					{
						dbHelper.closeCursor(cursor); 
					}
				}
			ArrayList<ExecutedTaskResult> listcompleted = new ArrayList<ExecutedTaskResult>();
			// Keeps the rows whose parsed flag is 0, the same condition the query's Flag filter
			// applies.
			for(ExecutedTaskResult result : tasklist)
			{
				if(result.flag == 0)
				{
					listcompleted.add(result);
				}
			}

			// 没有任务时也按成功处理，列表显示为空
			Message msg = new Message();
			msg.what = MSG_GETDATA_SUCCEED;
			msg.obj = listcompleted;
			myhandle.sendMessage(msg);
	    }
}
