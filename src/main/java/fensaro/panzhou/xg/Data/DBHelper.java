/*
 * Defines the schema of the app's local SQLite database and the helper that opens it: column-name
 * constants for eleven tables, the CREATE statements run when the database is first made, and an
 * upgrade path that drops everything and rebuilds. clearTable, exeSql and execSQL each obtain the
 * writable database, whose first access makes the framework call onCreate, or onUpgrade after
 * DB_VERSION rises. Cursors from exeSql stay open until the caller closes them, for which
 * closeCursor accepts null.
 */
package fensaro.panzhou.xg.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 加载基础数据库
 */
@SuppressWarnings("unused")
public final class DBHelper extends SQLiteOpenHelper {
	/**
	 * The database file takes this name as given, with no extension, inside the app's databases
	 * directory.
	 */
	private static final String DB_NAME = "Fensaro_xg";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
	 * wipes all tables; onDowngrade isn't overridden, so a database holding a higher version fails
	 * to open with this class.
	 */
	private static final int DB_VERSION = 13;


	//param参数表
	public static final String PARAMETERS_TABLE_NAME = "Parameters";
	/**
	 * The Parameters table has no key, so the same ParamCode can be stored in several rows, and
	 * readers must handle duplicates.
	 */
	public static final String PARAMETERS_CODE = "ParamCode";
	public static final String PARAMETERS_VALUE = "ParamValue";


	//basicdata
	public static final String BASICDATA_TABLE_NAME = "basicdata";
	/**
	 * NAME is the primary key of basicdata, so a plain insert of a name already present violates
	 * the key.
	 */
	public static final String BASICDATA_NAME = "NAME";
	public static final String BASICDATA_VERSION = "Version";

	public static final String EVENT_REPORT_TABLE_NAME = "EventReport";
	/**
	 * AUTOINCREMENT means ids of deleted rows are never handed out again, so a local id stays
	 * unique for the life of the database file.
	 */
	public static final String EVENT_REPORT_ID = "ID";//事件上传编号(本地临时ID)
	public static final String EVENT_REPORT_SESSIONID = "SessionId";//事件上传编号(正式ID)
	public static final String EVENT_REPORT_TYPE = "Type";//事件类型(事件类型)
	public static final String EVENT_REPORT_LEVEL = "Level";//事件等级(事件等级)
	public static final String EVENT_REPORT_REPORTER = "Reporter";//上传用户id
	public static final String EVENT_REPORT_LATITUDE = "Latitude";//纬度
	public static final String EVENT_REPORT_LONGITUDE = "Longitude";//经度
	public static final String EVENT_REPORT_DESCRIPTION = "Description";//事件描述
	public static final String EVENT_REPORT_ATTACHLIST = "AttachList";//附件
    public static final String EVENT_REPORT_DATETIME = "DateTime";//事件上传时间

	//事件处理回传表
	public static final String DISPOSAL_REPORT_TABLE_NAME = "DisposalReport";
	public static final String DISPOSAL_REPORT_ID = "id";//id    INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String DISPOSAL_REPORT_USERID = "userId";//用户id	text
	public static final String DISPOSAL_REPORT_EVENTID = "eventId";//事件id	text
	public static final String DISPOSAL_REPORT_DEALRESULT = "dealResult";//处理结果text
	public static final String DISPOSAL_REPORT_DATETIME = "dt";//上传时间	TEXT
	public static final String DISPOSAL_REPORT_ATTACHLIST = "AttachList";//附件

	//应急任务反馈表
	public static final String EMERGENCY_REPORT_TABLE_NAME = "EmergencyReport";
	public static final String EMERGENCY_REPORT_ID = "id";//id    INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String EMERGENCY_REPORT_USERID = "userId";//用户id	text
	public static final String EMERGENCY_REPORT_TASKID = "taskId";//应急任务id	text
	public static final String EMERGENCY_REPORT_FEEDBACKCONTENT = "feedbackContent";//反馈内容text
	public static final String EMERGENCY_REPORT_TASKSTATUS = "taskStatus";//当前任务状态	text
	/**
	 * "dt", "id" and "userId" recur across several tables, so these constants name columns only
	 * within their own table.
	 */
	public static final String EMERGENCY_REPORT_DATETIME = "dt";//上传时间	TEXT
	public static final String EMERGENCY_REPORT_ATTACHLIST = "AttachList";//附件

