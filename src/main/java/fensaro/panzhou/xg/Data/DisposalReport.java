/*
 * Stores disposal reports in the local DisposalReport table and reads them back for the current
 * user. LocalLoad and GetReportEventCount filter on Property.UserId, while AddReportEvent writes
 * whatever userId the report carries. Each method opens its own DBHelper and closes it before
 * returning, and errors are printed rather than thrown.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

//应急事件表
public class DisposalReport {
	public long ID;
	public String eventId;   //事件ID
	public String userId="";
	public String dealResult="";  //处置经过
	public String dt="";
	
	/**
	 * Returns a new list, never null; an exception during reading leaves the rows read so far in
	 * it.
	 */
	public static ArrayList<DisposalReport>  LocalLoad(Context context)
	{
		DBHelper dbHelper = null;
		Cursor cursor = null;
		ArrayList<DisposalReport> Reports = new ArrayList<DisposalReport>();

		try {
			dbHelper = new DBHelper(context);

			String sListSql="select * from DisposalReport where userId =?";
				// The user id is bound as a parameter in its string form rather than spliced into
				// the SQL text.
				String args[]= {String.valueOf(Property.UserId)};
		
			cursor = dbHelper.getReadableDatabase().rawQuery(sListSql, args);
			if(cursor.getCount() > 0)
			{
				while (cursor.moveToNext()) {
					
					DisposalReport info=new DisposalReport();
					// id is read as an int and widened into the long field.
					info.ID =cursor.getInt(cursor.getColumnIndex("id"));
					info.eventId =cursor.getString(cursor.getColumnIndex("eventId"));
					info.userId =cursor.getString(cursor.getColumnIndex("userId"));
					info.dealResult =cursor.getString(cursor.getColumnIndex("dealResult"));
					info.dt =cursor.getString(cursor.getColumnIndex("dt"));
					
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
	 * Counts by fetching every matching row and taking the cursor's count; it returns 0 both when
	 * no row matches and when the query fails.
	 */
	public static int GetReportEventCount(Context context)
	{
		DBHelper dbHelper = null;
		Cursor cursor = null;
		int nResult = 0;

		try {
			dbHelper = new DBHelper(context);
		
			String sListSql="select * from DisposalReport where userId =?";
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
		
		LogUtil.i(" DisposalReport count is " + nResult);
		return nResult;
	}
	
	
	/**
	 * Returns false only when execSQL throws; deleting an id with no row still returns true. The
	 * id is written as a quoted literal, e.g. ID 5 gives where id = '5'.
	 */
	public static boolean DeleteReportEvent(Context context, long ID)
	{
		DBHelper dbHelper = null;
		dbHelper = new DBHelper(context);
		
		try 
		{
			String SqlText  = "delete from  DisposalReport where id = '"+ID+"';";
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
	 * The id column is left out of the insert, so the table supplies it; every text field goes
	 * through escapeSql first.
	 */
	public static void  AddReportEvent(Context context,DisposalReport Report)
	{
		DBHelper dbHelper = null;
        dbHelper = new DBHelper(context);
		try 
		{
			String SqlText = "insert into DisposalReport(userId,eventId,dealResult,dt) values ('"+ 
						escapeSql(Report.userId)+"','"+
						escapeSql(Report.eventId)+"','"+
						escapeSql(Report.dealResult)+"','"+
						escapeSql(Report.dt)+"');";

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
		// For example it's becomes it''s, which SQLite stores as it's; a null value becomes the
		// four-letter text null.
		return String.valueOf(value).replace("'", "''");
	}
	
}
