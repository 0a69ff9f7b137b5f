/*
 * Holds one executed emergency task and mirrors it into the local Emergencytask table. The list
 * Insert replaces the table's contents: it clears the table, then passes each task to the single
 * Insert, which skips any task whose TaskId is already stored. UpdateFlag and Delete address rows
 * by the numeric id, so they act only when that id matches a stored row. All SQL is built as text,
 * with string fields passed through escapeSql.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ExecutedTaskResult implements Serializable {
	/**
	 * Values written to the Flag column; UpdateFlag can mark a row deleted while keeping it,
	 * unlike Delete, which removes it.
	 */
	public static final int FLAG_NOT_DELETED = 0;
	public static final int FLAG_DELETED = 1;
	/**
	 * Shared static helper set by the list Insert; the single-item Insert uses it, and creates it
	 * when no list Insert has run yet.
	 */
	private static DBHelper dbHelper = null;

	/**
	 * Starts at -1 and is not set by Insert, so an object carries a row id only if other code
	 * assigns it.
	 */
	public Long id = -1L;
	public int flag = FLAG_NOT_DELETED;
	public String TaskInvokerName;
	public Date CreateTime;

	public String Creator;
	public String Modifier;
	public Date ModifyTime;

	public String TaskContent;
	public Date TaskCreateTime;
	public Date TaskEndTime;
	public String TaskFeedback;
	public String TaskId;
	public String TaskInvoker;
	public String TaskStatus;
	public String UserId;



	public String RecordId;
	/**
	 * Stored as one JSON text column via Gson rather than as separate rows.
	 */
	public String[] Resources;


	public ExecutedTaskResult() {
	}

	/**
	 * Clears the table before the empty check, so a null or empty list leaves Emergencytask empty.
	 * Of tasks sharing a TaskId in the list, only the first is kept, because later ones find it
	 * already stored.
	 */
	public static void Insert(Context context,List<ExecutedTaskResult> ExecuTasks){
		dbHelper = new DBHelper(context);

		dbHelper.clearTable("Emergencytask");
		if(ExecuTasks == null || ExecuTasks.size() == 0)
			return;

		for(ExecutedTaskResult executedTaskResult : ExecuTasks){
			Insert(context,executedTaskResult);
		}
	}

	/**
	 * Uses the static dbHelper set by the list Insert, or creates it when called first.
	 */
	public static void Insert(Context context, ExecutedTaskResult ExecuTask) {
		if (ExecuTask == null)
			return;
		if (dbHelper == null)
			dbHelper = new DBHelper(context);

		String[] columns = new String[] { "TaskId" };
		// Looks up an existing row by TaskId; a null TaskId is matched as the text null, i.e.
		// TaskId='null'.
		String seletStr="TaskId='"+escapeSql(ExecuTask.TaskId)+"'";

		Cursor cursor = dbHelper.exeSql("Emergencytask",columns,seletStr,null,null,null,null);
		// Inserts only when no row has this TaskId; an existing row is left untouched, not
		// updated.
		if(cursor.getCount() <= 0)
		{
			try {
				Gson gson = new Gson();
				// Dates go through CommonUtils.ConvertDate, text through escapeSql, and Resources
				// through Gson first, so a null array is stored as the JSON text null. Flag is
				// written as quoted text, e.g. '0'.
				String sql = "insert into Emergencytask(CreateTime,Creator,Modifier,ModifyTime," +
						"RecordId,TaskContent,TaskCreateTime,TaskEndTime,TaskFeedback," +
						"TaskId,TaskInvoker,TaskStatus,TaskInvokerName,Resources," +
						"UserId," +
						"Flag" +
						") values ('"+
						CommonUtils.ConvertDate(ExecuTask.CreateTime)+"','"+
						escapeSql(ExecuTask.Creator)+"','"+
						escapeSql(ExecuTask.Modifier)+"','"+
						CommonUtils.ConvertDate(ExecuTask.ModifyTime)+"','"+
						escapeSql(ExecuTask.RecordId)+"','"+
						escapeSql(ExecuTask.TaskContent)+"','"+
						CommonUtils.ConvertDate(ExecuTask.TaskCreateTime)+"','"+
						CommonUtils.ConvertDate(ExecuTask.TaskEndTime)+"','"+
						escapeSql(ExecuTask.TaskFeedback)+"','"+
						escapeSql(ExecuTask.TaskId)+"','"+
						escapeSql(ExecuTask.TaskInvoker)+"','"+
						escapeSql(ExecuTask.TaskStatus)+"','"+
						escapeSql(ExecuTask.TaskInvokerName)+"','"+
						escapeSql(gson.toJson(ExecuTask.Resources))+"','"+
						escapeSql(ExecuTask.UserId)+"','"+
						ExecuTask.flag+"');";

				LogUtil.d( "存储紧急任务item Sql语句= " + sql);
				dbHelper.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e( "sql存储报错=" + e.toString());
			} finally {
				// The cursor and helper are closed on both paths, including after a failed insert.
				dbHelper.closeCursor(cursor);
				dbHelper.close();
			}

		}else{
			dbHelper.closeCursor(cursor);
			dbHelper.close();
			return;
		}


	}

	/**
	 * Sets Flag for the row whose Id equals the object's id; if no row matches, nothing changes
	 * and no error is raised.
	 */
	public static void UpdateFlag(Context context,ExecutedTaskResult executedTaskResult){
		if(executedTaskResult == null)
			return ;


		DBHelper dbHelper = new DBHelper(context);

		try {
			String sql = "update Emergencytask set Flag = '" + executedTaskResult.flag  +"" +
					"' where Id" +
					" = '"+ executedTaskResult.id + "';";
			dbHelper.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Removes the row outright; a null argument is ignored.
	 */
	public static void Delete(Context context,ExecutedTaskResult executedTaskResult){

		if(executedTaskResult != null){
			DBHelper dbHelper = new DBHelper(context);

			try {
				String sql = "delete from Emergencytask where Id" +
						"= '"+executedTaskResult.id+"';";
				dbHelper.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}

	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public String toString() {
		return "ExecutedTaskResult{" +
				"id=" + id +
				", flag=" + flag +
				", TaskInvokerName='" + TaskInvokerName + '\'' +
				", CreateTime=" + CreateTime +
				", Creator='" + Creator + '\'' +
				", Modifier='" + Modifier + '\'' +
				", ModifyTime=" + ModifyTime +
				", TaskContent='" + TaskContent + '\'' +
				", TaskCreateTime=" + TaskCreateTime +
				", TaskEndTime=" + TaskEndTime +
				", TaskFeedback='" + TaskFeedback + '\'' +
				", TaskId='" + TaskId + '\'' +
				", TaskInvoker='" + TaskInvoker + '\'' +
				", TaskStatus='" + TaskStatus + '\'' +
				", UserId='" + UserId + '\'' +
				", RecordId='" + RecordId + '\'' +
				", Resources=" + Arrays.toString(Resources) +
				'}';
	}
}