	//巡检轨迹回传表
	public static final String WATCHTRACK_REPORT_TABLE_NAME = "WatchtrackReport";
	public static final String WATCHTRACK_REPORT_ID = "id";//id    INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String WATCHTRACK_REPORT_USERID = "userId";//用户id	text
	public static final String WATCHTRACK_REPORT_LONGITUDE = "longitude";//经度	text
	public static final String WATCHTRACK_REPORT_LATITUDE = "latitude";//纬度	text
	public static final String WATCHTRACK_REPORT_DATETIME = "dt";//上传时间	TEXT

	//离线数据
	public static final String OFFLINEDATA_TABLE_NAME = "OffLineData";
	/**
	 * Id is plain TEXT with no key in OffLineData, so duplicate Ids are accepted and one Id may
	 * map to many rows.
	 */
	public static final String OFFLINEDATA_ID = "Id";//id
	public static final String OFFLINEDATA_PATROLTASK_PROCESSING = "Patroltask_Process";//巡检任务进行中
	public static final String OFFLINEDATA_PATROLTASK_COMPLETED= "Patroltask_Completed";//巡检任务已完成
	public static final String OFFLINEDATA_PATROLEVENT_UNTREATED = "Patrolevent_Untreated";//巡检事件未处理
	public static final String OFFLINEDATA_PATROLEVENT_PENDING= "Patrolevent_Pending";//巡检事件待处理
	public static final String OFFLINEDATA_PATROLEVENT_PROCESSED= "Patrolevent_Processed";//巡检事件已处理
	public static final String OFFLINEDATA_EMERGENCYTASK_PROCESSING= "EmergencytaskProcessing";//应急任务进行中
	public static final String OFFLINEDATA_EMERGENCYTASK_COMPLETED= "EmergencytaskCompleted";//应急任务已完成



	//离线应急任务（本地临时数据保存）
	public static final String EMERGENCYTASK_TABLE_NAME = "Emergencytask";
	/**
	 * The local id is INTEGER AUTOINCREMENT, while TaskId holds the task's own id as text.
	 */
	public static final String EMERGENCYTASK_ID = "Id";   //(本地id)
	public static final String EMERGENCYTASK_CREATETIME = "CreateTime";   //CreateTime
	public static final String EMERGENCYTASK_CREATOR = "Creator";   //(创建者)
	public static final String EMERGENCYTASK_MODIFIER = "Modifier";   //(修改者)
	public static final String EMERGENCYTASK_MODIFYTIME = "ModifyTime";   //(修改时间)
	public static final String EMERGENCYTASK_RECORDID = "RecordId";   //(业务主记录id)
	public static final String EMERGENCYTASK_TASKCONTENT = "TaskContent";   //(任务内容)
	public static final String EMERGENCYTASK_TASKCREATETIME = "TaskCreateTime";   //(创建的具体时间)
	public static final String EMERGENCYTASK_TASKENDTIME = "TaskEndTime";   //(任务结束时间)
	public static final String EMERGENCYTASK_TASKFEEDBACK = "TaskFeedback";   //(任务反馈内容)
	public static final String EMERGENCYTASK_TASKID = "TaskId";   //(任务Id)
	public static final String EMERGENCYTASK_TASKINVOKER = "TaskInvoker";   //(调用人)
	public static final String EMERGENCYTASK_TASKSTATUS = "TaskStatus";   //(任务状态)
	public static final String EMERGENCYTASK_RESOURCES = "Resources";   //(任务附件)
	public static final String EMERGENCYTASK_TASKINVOKERNAME = "TaskInvokerName";   //(调用人名称)
	public static final String EMERGENCYTASK_USERID = "UserId";   //(用户id)
	public static final String EMERGENCYTASK_FLAG = "Flag";   //(标志位)



	//巡检任务完成反馈表
	public static final String PATROL_TASK_COMPLETE_TABLE_NAME = "PatrolTaskComplete";
	public static final String PATROL_TASK_COMPLETE_ID = "id";//id    INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String PATROL_TASK_COMPLETE_USERID = "userId";//用户id	text
	public static final String PATROL_TASK_COMPLETE_POINTSTATUSID = "pointStatusId";//巡检任务状态id	text
	public static final String PATROL_TASK_COMPLETE_LONGITUDE = "longitude";//经度	text
	public static final String PATROL_TASK_COMPLETE_LATITUDE = "latitude";//纬度	text
	public static final String PATROL_TASK_COMPLETE_DATETIME = "dt";//上传时间	TEXT

