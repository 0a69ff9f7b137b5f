/*
 * Background thread that pulls basic data from the server into local storage and reports the
 * outcome. run walks step flags 1 to 5 in order: event-type parameters, event-level parameters,
 * resource address, track interval and completed emergency tasks. It repeats the whole round up to
 * three times, stopping once every step in a round succeeds. Both parameter steps use the
 * instance's one DBHelper, which run closes before it calls ISyncData.SyncEnd on this worker
 * thread.
 */
package fensaro.panzhou.xg.Login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Data.Parameter;
import fensaro.panzhou.xg.Data.ParameterData;
import fensaro.panzhou.xg.EmergencyTask.ExecutedTask;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行数据同步操作
 * 
 * 
 */
public class SyncDataThread extends Thread {
	private int vParamType                                = BasicDataVersion.VERSION_INVALID;
	private int vParamLevel                               = BasicDataVersion.VERSION_INVALID;
	private Context mContext                              = null;
	private ISyncData iSyncData                           = null;
	private DBHelper dbHelper                             = null;
	public static final int SUBMENU_BEGIN                 = 100;

	public SyncDataThread(Context context, ISyncData syncData) {
		mContext = context;
		iSyncData = syncData;
		// Created here and closed at the end of run; both parameter steps use this one helper.
		dbHelper  = new DBHelper(mContext);
	}

	@Override
	public void run() {
		int time = 0;
		int flag = 0;
		boolean ret = true;
		boolean allRet = true;
		
		// 最多尝试 3 轮，各项都同步成功即结束
		while(time < 3) {
			// Both flags reset each round, so only the final round decides the result.
			ret = true;
			allRet = true;
			// Flag 0 matches no case, so ret stays true for it.
			for(flag = BasicDataVersion.FLAG_INVALID; flag <= BasicDataVersion.FLAG_EMERGENCY_TASK; flag++) {
				switch(flag) {
				case BasicDataVersion.FLAG_PARAM_TYPE:
					ret = SaveParamTypeValues();
					LogUtil.i(BasicDataVersion.VERSION_PARAM_TYPE + "  ---> " + ret);
					break;
				case BasicDataVersion.FLAG_PARAM_LEVEL:
					ret = SaveParamLevelValues();
					LogUtil.i(BasicDataVersion.VERSION_PARAM_LEVEL + "  ---> " + ret);
					break;
				case BasicDataVersion.FLAG_WEBSITE_ADDR:
					ret = saveWebSiteAddress();
					LogUtil.i(BasicDataVersion.VERSION_WEBSITE_ADDR + "  ---> " + ret);
					break;
				case BasicDataVersion.FLAG_TRACK_INTERVAL:
					ret = saveKeepWatchTrackInterval();
					LogUtil.i(BasicDataVersion.VERSION_WATCHTRACK_INTERVAL + "  ---> " + ret);
					break;
				case BasicDataVersion.FLAG_EMERGENCY_TASK:
					ret = saveEmergencyTaskCompleted();
					LogUtil.i(BasicDataVersion.VERSION_EMERGENCY_TASK + "  ---> " + ret);
					break;					
				}
				// Example: if only step 3 fails, the round ends with allRet false, time becomes 1
				// and all five steps run again, including those that already succeeded.
				allRet = allRet && ret;
			}
			
			// A failure in any step causes another round. At most 3 rounds run.
			if(allRet == true) {
				break;
			}
			
			time++;
		}
		
		// The helper is closed before the callback, so nothing may use it after SyncEnd.
		dbHelper.close();
		
		if(iSyncData != null) {
			// Called on this worker thread, not the UI thread; after three failed rounds it
			// receives false.
			iSyncData.SyncEnd(allRet);
		}
	}
	
	@SuppressWarnings("unused")
    private boolean DataVersionCheck() {
		boolean blnValue = false;
		int Code = 0;
		
		switch (Code) {
		case 0:
			JSONArray jsonArray = JsonUtil.GetJsonArray("{data:[{name:GetParamType, version:0},{name:GetParamLevel, version:0}]}",
					"data");
			if (jsonArray != null && jsonArray.length() != 0) {
				BasicDataVersion.Versions.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					String key = JsonUtil.GetJsonObjStringValue(jsonObj,"name");
					int value = JsonUtil.GetJsonObjIntValue(jsonObj,"version");
					BasicDataVersion.Versions.put(key,value);
				}
				blnValue = true;
			}
			break;
		}

