/*
 * Holds the string paths of remote service endpoints and the integer status codes that describe
 * network, service and login outcomes. The endpoint strings are relative paths that begin with a
 * host placeholder and often end in "?" or "=" so that query values can be appended after them;
 * Base_Url holds a full http address. The error codes are read by
 * WCFServiceMananger.CreatErrorMsg, which turns some of them into JSON error replies.
 */
package fensaro.panzhou.xg.Net;

/**
 * The int codes are static final compile-time constants, which lets them serve as case labels in a
 * switch. The endpoint strings are public static but not final, so any code can reassign them
 * while the app runs.
 */
public class Constant_URL {

	/**
	 * A service path ending in "?wsdl", followed by three operation-name strings; none of these
	 * four values is read by the code in this document.
	 */
	public static final String MP_ISERVICE_INTERFACE_IMPL = "mapscope_webservice/webServices/service?wsdl";
	/**
	 * Compared with the endpoints below, these operation names carry no host prefix and no query
	 * part.
	 */
	public static final String MN_GET_ANIMALS = "GetAnimals";
	public static final String MN_GET_PLANTS = "GetPlants";
	public static final String MN_GET_FUNGI = "GetFungi";

	// 异常
	public static final int EXCEPTION = 911;

	// 无错误
	public static final int NORMAL = 0;

	// 1001：接口无法连接或连接地址错误
	public static final int EXP_NET_NO_CONNECT = 1001;

	// 连接超时
	public static final int EXP_NET_CONNECT_TIMEOUT = 1002;
	// 连接接口读取数据超时
	public static final int EXP_NET_READ_TIME_OUT = 1003;
	// 服务异常
	public static final int EXP_NET_SERVICE_ER = 1004;
	// 接口内部错误
	public static final int EXP_SERVICE_INTERNAL_ER = 1005;
	// 接口参数错误
	public static final int EXP_SERVICE_PARA_ER = 1006;

	// 1007：无法连接互联网
	public static final int EXP_NET_CONNECT_ERROR = 1007;

	// 登录相关
	// 用户账号错误
	public static final int EXP_LOGIN_USERNAME_ER = 2001;
	// 用户密码错误
	public static final int EXP_LOGIN_PASSWORD_ER = 2002;

	// session失效
	public static final int EXP_SESSION_INVALID = 2003;

	/** 接口服务器地址 */
	public static String Base_Url = "http://203.0.113.45:8010/";

	// 登录
	public static String LOGIN = "SOAS_HOST/UserService/LoginAuth?";

	// 开始巡视任务
	public static String START_PATROL = "Scenic_host/KeepWatchApp.svc/BeginWatch";

	// 结束巡视任务
	public static String STOP_PATROL = "Scenic_host/KeepWatchApp.svc/EndWatch";

	// 提交巡视轨迹
	public static String PATROL_TRACK = "Scenic_host/KeepWatchApp.svc/AddWatchTrack";

	// 提交巡视轨迹
	public static String PATROL_TRACKS = "Scenic_host/KeepWatchApp.svc/AddWatchTracks";

	// 事件详情
	public static String EVENT_DETAIL = "Scenic_host/KeepWatchApp.svc/GetEvent?";

	// 上传通用文件
	public static String UPLOAD_FILE = "Scenic_host/TransferService.svc/UploadFile?fileInfo=";

	// 上传音频文件
	public static String UPLOAD_FILE_MP3 = "Scenic_host/TransferService.svc/UploadBroadcastMp3?fileInfo=";

	// 下载资源文件
	public static String DOWNLOAD_FILE = "Scenic_host/TransferService.svc/GetResources?associationID=";

	// 事件列表
	public static String EVENT_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";

	// 处理中的事件列表
	public static String EVENT_PROCESS_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";

	// 待处置的事件列表
	public static String EVENT_UNTREATED_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";

	// 巡视任务列表
	public static String TASK_LIST = "Scenic_host/KeepWatchApp.svc/GetWatchTaskList?userId=";

	// 上报事件
	public static String EVENT_REPORT = "Scenic_host/KeepWatchApp.svc/ReportEvent";

	// 上报处置结果
	public static String DISPOSAL_REPORT = "Scenic_host/KeepWatchApp.svc/ReportResult";

	// 事件等级
	public static String EVENT_LEVEL = "Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENT_LEVEL";

	// 事件类型
	public static String EVENT_TYPE = "Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENTTYPE";

	// 完成巡视点
	public static String COMPLETE_WATCH_POIONT = "Scenic_host/KeepWatchApp.svc/CompleteWatchPoint";

	// 获取文件传输服务地址
	public static String GET_CONFIG = "Scenic_host/KeepWatchApp.svc/GetConfig?key=TransferService_WebSite";

	// 未完成任务
	public static String UNEXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetUnExecuteTaskByUserId?userId=";

	// 已完成任务
	public static String EXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetExecutedTaskByUserId?userId=";

	// 任务反馈
	public static String TASKFEEDBACK = "Scenic_host/ContingencyConfig.svc/REST/TaskFeedback";

	// KeepWatchTrackInterval 轨迹上报间隔配置
	public static String KEEPWATCH_TRACKINTERVAL = "Scenic_host/KeepWatchApp.svc/GetConfig?key=KeepWatchTrackInterval";

	// ADD_WATCHTRACK_POINT 提交巡视轨迹
	public static String ADD_WATCHTRACK_POINT = "Scenic_host/KeepWatchConfig.svc/rest/InsertPointForRest";

}
