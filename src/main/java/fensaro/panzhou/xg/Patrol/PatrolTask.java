/*
 * Holds the Gson model for the server's task-list reply, plus static helpers around it. Two pairs
 * of methods read and write lists of task records as JSON text in the Patroltask_Process and
 * Patroltask_Completed columns of the OffLineData table. Each of these calls opens and closes its
 * own DBHelper. checkPatrolTaskMsg fetches the same task list from the server and counts the tasks
 * whose done count is still below the required count. A task counts as completed once WatchedTimes
 * reaches WatchTimes, which is the split the completed-tasks screen also uses.
 */
package fensaro.panzhou.xg.Patrol;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 巡查任务对象
 * 
 * **/
public class PatrolTask {
	/**
	 * Filled by Gson from the reply's array of the same name; it stays null when the reply has no
	 * such array.
	 */
	public List<EventResult> GetWatchTaskListResult;
	

	/**
	 * 获取巡查任务已经处理的个数
	 * */
	public static int getPatrolTaskProcessCount(Context ctx) {
		// The result is 0 whenever reading fails: with no stored row or text, getPatrolTaskProcess
		// returns null, size() throws, and the empty catch swallows the exception.
		int count = 0;
		try {
			count = getPatrolTaskProcess(ctx).size();
		}catch (Exception ex){
		}
		return count;
	}

