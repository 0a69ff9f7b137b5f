/*
 * Stores and reads records of finished patrol points in the local PatrolTaskComplete table. Each
 * static method creates its own DBHelper, runs one SQL statement, and closes the helper (and any
 * cursor) in its finally block, so callers need no setup or call order. Reads filter either by the
 * current Property.UserId or by a point status id. Errors are printed and swallowed: a read
 * returns what it collected so far or 0, the delete returns false, and the insert just returns.
 */
package fensaro.panzhou.xg.Patrol;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;

public class PatrolTaskFinished {

    public long ID;
    public String userId = "";
    public String PointstatusId = "";
    public String longitude = "";
    public String latitude = "";
    public String dt = "";

    /**
     * Builds one object per row whose userId equals Property.UserId, copying the id, userId,
     * pointStatusId, longitude, latitude and dt columns; the integer id is widened into the long
     * ID field, and no matching rows give an empty list.
     */
    public static ArrayList<PatrolTaskFinished> LocalLoad(Context mContext) {
        ArrayList<PatrolTaskFinished> tasks = new ArrayList<>();
        Cursor cursor = null;
        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(mContext);
            String sql;
            sql = "select * from PatrolTaskComplete where userId =?";
            String[] sqlArgs = {String.valueOf(Property.UserId)};
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, sqlArgs);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PatrolTaskFinished task = new PatrolTaskFinished();
                    task.ID = cursor.getInt(cursor.getColumnIndex("id"));
                    task.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    task.PointstatusId = cursor.getString(cursor.getColumnIndex("pointStatusId"));
                    task.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    task.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    task.dt = cursor.getString(cursor.getColumnIndex("dt"));
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeCursor(cursor);
            dbHelper.close();
        }
        return tasks;
    }

    /**
     * 根据ID删除本地数据
     *
     * @return true成功删除本地数据, false未成功删除本地数据
     */
    public static boolean DeleteWatchTrack(Context mContext, long Id) {
        // Reports true whenever execSQL returns without throwing, so it only signals that the
        // statement ran, not how many rows it removed.
        boolean isSuccessDelete;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            // 根据ID将此条数据删除
            String sql = "delete from  PatrolTaskComplete where id = '" + Id + "';";
            dbHelper.execSQL(sql);
            isSuccessDelete = true;
        } catch (Exception e) {
            isSuccessDelete = false;
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return isSuccessDelete;
    }

    /**
     * Runs the same user-filtered select as LocalLoad but only keeps the cursor's row count, so it
     * stays 0 when the user has no rows or the query fails.
     */
    public static int GetReportEventCount(Context mContext) {
        int count = 0;
        Cursor cursor = null;
        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(mContext);
            String sql;
            sql = "select * from PatrolTaskComplete where userId =?";
            String[] sqlArgs = {String.valueOf(Property.UserId)};
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, sqlArgs);
            if (cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeCursor(cursor);
            dbHelper.close();
        }
        LogUtil.i(" PatrolTaskFinished count is " + count);
        return count;
    }

    /**
     * Counts rows for one pointStatusId across every stored userId, since the query has no user
     * filter; for example, three saved rows for point "P1" return 3.
     */
    public static int GetPatrolTaskCompleteTimes(Context mContext, String pointStatusId) {
        int CompleteTimes = 0;
        Cursor cursor = null;
        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(mContext);
            String sql;
            sql = "select * from PatrolTaskComplete where pointStatusId =?";
            String[] sqlArgs = {String.valueOf(pointStatusId)};
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, sqlArgs);
            if (cursor.getCount() > 0) {
                CompleteTimes = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeCursor(cursor);
            dbHelper.close();
        }
        LogUtil.i(" patrol task complete times is " + CompleteTimes);
        return CompleteTimes;
    }

    /**
     * Uses bound arguments for all five columns; dt comes from CommonUtils.getCurDateSerializer()
     * at save time, so the task's own dt is ignored, and ID is not part of the insert.
     */
    public static void SavePatrolTaskHasCompleted(PatrolTaskFinished task, Context mContext) {
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            String sql;
            sql = "insert into PatrolTaskComplete(userId,pointStatusId,longitude,latitude,dt) values (?,?,?,?,?);";
            Object[] sqlArgs = {task.userId, task.PointstatusId, task.longitude, task.latitude, CommonUtils.getCurDateSerializer()};
            dbHelper.getWritableDatabase().execSQL(sql, sqlArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

}
