/*
 * Models one event report and stores it in the local EventReport table, keyed by SessionId.
 * AddReportEvent inserts a report, LocalLoad reads back those whose SessionId equals
 * Property.UserId, GetReportEventCount counts the same rows, and DeleteReportEvent removes one by
 * ID. Each method opens its own DBHelper and closes it before returning, so no connection is
 * shared between calls. Field names differ from column names: ReportedType maps to Type,
 * ReportedLevel to Level, Reporteder to Reporter, AppendixUrl to AttachList and Dt to DateTime.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Property;

import java.util.ArrayList;

public class ReportEvent {
    /**
     * Row ID from the table's ID column, filled by LocalLoad and passed to DeleteReportEvent.
     */
    public long ID;
    /**
     * 身份标识
     */
    public String SessionId = "";
    /**
     * 事件类型
     */
    public String ReportedType = "";
    /**
     * 事件等级
     */
    public String ReportedLevel = "";
    /**
     * 汇报人员
     */
    public String Reporteder = "";
    /**
     * 事件内容
     */
    public String Description = "";
    /**
     * 附件
     */
    public String AppendixUrl = "";
    /**
     * 经度
     */
    public String Longitude = "";
    /**
     * 纬度
     */
    public String Latitude = "";
    /**
     * 时间
     */
    public String Dt = "";

    public ReportEvent() {
    }

    /**
     * Returns every stored report whose SessionId equals String.valueOf(Property.UserId). Errors
     * are printed, and the rows read so far are returned, which may be an empty list.
     */
    public static ArrayList<ReportEvent> LocalLoad(Context context) {
        ArrayList<ReportEvent> events = new ArrayList<ReportEvent>();
        DBHelper dbh = null;
        Cursor cur = null;
        try {
            dbh = new DBHelper(context);
            String sql = "select * from EventReport where SessionId =?";
            cur = dbh.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(Property.UserId)});
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    ReportEvent event = new ReportEvent();
                    event.ID = cur.getLong(cur.getColumnIndex("ID"));
                    event.SessionId = cur.getString(cur.getColumnIndex("SessionId"));
                    event.ReportedType = cur.getString(cur.getColumnIndex("Type"));
                    event.ReportedLevel = cur.getString(cur.getColumnIndex("Level"));
                    event.Reporteder = cur.getString(cur.getColumnIndex("Reporter"));
                    event.Description = cur.getString(cur.getColumnIndex("Description"));
                    event.AppendixUrl = cur.getString(cur.getColumnIndex("AttachList"));
                    event.Longitude= cur.getString(cur.getColumnIndex("Longitude"));
                    event.Latitude = cur.getString(cur.getColumnIndex("Latitude"));
                    event.Dt = cur.getString(cur.getColumnIndex("DateTime"));
                    events.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbh.closeCursor(cur);
            dbh.close();
        }
        return events;
    }
    /**
     * Runs the same query as LocalLoad but returns only the row count, which is 0 when nothing
     * matches or the query fails.
     */
    public static int GetReportEventCount(Context context) {
        int result = 0;
        DBHelper dbh = null;
        Cursor cur = null;
        try {
            dbh = new DBHelper(context);
            String sql = "select * from EventReport where SessionId =?";
            // Full rows are selected here only so they can be counted.
            cur = dbh.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(Property.UserId)});
            if (cur.getCount() > 0) {
                result = cur.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbh.closeCursor(cur);
            dbh.close();
        }
        return result;
    }
    /**
     * Returns false only if execSQL throws; deleting an ID that has no row still returns true.
     */
    public static boolean DeleteReportEvent(Context con, long id) {
        boolean result = true;
        DBHelper dbh = new DBHelper(con);
        String sql;
        try {
            sql = "delete from  EventReport where ID = '" + id + "';";
            dbh.execSQL(sql);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            dbh.close();
        }
        return result;
    }

    /**
     * The table assigns the ID, and event.ID is not updated after the insert; failures are printed
     * and not reported to the caller.
     */
    public static void AddReportEvent(Context con, ReportEvent event) {
        DBHelper dbh = new DBHelper(con);
        String sql;
        try {
            // values are bound as parameters so quotes in user text cannot break the statement
            sql = "insert into EventReport(SessionId,Reporter,Type,Level,Longitude,Latitude,Description,AttachList,DateTime) values (?,?,?,?,?,?,?,?,?);";
            // String.valueOf turns a null field into the text null rather than SQL NULL.
            dbh.getWritableDatabase().execSQL(sql, new Object[]{
                    String.valueOf(event.SessionId),
                    String.valueOf(event.Reporteder),
                    String.valueOf(event.ReportedType),
                    String.valueOf(event.ReportedLevel),
                    String.valueOf(event.Longitude),
                    String.valueOf(event.Latitude),
                    String.valueOf(event.Description),
                    String.valueOf(event.AppendixUrl),
                    String.valueOf(event.Dt)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbh.close();
        }
    }
}
