/*
 * Keeps three JSON-encoded lists of patrol event results (untreated, pending, processed) in
 * columns of the local OffLineData table. It also asks the server how many events are pending and
 * checks the local DisposalReport table for a report on an event. Each getter reads its column
 * from the first row its query returns and turns it back into an ArrayList with Gson. Each saver
 * serializes the whole list with Gson and overwrites its column in the row whose Id equals
 * Property.UserId. Every method opens a fresh DBHelper and closes it before returning, so no
 * database state is held between calls.
 */
package fensaro.panzhou.xg.PatrolEvent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.WCFServiceMananger;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatrolEvent {
	/**
	 * Filled by Gson from the GetEventsResult key of the server's event-list reply in
	 * checkPatrolEventMsg; the static cache methods do not use it.
	 */
	public List<PatrolEventResult> GetEventsResult;
	
	/**
	 * 巡视上报缓存信息未处理
	 * @param ctx
	 * @return
	 */
	public static ArrayList<PatrolEventResult> getPatrolEventUntreated(Context ctx)
	{
		// With no stored value, an empty table or a failed query, json stays null and Gson returns
		// null for it, so callers get a null list rather than an empty one.
		DBHelper dbHelper = new DBHelper(ctx);
		String[] columns = new String[]{
			"Patrolevent_Untreated"
		};
		String json =null;
		try
		{
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null, null, null, null);	
			if(cursor.getCount() > 0)
			{
				// Only the first returned row is read, even if the table holds several.
				cursor.moveToFirst();
				json =  cursor.getString(cursor
						.getColumnIndex("Patrolevent_Untreated"));
			}
			cursor.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			dbHelper.close();
		}
		Gson gson = new Gson();  
		return gson.fromJson(json,new TypeToken<ArrayList<PatrolEventResult>>() {
        }.getType());  
	}
	
	/**
	 * 保存巡视上报缓存信息未处理
	 * @param list
	 * @param ctx
	 * @return
	 */
	public static boolean SavePatrolEventUntreated(ArrayList<PatrolEventResult> list,Context ctx)
	{
	    Gson gson = new Gson();
	    // The whole list replaces the stored column value with no merge, so callers must pass the
	    // complete list; a null list is written as the JSON text null and reads back as null.
	    String json = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try
		{
			String sql = "update OffLineData set Patrolevent_Untreated = ? where Id = ?;";
			dbHelper.getWritableDatabase().execSQL(sql, new Object[]{json, Property.UserId});
			// true means only that execSQL did not throw; an UPDATE whose Id matches no row
			// changes nothing and still returns true.
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			dbHelper.close();
		}
	}
	
	/**
	 * 巡视上报 获取待处理事件总数
	 * @param ctx
	 * @return
	 */
	public static int getPatrolEventPendingCount(Context ctx)
	{
		// With no pending data the getter returns null, size() throws a NullPointerException, the
		// empty catch swallows it and 0 is returned; a stored list of 3 events gives 3.
		int count = 0;
		try
		{
			count = PatrolEvent.getPatrolEventPending(ctx).size();
		}
		catch (Exception e)
		{
		}
		return count;
	}
	
	/**
	 * 巡视上报缓存信息待处理
	 * @param ctx
	 * @return
	 */
	public static ArrayList<PatrolEventResult> getPatrolEventPending(Context ctx)
	{
		// Same read path as the untreated getter but on Patrolevent_Pending, with the same null
		// result when nothing is stored.
		DBHelper dbHelper = new DBHelper(ctx);
		String[] columns = new String[]{
			"Patrolevent_Pending"
		};
		String json =null;
		try
		{
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null, null, null, null);	
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				json =  cursor.getString(cursor
						.getColumnIndex("Patrolevent_Pending"));
			}
			cursor.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			dbHelper.close();
		}
		Gson gson = new Gson();  
		return gson.fromJson(json,new TypeToken<ArrayList<PatrolEventResult>>() {
        }.getType());  
	}
	
	/**
	 * 保存巡视事件
	 * @param list
	 * @param ctx
	 * @return
	 */
	public static boolean SavePatrolEventPending(ArrayList<PatrolEventResult> list,Context ctx)
	{
	    Gson gson = new Gson();
	    String json = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try
		{
			// Writes the column that getPatrolEventPending and getPatrolEventPendingCount read
			// back, using the same whole-list overwrite and true/false rule.
			String sql = "update OffLineData set Patrolevent_Pending = ? where Id = ?;";
			dbHelper.getWritableDatabase().execSQL(sql, new Object[]{json, Property.UserId});
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			dbHelper.close();
		}
	}
	
	/**
	 * 巡视上报缓存信息已处理
	 * @param ctx
	 * @return
	 */
	public static ArrayList<PatrolEventResult> getPatrolEventProcessed(Context ctx)
	{
		// Same read path and null result as the other getters, on the Patrolevent_Processed
		// column.
		DBHelper dbHelper = new DBHelper(ctx);
		String[] columns = new String[]{
			"Patrolevent_Processed"
		};
		String json =null;
		try
		{
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null, null, null, null);	
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				json =  cursor.getString(cursor
						.getColumnIndex("Patrolevent_Processed"));
			}
			cursor.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			dbHelper.close();
		}
		Gson gson = new Gson();  
		return gson.fromJson(json,new TypeToken<ArrayList<PatrolEventResult>>() {
        }.getType());  
	}
	
	/**
	 * 保存巡视事件
	 * @param list
	 * @param ctx
	 * @return
	 */
	public static boolean SavePatrolEventProcessed(ArrayList<PatrolEventResult> list,Context ctx)
	{
	    Gson gson = new Gson();
	    String json = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(ctx);
		try
		{
			// Same whole-list overwrite and true/false rule as the other savers, on the
			// Patrolevent_Processed column.
			String sql = "update OffLineData set Patrolevent_Processed = ? where Id = ?;";
			dbHelper.getWritableDatabase().execSQL(sql, new Object[]{json, Property.UserId});
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			dbHelper.close();
		}
	}
	
	/**
	 * 查看巡视事件上报处理状态-待处理
	 * @return
	 */
	public static int checkPatrolEventMsg(Context context)
	{
		int mNum = 0;
		WCFServiceMananger webServiceManager = new WCFServiceMananger(context);
		// Asks for status 2 for the current user, first page, pageSize 100; the count returned is
		// the size of that single page.
		String uri = CommonFunc.GetServer(context)+Constant_URL.EVENT_LIST+"userId="+Property.UserId+"&status=2&pageIndex=1&pageSize=100";
		String result = webServiceManager.OpenConnect(uri);
		// A null or empty reply skips parsing and yields 0.
		if(result != null && !result.equals(""))
		{
			int Code = JsonUtil.GetJsonInt(result, "code");
			// Only code 0 is treated as a usable reply; any other code returns 0.
			switch (Code) {
			case 0: // 获取正常
				GsonBuilder gsonb = new GsonBuilder();
				// Date fields in the reply are parsed by DateDeserializer instead of Gson's
				// default date handling.
				gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
				Gson gson = gsonb.create();
				try
				{
					// The reply is decoded into a PatrolEvent so that its GetEventsResult field
					// holds the list; a parse error or a missing list (size() on null) is
					// swallowed and leaves the count at 0.
					PatrolEvent reply = gson.fromJson(result, PatrolEvent.class);
					mNum = reply.GetEventsResult.size();
				}
				catch(Exception ex)
				{
				}
				break;
			default:
				break;
			}
		}
		return mNum;
	}
	
	/**
	 * 根据eventId查询处置报告是否完成
	 * @param context
	 * @param eventId
	 * @return
	 */
	public static boolean QueryDisposalReportEvent(Context context,String eventId) {
		DBHelper dbHelper = null;
		Cursor cursor = null;
		boolean result = false;
		try{
			dbHelper = new DBHelper(context);
			// eventId is bound as a parameter; any matching row, or several, makes the result
			// true.
			String sql = "select * from DisposalReport where eventId =?";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args = new String[]{eventId};
            cursor = db.rawQuery(sql, args);
            if(cursor.getCount() > 0){
            	result = true;
            }
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// Releases the cursor and helper whether or not the query succeeded; a failed query
			// leaves result false.
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		LogUtil.i(" query DisposalReport result is "+result);
		return result;
	}
}