	//登录信息	LoginInfo
	public static final String LOGIN_INFO_TABLE_NAME = "LoginInfo";
	/**
	 * Nothing in the schema limits LoginInfo to one row, so several login rows can be stored side
	 * by side.
	 */
	public static final String LOGIN_INFO_ID = "id";//id  INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String LOGIN_INFO_USERID = "userId";//用户id	text
	public static final String LOGIN_INFO_USERNAME = "userName";//用户名	text
	public static final String LOGIN_INFO_PASSWORD = "password";//密码	text
	public static final String LOGIN_INFO_DISPLAY_NAME = "displayName";//显示名称	text
	public static final String LOGIN_INFO_ALLOWSTARTTIME = "allowStartTime";//允许启动时间	text
	/**
	 * Every LoginInfo column besides id is TEXT, so the interval is stored as a string and must be
	 * parsed to a number.
	 */
	public static final String LOGIN_INFO_WATCHTRACK_INTERVAL = "watchTrackInterval";//巡检间隔	text

	//添加巡检轨迹点
	public static final String ADD_WATCHTRACK_POINT_TABLE_NAME = "addWatchTrackPoint";
	public static final String ADD_WATCHTRACK_POINT_ID = "id";//id    INTEGER PRIMARY KEY AUTOINCREMENT,
	public static final String ADD_WATCHTRACK_POINT_USERID = "userId";//用户id	text
	public static final String ADD_WATCHTRACK_POINT_LONGITUDE = "longitude";//经度	text
	public static final String ADD_WATCHTRACK_POINT_LATITUDE = "latitude";//纬度	text
	public static final String ADD_WATCHTRACK_POINT_NAME = "name";//名称	text
	public static final String ADD_WATCHTRACK_POINT_DESCRIPTION = "description";//描述	text



	/**
	 * Opening is lazy: the constructor only records name and version, and the file is created or
	 * upgraded on the first getWritableDatabase or getReadableDatabase call.
	 */
	public DBHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs once when the database file does not yet exist, and again at the end of onUpgrade; IF
	 * NOT EXISTS keeps each statement harmless if a table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Both columns are TEXT with no key or NOT NULL, so any row is accepted, including NULL
		// values.
		String sql_param = "CREATE TABLE IF NOT EXISTS "+PARAMETERS_TABLE_NAME+" ("+PARAMETERS_CODE + " TEXT,"
				+ PARAMETERS_VALUE + " TEXT);";
		db.execSQL(sql_param);

		// With NAME as TEXT PRIMARY KEY, a lookup by name finds at most one version row.
		String sql_basicdata = "CREATE TABLE IF NOT EXISTS "+BASICDATA_TABLE_NAME+" ("+BASICDATA_NAME+" TEXT PRIMARY KEY ,"
				+ BASICDATA_VERSION + " INTEGER);";
		db.execSQL(sql_basicdata);

		// The built string begins "CREATE TABLE IF NOT EXISTS EventReport (ID INTEGER PRIMARY KEY
		// AUTOINCREMENT,SessionId TEXT,..."; coordinates are TEXT, so they round-trip as strings.
		String sql_event_report = "CREATE TABLE IF NOT EXISTS "+EVENT_REPORT_TABLE_NAME+" ("+EVENT_REPORT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ EVENT_REPORT_SESSIONID + " TEXT,"
				+ EVENT_REPORT_TYPE + " TEXT,"
				+ EVENT_REPORT_LEVEL + " TEXT,"
				+ EVENT_REPORT_REPORTER + " TEXT,"
				+ EVENT_REPORT_LATITUDE + " TEXT,"
				+ EVENT_REPORT_LONGITUDE + " TEXT,"
				+ EVENT_REPORT_DESCRIPTION + " TEXT,"
				+ EVENT_REPORT_ATTACHLIST + " TEXT,"
				+  EVENT_REPORT_DATETIME+ " TEXT);";
		db.execSQL(sql_event_report);

		String sql_disposal_report = "CREATE TABLE IF NOT EXISTS "+DISPOSAL_REPORT_TABLE_NAME+" ("+DISPOSAL_REPORT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DISPOSAL_REPORT_USERID + " TEXT,"
				+ DISPOSAL_REPORT_EVENTID + " TEXT,"
				+ DISPOSAL_REPORT_DEALRESULT + " TEXT,"
				+  DISPOSAL_REPORT_DATETIME+ " TEXT,"
				+  DISPOSAL_REPORT_ATTACHLIST+ " TEXT);";
		db.execSQL(sql_disposal_report);

