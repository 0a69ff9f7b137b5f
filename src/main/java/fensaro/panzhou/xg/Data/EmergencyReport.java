/*
 * Keeps emergency feedback reports in the local EmergencyReport table, following the same pattern
 * as the disposal reports. Load and count filter on Property.UserId, add and delete go through raw
 * SQL, and each call opens and closes its own DBHelper. The AppendixUrl field maps to the
 * AttachList column in both directions.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

public class EmergencyReport {
	public long ID;
	
	public String userId="";
	public String taskId="";
	public String feedbackContent="";
	public String taskStatus="";
	public String dt="";
	public String AppendixUrl="";
	
	
	
	public EmergencyReport()
	{
		
	}
	
	/**
	 * Returns an empty list when nothing matches or the query fails before any row is read; rows
	 * read before a failure are kept.
	 */
	public static ArrayList<EmergencyReport>  LocalLoad(Context context)
	{
		DBHelper dbHelper = null;
		Cursor cursor = null;
		ArrayList<EmergencyReport> Reports = new ArrayList<EmergencyReport>();

		try {
			dbHelper = new DBHelper(context);

			String sListSql="select * from EmergencyReport where userId =?";
				String args[]= {String.valueOf(Property.UserId)};
		
			cursor = dbHelper.getReadableDatabase().rawQuery(sListSql, args);
			if(cursor.getCount() > 0)
			{
				while (cursor.moveToNext()) {
					
					EmergencyReport info=new EmergencyReport();
					info.ID =cursor.getInt(cursor.getColumnIndex("id"));
					info.userId =cursor.getString(cursor.getColumnIndex("userId"));
					info.taskId =cursor.getString(cursor.getColumnIndex("taskId"));
					info.feedbackContent =cursor.getString(cursor.getColumnIndex("feedbackContent"));
					info.taskStatus =cursor.getString(cursor.getColumnIndex("taskStatus"));
					info.dt =cursor.getString(cursor.getColumnIndex("dt"));
					// AttachList is copied as stored; any format inside it is left to the caller.
					info.AppendixUrl =cursor.getString(cursor.getColumnIndex("AttachList"));
					Reports.add(info);
					
	    		}
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}

		return Reports;
	}
	
	
	/**
	 * Counts matching rows through the full query's cursor; a failure reports 0, the same as an
	 * empty table.
	 */
	public static int GetReportEventCount(Context context)
	{
		DBHelper dbHelper = null;
		Cursor cursor = null;
		int nResult = 0;

		try {
			dbHelper = new DBHelper(context);
		
			String sListSql="select * from EmergencyReport where userId =?";
			String args[]= {String.valueOf(Property.UserId)};
			cursor = dbHelper.getReadableDatabase().rawQuery(sListSql, args);
			if(cursor.getCount() > 0)
			{
				nResult=cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
		
		LogUtil.i(" EmergencyReport count is " + nResult);
		return nResult;
	}
	
	
	/**
	 * An id with no row still returns true; only an exception from execSQL gives false.
	 */
	public static boolean DeleteReportEvent(Context context, long ID)
	{
		DBHelper dbHelper = null;
		dbHelper = new DBHelper(context);
		
		try 
		{
			String SqlText  = "delete from  EmergencyReport where id = '"+ID+"';";
			dbHelper.execSQL(SqlText);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			dbHelper.close();
		}
		
		return true;	
	}
	
	
	/**
	 * Instance method: a caller needs some EmergencyReport object to call it, yet it inserts the
	 * Report argument, not this. Errors are printed and swallowed, so the caller cannot tell
	 * whether the row was written.
	 */
	public void  AddReportEvent(Context context,EmergencyReport Report)
	{
		DBHelper dbHelper = null;
        dbHelper = new DBHelper(context);
		try 
		{
			// Column order here must match the value order below; AppendixUrl lands in AttachList,
			// and id is left to the table.
			String SqlText = "insert into EmergencyReport(userId,taskId,feedbackContent,taskStatus,dt,AttachList) values ('"+
					escapeSql(Report.userId)+"','"+
					escapeSql(Report.taskId)+"','"+
					escapeSql(Report.feedbackContent)+"','"+
					escapeSql(Report.taskStatus)+"','"+
					escapeSql(Report.dt)+"','"+
					escapeSql(Report.AppendixUrl)+"');";

			dbHelper.execSQL(SqlText);				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			dbHelper.close();
		}
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(Object value)
	{
		// String.valueOf turns null into the four letters null, so a field set to null is stored
		// as that text; a quote such as it's is stored via it''s.
		return String.valueOf(value).replace("'", "''");
	}
	
}