	/**
	 * 获取巡查任务已经处理信息
	 */
	public static ArrayList<EventResult> getPatrolTaskProcess(Context ctx) {
		// Reads the Patroltask_Process column of the first OffLineData row and parses its JSON
		// back into a list. No row, a read error or a null column all give null rather than an
		// empty list, because Gson returns null for null input.
		DBHelper dbHelper = new DBHelper(ctx);
		Cursor cursor = null;
		String res;
		String[] columns = new String[] { "Patroltask_Process" };
		try {
			cursor = dbHelper.exeSql("OffLineData", columns, null, null, null,
					null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				res = cursor.getString(cursor.getColumnIndex("Patroltask_Process"));
			} else {
				res = null;
			}
		} catch (Exception e) {
			res = null;
			e.printStackTrace();
		} finally {
			// The cursor and the helper are closed on every path, so the JSON text has to be
			// copied into res before the finally block runs.
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		Gson gson = new Gson();
		return gson.fromJson(res,
				new TypeToken<ArrayList<EventResult>>() {
				}.getType());
	}

	/**
	 * 保存已经处理的巡查信息
	 */
	public static boolean SavePatrolTaskProcess(ArrayList<EventResult> list,
			Context ctx) {
		// The whole list is serialized, so each save replaces the column's previous JSON. A null
		// list is written as the text null, which reads back as a null list.
		Gson gson = new Gson();
		String json = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			// sqlEscapeString wraps both values in single quotes and doubles any quotes inside
			// them, so apostrophes in the JSON do not end the literal. Only the row whose Id
			// equals the current Property.UserId is updated.
			String sql = "update OffLineData set Patroltask_Process = "
					+ DatabaseUtils.sqlEscapeString(json) + " where Id = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(Property.UserId)) + ";";
			dbHelper.execSQL(sql);
			// true only means the statement ran without throwing; an Id that matches no row
			// updates nothing and still returns true.
			return true;

		} catch (Exception e) {
			return false;
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 获取巡查任务已经完成信息
	 */
	public static ArrayList<EventResult> getPatrolTaskCompleted(Context ctx) {
		// Same read path as getPatrolTaskProcess, applied to the Patroltask_Completed column; it
		// also yields null when there is nothing stored.
		DBHelper dbHelper = new DBHelper(ctx);
		Cursor cursor = null;
		String res;
		String[] columns = new String[] { "Patroltask_Completed" };
		try {
			cursor = dbHelper.exeSql("OffLineData", columns, null, null, null,
					null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				res = cursor.getString(cursor
						.getColumnIndex("Patroltask_Completed"));
			} else {
				res = null;
			}
		} catch (Exception e) {
			res = null;
			e.printStackTrace();
		} finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		Gson gson = new Gson();
		return gson.fromJson(res,
				new TypeToken<ArrayList<EventResult>>() {
				}.getType());
	}

	/**
	 * 保存已经完成的巡查信息
	 */
	public static boolean SavePatrolTaskCompleted(ArrayList<EventResult> list,
			Context ctx) {
		// Mirrors SavePatrolTaskProcess for the Patroltask_Completed column, with the same
		// escaping and the same match on the user's row.
		Gson gson = new Gson();
		String json = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			String sql = "update OffLineData set Patroltask_Completed = "
					+ DatabaseUtils.sqlEscapeString(json) + " where Id = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(Property.UserId)) + ";";
			dbHelper.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			dbHelper.close();
		}

	}

	/**
	 * 获取未完成巡查任务的数目
	 * 
	 * **/
	public static int checkPatrolTaskMsg(Context context) {
		// Waits for OpenConnect to return the reply text; a null or empty reply counts as zero
		// tasks.
		WCFServiceMananger webServiceManager = new WCFServiceMananger(context);
		// The URL is the configured server, then the TASK_LIST path, then the user id appended
		// directly.
		String uri = CommonFunc.GetServer(context) + Constant_URL.TASK_LIST
				+ Property.UserId;
		String result = webServiceManager.OpenConnect(uri);
		if (result == null || result.equals("")) {
			return 0;
		}
		int mMsgCount = 0;
		// Only a code of 0 is parsed; any other code falls through the switch and returns 0.
		int Code = JsonUtil.GetJsonInt(result, "code");
		switch (Code) {
		case 0:
			GsonBuilder gsonb = new GsonBuilder();
			// DateDeserializer is registered so that the Date fields of EventResult are parsed by
			// it rather than by Gson's default date handling.
			gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
			Gson gson = gsonb.create();
			try {
				PatrolTask reply = gson.fromJson(result, PatrolTask.class);
				ArrayList<EventResult> unfinished = new ArrayList<EventResult>();
				// Example: WatchedTimes "2" with WatchTimes "3" is counted as unfinished, while
				// "3" of "3" is not. A non-numeric count or a missing list throws into the empty
				// catch before mMsgCount is assigned, so the result is then 0.
				for (EventResult item : reply.GetWatchTaskListResult) {
					if (Integer.valueOf(item.WatchedTimes) < Integer
							.valueOf(item.WatchTimes)) {
						unfinished.add(item);
					}
				}
				mMsgCount = unfinished.size();
			} catch (Exception e) {
			}
			break;
		}
		return mMsgCount;
	}

	/**
	 * One task record as the server sends it. The counts are numeric strings that callers compare
	 * after Integer.valueOf. BeginTime and EndTime are time strings that the adapters cut at their
	 * last colon.
	 */
	public static class EventResult {
		public String WatchDate;
		public String PositionY;
		public String PointName;
		public Date WatchBeginDate;
		public String Description;
		public Date LastWatchDatetime;
		public String WatchTypeName;
		public Date ModifyTime;
		public String Modifier;
		public String UserId;
		public String Creater;
		public String WatchType;
		public String WatchedTimes;
		public Date WatchEndDate;
		public String PointId;
		public String BeginTime;
		public String OrgId;
		public Date CreateTime;
		public String ID;
		public String EndTime;
		public String PositionX;
		public String WatchTimes;

		@Override
		public String toString() {
			return "EventResult{" + "WatchDate='" + WatchDate + '\''
					+ ", PositionY='" + PositionY + '\'' + ", PointName='"
					+ PointName + '\'' + ", WatchBeginDate=" + WatchBeginDate
					+ ", Description='" + Description + '\''
					+ ", LastWatchDatetime=" + LastWatchDatetime
					+ ", WatchTypeName='" + WatchTypeName + '\''
					+ ", ModifyTime=" + ModifyTime + ", Modifier='" + Modifier
					+ '\'' + ", UserId='" + UserId + '\'' + ", Creater='"
					+ Creater + '\'' + ", WatchType='" + WatchType + '\''
					+ ", WatchedTimes='" + WatchedTimes + '\''
					+ ", WatchEndDate=" + WatchEndDate + ", PointId='" + PointId
					+ '\'' + ", BeginTime='" + BeginTime + '\'' + ", OrgId='"
					+ OrgId + '\'' + ", CreateTime=" + CreateTime + ", ID='"
					+ ID + '\'' + ", EndTime='" + EndTime + '\''
					+ ", PositionX='" + PositionX + '\'' + ", WatchTimes='"
					+ WatchTimes + '\'' + '}';
		}
	}
}
