/*
 * Stores and reads named points, each with coordinates, name and description, in the local table
 * addWatchTrackPoint, following the same pattern as the track reports. Loading and counting select
 * only rows whose userId equals Property.UserId, while inserting takes the userId from the given
 * object. Every call builds a fresh DBHelper and closes it in finally, so calls share no open
 * connection. Failures are printed and swallowed: the loader keeps the points already read, the
 * count stays 0, delete gives false and the insert is skipped.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

public class WatchTrackPoint {
	public long ID;
	public String userId = "";
	public String longitude = "";
	public String latitude = "";
	public String name = "";
	public String description="";

	public static ArrayList<WatchTrackPoint> LocalLoad(Context c) {
		ArrayList<WatchTrackPoint> rs = new ArrayList<WatchTrackPoint>();
		DBHelper db = null;
		Cursor cr = null;
		try {
			db = new DBHelper(c);
			String sql = "select * from addWatchTrackPoint where userId =?";
			cr = db.getReadableDatabase().rawQuery(
					sql,
					new String[] { String.valueOf(Property.UserId) });
			if (cr.getCount() > 0) {
				while (cr.moveToNext()) {
					WatchTrackPoint point = new WatchTrackPoint();
					// id is read as a long, matching the ID field, so values beyond the int range
					// stay intact.
					point.ID = cr.getLong(cr.getColumnIndex("id"));
					point.userId = cr.getString(cr.getColumnIndex("userId"));
					point.longitude = cr.getString(cr.getColumnIndex("longitude"));
					point.latitude = cr.getString(cr.getColumnIndex("latitude"));
					point.name = cr.getString(cr.getColumnIndex("name"));
					point.description = cr.getString(cr.getColumnIndex("description"));
					rs.add(point);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeCursor(cr);
			db.close();
		}
		return rs;
	}

	public static int GetAddWatchTrackCount(Context c) {
		int count = 0;
		DBHelper db = null;
		Cursor cr = null;
		try {
			db = new DBHelper(c);
			String sql = "select * from addWatchTrackPoint where userId =?";
			cr = db.getReadableDatabase().rawQuery(
					sql,
					new String[] { String.valueOf(Property.UserId) });
			// An empty result keeps count at 0; otherwise it is the row total, e.g. five saved
			// points give 5.
			if (cr.getCount() > 0) {
				count = cr.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeCursor(cr);
			db.close();
		}
		LogUtil.i(" WatchTrackPoint count is " + count);
		return count;
	}

	public static boolean DeleteWatchTrack(Context c, long ID) {
		DBHelper db = new DBHelper(c);
		try {
			// Deletes by id without checking the user; success only means no exception, not that a
			// row existed.
			String sqlCmd = "delete from  addWatchTrackPoint where id = '" + ID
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

	/**
	 * A null point throws inside the try when its fields are read, so the error is printed and
	 * nothing is inserted.
	 */
	public static void AddWatchTrack(Context c, WatchTrackPoint w) {
		DBHelper db = new DBHelper(c);
		try {
			String sqlInsertHeader = "insert into addWatchTrackPoint(userId,longitude,latitude,name,description) values (?,?,?,?,?);";
			// String.valueOf stores a null field as the text "null"; id is not supplied, so the
			// table definition decides its value.
			db.getWritableDatabase().execSQL(
					sqlInsertHeader,
					new Object[] { String.valueOf(w.userId),
							String.valueOf(w.longitude),
							String.valueOf(w.latitude),
							String.valueOf(w.name),
							String.valueOf(w.description) });
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			db.close();
		}
	}
}