		String sql_emergency_report = "CREATE TABLE IF NOT EXISTS "+EMERGENCY_REPORT_TABLE_NAME+" ("+EMERGENCY_REPORT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ EMERGENCY_REPORT_USERID + " TEXT,"
				+ EMERGENCY_REPORT_TASKID + " TEXT,"
				+ EMERGENCY_REPORT_FEEDBACKCONTENT + " TEXT,"
				+ EMERGENCY_REPORT_TASKSTATUS + " TEXT,"
				+  EMERGENCY_REPORT_DATETIME+ " TEXT,"
				+  EMERGENCY_REPORT_ATTACHLIST+ " TEXT);";
		db.execSQL(sql_emergency_report);

		String sql_offlinedata = "CREATE TABLE IF NOT EXISTS "+OFFLINEDATA_TABLE_NAME+" ("+OFFLINEDATA_ID+" TEXT,"
				+ OFFLINEDATA_PATROLTASK_PROCESSING + " TEXT,"
				+ OFFLINEDATA_PATROLTASK_COMPLETED + " TEXT,"
				+ OFFLINEDATA_PATROLEVENT_UNTREATED + " TEXT,"
				+ OFFLINEDATA_PATROLEVENT_PENDING + " TEXT,"
				+ OFFLINEDATA_PATROLEVENT_PROCESSED+ " TEXT,"
				+  OFFLINEDATA_EMERGENCYTASK_PROCESSING+ " TEXT,"
				+  OFFLINEDATA_EMERGENCYTASK_COMPLETED+ " TEXT);";
		db.execSQL(sql_offlinedata);

		String sql_watchtrack_report = "CREATE TABLE IF NOT EXISTS "+WATCHTRACK_REPORT_TABLE_NAME+" ("+WATCHTRACK_REPORT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WATCHTRACK_REPORT_USERID + " TEXT,"
				+ WATCHTRACK_REPORT_LONGITUDE + " TEXT,"
				+ WATCHTRACK_REPORT_LATITUDE + " TEXT,"
				+  WATCHTRACK_REPORT_DATETIME+ " TEXT);";
		db.execSQL(sql_watchtrack_report);

		// Resources is a single TEXT column, so a task's attachments are stored as one string per
		// row.
		String sql_emergencytask_local = "CREATE TABLE IF NOT EXISTS " + EMERGENCYTASK_TABLE_NAME +
				" (" + EMERGENCYTASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				EMERGENCYTASK_CREATETIME + " TEXT," +
				EMERGENCYTASK_CREATOR + " TEXT," +
				EMERGENCYTASK_MODIFIER + " TEXT," +
				EMERGENCYTASK_MODIFYTIME + " TEXT," +
				EMERGENCYTASK_RECORDID + " TEXT," +
				EMERGENCYTASK_TASKCONTENT + " TEXT," +
				EMERGENCYTASK_TASKCREATETIME + " TEXT," +
				EMERGENCYTASK_TASKENDTIME + " TEXT," +
				EMERGENCYTASK_TASKFEEDBACK + " TEXT," +
				EMERGENCYTASK_TASKID + " TEXT," +
				EMERGENCYTASK_TASKINVOKER + " TEXT," +
				EMERGENCYTASK_TASKSTATUS + " TEXT," +
				EMERGENCYTASK_RESOURCES + " TEXT," +
				EMERGENCYTASK_TASKINVOKERNAME + " TEXT," +
				EMERGENCYTASK_USERID + " TEXT," +
				EMERGENCYTASK_FLAG + " TEXT" + ");";
		db.execSQL(sql_emergencytask_local);


		// pointStatusId links feedback to a status record only by text; no foreign key is
		// declared.
		String sql_patroltask_complete = "CREATE TABLE IF NOT EXISTS "+PATROL_TASK_COMPLETE_TABLE_NAME+" ("+PATROL_TASK_COMPLETE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PATROL_TASK_COMPLETE_USERID + " TEXT,"
				+ PATROL_TASK_COMPLETE_POINTSTATUSID + " TEXT,"
				+ PATROL_TASK_COMPLETE_LONGITUDE + " TEXT,"
				+  PATROL_TASK_COMPLETE_LATITUDE+ " TEXT,"
				+ PATROL_TASK_COMPLETE_DATETIME+ " TEXT);";
		db.execSQL(sql_patroltask_complete);

