/*
 * Keeps coordinate reports in the local table WatchtrackReport, one row per report holding user
 * id, longitude, latitude and dt as text. Loading and counting match rows against the current
 * Property.UserId, while adding stores whatever userId the passed object carries. Each method
 * opens its own DBHelper and closes it before returning, so no connection is shared between calls.
 * Errors are printed and swallowed: loading returns the rows read so far, counting falls back to
 * 0, deleting returns false and adding writes nothing.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

public class WatchTrack {
	public long ID;
	public String userId = "";
	public String longitude = "";
	public String latitude = "";
	public String dt = "";

	public static ArrayList<WatchTrack> LocalLoad(Context c) {
		ArrayList<WatchTrack> rs = new ArrayList<WatchTrack>();
		DBHelper db = null;
		Cursor cr = null;
		try {
			db = new DBHelper(c);
			String sql = "select * from WatchtrackReport where userId =?";
			cr = db.getReadableDatabase().rawQuery(
					sql,
					new String[] { String.valueOf(Property.UserId) });
			// With no matching rows the list comes back empty; moveToNext starts before the first
			// row, so each row is visited once.
			if (cr.getCount() > 0) {
				while (cr.moveToNext()) {
					WatchTrack track = new WatchTrack();
					track.ID = cr.getInt(cr.getColumnIndex("id"));
					track.userId = cr.getString(cr.getColumnIndex("userId"));
					track.longitude = cr.getString(cr.getColumnIndex("longitude"));
					track.latitude = cr.getString(cr.getColumnIndex("latitude"));
					track.dt = cr.getString(cr.getColumnIndex("dt"));
					rs.add(track);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the loop or after a caught exception, so the cursor and helper are
			// released on both paths.
			db.closeCursor(cr);
			db.close();
		}
		return rs;
	}

	public static int GetReportEventCount(Context c) {
		int count = 0;
		DBHelper db = null;
		Cursor cr = null;
		try {
			db = new DBHelper(c);
			String sql = "select * from WatchtrackReport where userId =?";
			cr = db.getReadableDatabase().rawQuery(
					sql,
					new String[] { String.valueOf(Property.UserId) });
			if (cr.getCount() > 0) {
				// Equals the number of matched rows, e.g. three reports for the user give 3.
				count = cr.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeCursor(cr);
			db.close();
		}
		LogUtil.i(" WatchTrack count is " + count);
		return count;
	}

	public static boolean DeleteWatchTrack(Context c, long ID) {
		DBHelper db = new DBHelper(c);
		try {
			// Matches on id alone, whatever the user; true comes back even when no row matched,
			// because only an exception yields false.
			String sqlCmd = "delete from  WatchtrackReport where id = '" + ID
					+ "';";
			db.execSQL(sqlCmd);
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	public static void AddWatchTrack(Context c, WatchTrack w) {
		DBHelper db = new DBHelper(c);
		// A null track writes nothing.
		if (w != null) {
			try {
				String sqlInsertHeader = "insert into WatchtrackReport(userId,longitude,latitude,dt) values (?,?,?,?);";
				// id is left out of the column list, so its value comes from the table definition;
				// String.valueOf turns a null field into the text "null", not SQL NULL.
				db.getWritableDatabase().execSQL(
						sqlInsertHeader,
						new Object[] { String.valueOf(w.userId),
								String.valueOf(w.longitude),
								String.valueOf(w.latitude),
								String.valueOf(w.dt) });
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				db.close();
			}
		}
	}
}