		return blnValue;
	}
	
	private ArrayList<Parameter> GetParamTypeValues() {
		ArrayList<Parameter> mList = new ArrayList<Parameter>();
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.EVENT_TYPE;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(mContext);
		String result = webServiceManager.OpenConnect(uri);
		// Returns null when the server answers with a nonzero code or gives no answer at all.
		if (result != null && !result.equals("")) {
			int Code = JsonUtil.GetJsonInt(result, "code");
			switch (Code) {
			case 0:
				Gson gson = new Gson();
				ParameterData pd = gson.fromJson(result, ParameterData.class);
				// On code 0, Gson parses the whole reply and the list comes from
				// ParameterData.getPros.
				mList = pd.getPros();
				break;
			default:
				return null;
			}
			return mList;
		}

		// 服务器无返回时视为获取失败
		return null;
	}
	
	
	private ArrayList<Parameter> GetParamLevelValues() {
		ArrayList<Parameter> mList = new ArrayList<Parameter>();
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.EVENT_LEVEL;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(mContext);
		String result = webServiceManager.OpenConnect(uri);

		// A null or empty reply, or a code other than 0, gives null, which SaveParamLevelValues
		// treats as a failed step.
		if (result != null && !result.equals("")) {
			int Code = JsonUtil.GetJsonInt(result, "code");
			switch (Code) {
			case 0:
				Gson gson = new Gson();
				ParameterData pd = gson.fromJson(result, ParameterData.class);
				mList = pd.getPros();
				break;
			default:
				return null;
			}
			return mList;
		}
		// 服务器无返回时视为获取失败
		return null;
	}

	private boolean SaveParamTypeValues() {
		// The table is cleared inside the transaction below, only once the list has arrived, so a
		// failed fetch leaves the stored rows. Level values are inserted into the same table
		// afterwards, which is why this step must run first.
        boolean blnValue = false;
        // 保存事件类型参数
        try {
        	
        	//将插入数据转换成事务，一次性提交所有数据
			dbHelper.getWritableDatabase().beginTransaction();
            
			// The network fetch happens while the transaction is already open, before anything is
			// written.
			ArrayList<Parameter> list = GetParamTypeValues();
			if (list != null) {
				dbHelper.clearTable("Parameters");
				for (Parameter param : list) {    // 遍历参数列表并逐条插入
					// Key and Value are stored as their String.valueOf text.
					String sql_ins=  "insert into Parameters(ParamCode,ParamValue) values (?,?);";
					dbHelper.getWritableDatabase().execSQL(sql_ins,
							new Object[] {String.valueOf(param.Key), String.valueOf(param.Value)});
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
				blnValue = true;
			}
		} catch (Exception ex) {

		} 
		finally {
			// When no list arrived, ending without setTransactionSuccessful rolls back the
			// inserts.
			dbHelper.getWritableDatabase().endTransaction();
		}
		return blnValue;
	}

	/**
	 * Level rows are added to the table without clearing it, on top of what SaveParamTypeValues
	 * just wrote. If the type step fails in a round while this one succeeds, these rows are
	 * inserted again beside those already stored.
	 */
	private boolean SaveParamLevelValues() {
        boolean blnValue = false;
        try {
			dbHelper.getWritableDatabase().beginTransaction();
	        
			ArrayList<Parameter> list = GetParamLevelValues();
			if (list != null) {
				for (Parameter param : list) {    // 遍历参数列表并逐条插入
					String sql_ins=  "insert into Parameters(ParamCode,ParamValue) values (?,?);";
					dbHelper.getWritableDatabase().execSQL(sql_ins,
							new Object[] {String.valueOf(param.Key), String.valueOf(param.Value)});
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
				blnValue = true;
			}
		} catch (Exception ex) {

		} 
		finally {
			// Without setTransactionSuccessful, as after a null list or a thrown insert, this
			// rolls back every insert.
			dbHelper.getWritableDatabase().endTransaction();
		}
		return blnValue;
	}
	
	private boolean saveWebSiteAddress() {
        boolean blnValue = false;
	    try {
	    	// 未取到地址时保留已保存的地址，本步失败
	    	String addr = GetWebSiteAddress();
	    	if (addr == null || addr.equals("")) {
	    		return false;
	    	}
			// commit writes the preference synchronously on this thread before the step reports
			// success.
			SharedPreferences sp = mContext.getSharedPreferences("USER_CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("RESOURCEADDR", addr);
			editor.commit();
			blnValue = true;
			
		} catch (Exception e) {
		}
		
	    return blnValue;
	}
	
	private String GetWebSiteAddress() {
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.GET_CONFIG;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(mContext);

		String result = webServiceManager.OpenConnect(uri);
		// Property.ResourceAddr takes whatever GetJsonString returns before saveWebSiteAddress
		// checks it. A failed fetch can therefore change this field while the saved preference
		// keeps its old address.
		Property.ResourceAddr = JsonUtil.GetJsonString(result, "GetConfigResult");

		return Property.ResourceAddr;
	}
	
	private int getKeepWatchTrackInterval() {
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.KEEPWATCH_TRACKINTERVAL;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(mContext);

		String configValue = JsonUtil.GetJsonString(webServiceManager.OpenConnect(uri), "GetConfigResult");
		// The config text holds a scan span and an optional watch interval, separated by a
		// semicolon. Example: 10;120 gives span 10 and interval 120, 0 gives 5 and 60, and -3;0
		// also gives 5 and 60. Text that does not split into integers throws before any Property
		// field is set, and saveKeepWatchTrackInterval turns that into a failed step.
		String[] config = configValue.split(";");
		LogUtil.e("服务器返回的间隔时间="+config.toString());
		int bScanSpan = Integer.parseInt(config[0]);
		int watchInterval = 60;
		if (config.length>1) {
			watchInterval = Integer.parseInt(config[1]);
		}
		if (bScanSpan<=0) {
			bScanSpan = 5;
		}
		if (watchInterval<=0) {
			watchInterval = 60;
		}
		Property.WatchTrackInterval = watchInterval;
		Property.BaiduScanSpan = bScanSpan;
		return Property.WatchTrackInterval;
	}
	
	private boolean saveKeepWatchTrackInterval() {
        boolean blnValue = false;
	    try {
	    	// The interval is saved twice, in USER_CONFIG as WATCHTRACKINTERVAL and in the
	    	// LoginInfo row. The boolean from saveWatchTrackInterval is not checked, so the step
	    	// succeeds once the preference is committed.
	    	int interval = getKeepWatchTrackInterval();
			SharedPreferences sp = mContext.getSharedPreferences("USER_CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("WATCHTRACKINTERVAL", interval);
			editor.commit();
			saveWatchTrackInterval(mContext,interval);
			blnValue = true;
			
		} catch (Exception e) {
		}
		
	    return blnValue;
	}
	
	public static boolean saveWatchTrackInterval(Context context,int value) {
		boolean result = true;
		DBHelper dbHelper = new DBHelper(context);		
		try {
			// Updates the row of the current Property.UserId. It returns false only on an
			// exception, so an update that matches no row still returns true.
			String sql = "update LoginInfo set watchTrackInterval = ? where userId = ?;";
			dbHelper.getWritableDatabase().execSQL(sql,
					new Object[] {String.valueOf(value), String.valueOf(Property.UserId)});
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return result;
	}
	
	private boolean saveEmergencyTaskCompleted() {
        boolean blnValue = false;
	    try {
	    	String result = GetEmergencyTaskCompleted();
			// An error reply (a non-zero code, or text that is not JSON, as when the server
			// cannot be reached) fails the step, which causes another sync round, and leaves the
			// stored tasks alone.
			if (JsonUtil.GetJsonInt(result, "code") != 0) {
				return false;
			}
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
			Gson gson = gsonb.create();
			ExecutedTask mDetail = gson.fromJson(result, ExecutedTask.class);
			// A Gson parse error or an exception from Insert lands in the catch and fails the
			// step.
			ExecutedTaskResult.Insert(mContext,mDetail.GetExecutedTaskByUserIdResult);
			blnValue = true;
		} catch (Exception e) {
		}
		
	    return blnValue;
	}
	
	private String GetEmergencyTaskCompleted() {
		// The query asks for page 1 with 10 items per page, so each sync requests only that first
		// page.
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.EXECUTETASK + Property.UserId + "&pageIndex=1&pageSize=10";
		WCFServiceMananger webServiceManager = new WCFServiceMananger(mContext);
		String result = webServiceManager.OpenConnect(uri);
		LogUtil.e("同步:已完成紧急任务列表=" + result);
		return result;
	}
}