		String sql_login = "CREATE TABLE IF NOT EXISTS "+LOGIN_INFO_TABLE_NAME+" ("+LOGIN_INFO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ LOGIN_INFO_USERID + " TEXT,"
				+ LOGIN_INFO_USERNAME + " TEXT,"
				+ LOGIN_INFO_PASSWORD + " TEXT,"
				+ LOGIN_INFO_DISPLAY_NAME + " TEXT,"
				+ LOGIN_INFO_ALLOWSTARTTIME + " TEXT,"
				+  LOGIN_INFO_WATCHTRACK_INTERVAL+ " TEXT);";
		db.execSQL(sql_login);

		String sql_addwatchtrack_point = "CREATE TABLE IF NOT EXISTS "+ADD_WATCHTRACK_POINT_TABLE_NAME+" ("+ADD_WATCHTRACK_POINT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ADD_WATCHTRACK_POINT_USERID + " TEXT,"
				+ ADD_WATCHTRACK_POINT_LONGITUDE + " TEXT,"
				+ ADD_WATCHTRACK_POINT_LATITUDE + " TEXT,"
				+ ADD_WATCHTRACK_POINT_NAME + " TEXT,"
				+ ADD_WATCHTRACK_POINT_DESCRIPTION + " TEXT);";
		db.execSQL(sql_addwatchtrack_point);

	}

	/**
	 * Any version rise, from any old version, wipes every row: no data is migrated, so unsent
	 * reports, offline data and saved login rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These five names are tables onCreate never makes; IF EXISTS lets the drops pass on
		// databases without them.
		db.execSQL("DROP TABLE IF EXISTS TB_SYS_ParamDetail;");
		db.execSQL("DROP TABLE IF EXISTS LiveCase;");
		db.execSQL("DROP TABLE IF EXISTS Disposal;");
		// SQLite table names ignore case, so this drops the same table as EMERGENCYTASK_TABLE_NAME
		// ("Emergencytask") below; the second drop then finds nothing, and IF EXISTS keeps it from
		// failing.
		db.execSQL("DROP TABLE IF EXISTS EmergencyTask;");
		db.execSQL("DROP TABLE IF EXISTS WatchTrack;");
		db.execSQL("DROP TABLE IF EXISTS "+PARAMETERS_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+BASICDATA_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+EVENT_REPORT_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+DISPOSAL_REPORT_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+EMERGENCY_REPORT_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+WATCHTRACK_REPORT_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS "+OFFLINEDATA_TABLE_NAME+";");
		db.execSQL("DROP TABLE IF EXISTS " + EMERGENCYTASK_TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + PATROL_TASK_COMPLETE_TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + LOGIN_INFO_TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + ADD_WATCHTRACK_POINT_TABLE_NAME + ";");

		// Recreating runs only after all drops, so every table comes back empty with the current
		// columns.
		onCreate(db);
	}
	/**
	 * 清空表数据
	 */
	public void clearTable(String tableName) {
		if (tableName == null)
			return;
		String[] column = { "name" };
		// Looks up the name in sqlite_master with a bound argument, so the delete runs only for an
		// existing table of exactly that name; an unknown name returns silently.
		Cursor cursor = exeSql("sqlite_master",
				column, "type='table' and name=?", new String[] { tableName },
				null, null, null);
		if (!(cursor.getCount() > 0)) {
			cursor.close();
			return;
		}
		cursor.close();
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes all rows but keeps the table. For AUTOINCREMENT tables SQLite keeps the last id
		// in sqlite_sequence, so after clearing LoginInfo with ids up to 5, the next insert still
		// gets 6.
		db.execSQL("delete from " + tableName + ";");
	}

	/**
	 * 执行查询语句
	 */
	public Cursor exeSql(String table, String[] columns, String selection,
						 String[] selectionArgs, String groupBy, String having,
						 String orderBy) {
		// Uses the writable database even for reads, which can trigger onCreate or onUpgrade on
		// first use; the returned Cursor must be closed by the caller, for example through
		// closeCursor.
		SQLiteDatabase db = this.getWritableDatabase();
		return db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	/**
	 * Any exception, SQL errors included, is caught and only printed, so callers get no sign of
	 * failure and cannot tell a failed statement from one that ran.
	 */
	public void execSQL(String sql) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null-tolerant close for cursors from exeSql.
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
