/*
 * Keeps offline emergency-task progress and checks for pending tasks. getEmergencyProcess and
 * SaveEmergencyProcess move a list of ExecutedTaskResult to and from the EmergencytaskProcessing
 * column of OffLineData as one JSON text, and getEmergencyProcessCount counts that stored list.
 * checkEmergencyMsg asks the server for the current user's unexecuted tasks and counts them.
 * GetEmergencyReport checks the local EmergencyReport table for a task id.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 未执行任务
 * 
 */
public class UnExecutedTask {
	/**
	 * Gson fills this from the server reply's field of the same name; checkEmergencyMsg reads only
	 * its size.
	 */
	public List<ExecutedTaskResult> GetUnExecuteTaskByUserIdResult;

	/**
	 * 获取离线保存的任务处理情况
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getEmergencyProcessCount(Context ctx) {
		int count = 0;
		try {
			// When nothing is stored, getEmergencyProcess returns null and size() throws here, so
			// the count falls back to 0.
			count = getEmergencyProcess(ctx).size();
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * 获取离线保存的任务处理情况
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<ExecutedTaskResult> getEmergencyProcess(Context ctx) {
		DBHelper dbHelper = new DBHelper(ctx);
		String json = null;
		final String[] columns = {"EmergencytaskProcessing"};
		try {
			// All the filter arguments are null, so every row matches, but only the first row's
			// text is read.
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null, null, null,null);
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				json = cursor.getString(cursor.getColumnIndex("EmergencytaskProcessing"));
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			dbHelper.close();
		}
		Gson gson = new Gson();
		// If nothing was stored, json stays null and this returns null rather than an empty
		// list, so callers must check for null.
		return gson.fromJson(json,new TypeToken<ArrayList<ExecutedTaskResult>>() {}.getType());
	}
	
	/**
	 * 保存列表数据到数据库中
	 * 
	 * @param list
	 */
	public static boolean SaveEmergencyProcess(ArrayList<ExecutedTaskResult> list,Context ctx) {
		Gson gson = new Gson();
		// The whole list becomes one JSON text that replaces the column's previous value.
		String json= gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			
			// The row is picked by Id equal to Property.UserId; an update that matches no row
			// throws nothing and still returns true.
			String sql = "update OffLineData set EmergencytaskProcessing = ? where Id = ?;";
			dbHelper.getWritableDatabase().execSQL(sql,
					new Object[] {json, String.valueOf(Property.UserId)});
		} catch (Exception ex) {
			return false;
		}
		finally {
			dbHelper.close();
		}
		return true;
	}

	/**
	 * 检查未完成的紧急任务
	 * 
	 * @param context
	 */
	public static int checkEmergencyMsg(Context context) {
		// 读取未完成的任务消息
		int mNum = 0;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(context);
		String uri = CommonFunc.GetServer(context) + Constant_URL.UNEXECUTETASK
				+ Property.UserId;
		String result = webServiceManager.OpenConnect(uri);
		LogUtil.e("检查未完成的紧急任务消息=" + result);

		// A null or empty reply, and any code other than 0, leave the count at 0.
		if (result != null && !result.equals("")) {
			int Code = JsonUtil.GetJsonInt(result, "code");
			switch (Code) {
			case 0:
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
				Gson gson = gsonb.create();
				try {
					// A reply that fails to parse, or one without the list so that size() throws,
					// also gives 0.
					UnExecutedTask unExecuted = gson.fromJson(result,
							UnExecutedTask.class);
					mNum = unExecuted.GetUnExecuteTaskByUserIdResult.size();

				} catch (Exception e) {
					mNum = 0;
				}
				break;
			}
		}
		return mNum;
	}

	
	/**
	 * 查询自己是否回复了上报
	 */
	public static boolean GetEmergencyReport(Context context, String taskId) {
		boolean result = false;
		DBHelper dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = new DBHelper(context);
			// Any matching row counts as a reply, whatever its other columns hold; taskId is bound
			// as a parameter, not pasted into the SQL.
			String sql = "select * from EmergencyReport where taskId =?";
			String [] selectionArgs = {taskId};
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
			if (cursor.getCount()>0) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		LogUtil.i(" get EmergencyReport result is " + result);
		return result;
	}
}
