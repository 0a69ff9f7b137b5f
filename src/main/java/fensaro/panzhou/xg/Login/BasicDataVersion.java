/*
 * Holds data-version numbers for the basic lookup tables, both in static fields and as
 * NAME/Version rows in the basicdata table. GetVersions loads the rows into VParamType,
 * VParamLevel and VLiveCase. Each setter updates its field and then rewrites its row through
 * SetVersions. The FLAG constants number the steps that SyncDataThread walks in order, and the
 * VERSION strings name rows and label log lines.
 */
package fensaro.panzhou.xg.Login;

import android.content.Context;
import android.database.Cursor;

import fensaro.panzhou.xg.Data.DBHelper;

import java.util.HashMap;
import java.util.Map;

public class BasicDataVersion {
	/**
	 * SyncDataThread runs these in ascending order; FLAG_INVALID matches no step, so the first
	 * real step is 1.
	 */
	public final static int FLAG_INVALID                = 0;
	public final static int FLAG_PARAM_TYPE             = 1;
	public final static int FLAG_PARAM_LEVEL            = 2;
	public final static int FLAG_WEBSITE_ADDR			= 3;
	public final static int FLAG_TRACK_INTERVAL		    = 4;
	public final static int FLAG_EMERGENCY_TASK		    = 5;
	
	/**
	 * Marks a version that has not been loaded; ResetVersions puts all three fields back to it.
	 */
	public final static int VERSION_INVALID             = -1;
	
	public final static String VERSION_PARAM_TYPE       = "GetParamType";
	public final static String VERSION_PARAM_LEVEL      = "GetParamLevel";
	public final static String VERSION_LIVECASE         = "GetLiveCase";
	public final static String VERSION_WEBSITE_ADDR     = "WbesiteAddr";
	public final static String VERSION_WATCHTRACK_INTERVAL = "WatchTrackInterval";
	public final static String VERSION_EMERGENCY_TASK   = "EmergencyTasks";
	
	/**
	 * SyncDataThread.DataVersionCheck clears this name-to-version map and refills it.
	 */
	public static Map<String, Integer> Versions 		= new HashMap<String, Integer>();
	
	public static int VParamType                        = VERSION_INVALID;
	public static int VParamLevel                       = VERSION_INVALID;
	public static int VLiveCase                         = VERSION_INVALID;
	
	public static void ResetVersions() {
		VParamType = VERSION_INVALID;
		VParamLevel = VERSION_INVALID;
		VLiveCase = VERSION_INVALID;
	}
	
	/**
	 * 获得在数据库中保存的各种版本号
	 * @param context
	 */
	public static void GetVersions(Context context){
		DBHelper dbHelper = new DBHelper(context);
		final String[] columns = {"NAME","Version"};
		Cursor cursor = null;    	    	
		try {
			cursor = dbHelper.exeSql("basicdata", columns, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
				    String name    = cursor.getString(cursor.getColumnIndex("NAME"));
				    int version    = cursor.getInt(cursor.getColumnIndex("Version"));
				    // Names match case-insensitively, and other names are skipped. A name with no
				    // row leaves its field as it was, so call ResetVersions first to get a clean
				    // load.
				    if(name.equalsIgnoreCase(VERSION_PARAM_TYPE)) {
				    	VParamType = version;
				    }
				    else if(name.equalsIgnoreCase(VERSION_PARAM_LEVEL)) {
				    	VParamLevel = version;
				    }
				    else if(name.equalsIgnoreCase(VERSION_LIVECASE)) {
				    	VLiveCase = version;
				    }				   				    
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			dbHelper.closeCursor(cursor);
			dbHelper.close();
		}
	}
	
	/**
	 * 保存指定名称的版本号，已有记录先删除
	 */
	public static void SetVersions(Context context,String name, int version){
		
    	DBHelper dbHelper = new DBHelper(context);
        try {
            // Deleting before inserting keeps at most one row per name from this method. The two
            // statements run separately, so if the insert throws, the name is left with no row and
            // the error is only printed.
            String sql_del = "delete from basicdata where NAME = ?;";
            dbHelper.getWritableDatabase().execSQL(sql_del, new Object[] {name});
            
            String sql_ins=  "insert into basicdata(NAME,Version) values (?,?);";
            dbHelper.getWritableDatabase().execSQL(sql_ins,
                    new Object[] {name, String.valueOf(version)});   
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
        	dbHelper.close();
        }
	}
	
	public static void setVParamType(Context context,int version) {
		// The field changes first and keeps the new value even if the save fails.
		VParamType = version;
		SetVersions(context,VERSION_PARAM_TYPE,version);
	}
	
	public static void setVParamLevel(Context context,int version) {
		VParamLevel = version;
		SetVersions(context,VERSION_PARAM_LEVEL,version);
	}
	
	public static void setVLiveCase(Context context,int version) {
		VLiveCase = version;
		SetVersions(context,VERSION_LIVECASE,version);
	}
}
