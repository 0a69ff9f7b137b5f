/*
 * Shared constants: a preferences name, iBeacon scan settings, a bottom padding, an intent key,
 * two runs of message codes and string keys for list types.
 */
package fensaro.panzhou.xg.util;

/**
 * The three iBeacon values are static but not final, so any code can change them at run time and
 * every reader then sees the new value.
 */
public class Constants1 {

	public static final String SHARE_PREFERENCE_KEY = "xg_settings";


	/***IBEACON寻人配置***/
	/**
	 * ibeacon距离的筛选的临界值
	 */
	public static double IBEACON_DISTENCE_LIM = 20.0;
	/**
	 * ibeacon更新的时间
	 */
	public static long IBEACON_TIME_SAME_LIM = 30;
	/**
	 * 扫描寻人间隔时间 ui刷新时间
	 */
	public static long IBEACON_SCAN_TIME = 5000;
	/***IBEACON寻人配置***/



	// 模块跳转后的界面底部留白
	public static final float VALUE_78_BOTTOM_PADDING = 78;

	public final static String INTENT_EMERGENCY_TASK = "intent_emergency_task";
	/**
	 * The first run of codes starts at 10, and each later code is derived from an earlier one,
	 * giving 10 through 23 with no gaps.
	 */
	public final static int MESSAGE_SUCCESS = 10;
	public final static int MESSAGE_FIRST_RUN_WAIT_PAGE = MESSAGE_SUCCESS + 1;
	public final static int MESSAGE_GET_GPU_INFO_SUCCESS = MESSAGE_FIRST_RUN_WAIT_PAGE + 1;
	/**
	 * Offset from MESSAGE_FIRST_RUN_WAIT_PAGE, not from the line above: 11 + 2 = 13, one past
	 * MESSAGE_GET_GPU_INFO_SUCCESS at 12.
	 */
	public final static int MSG_GET_DATA_FAIL_RETRY =MESSAGE_FIRST_RUN_WAIT_PAGE+2;

	public final static int MSG_GET_HOME_DATA =MESSAGE_FIRST_RUN_WAIT_PAGE+3;

	public final static int MSG_VIEWPAGER_CHANGE =MESSAGE_FIRST_RUN_WAIT_PAGE+4;

	public final static int MSG_GET_CITY_FALSE =MESSAGE_FIRST_RUN_WAIT_PAGE+5;
	public final static int MSG_GET_CITY_SUCCESS =MESSAGE_FIRST_RUN_WAIT_PAGE+6;

	public final static int MSG_CHOOSE_SITE =MESSAGE_FIRST_RUN_WAIT_PAGE+7;
	public final static int LOGIN_SUCCESS =MESSAGE_FIRST_RUN_WAIT_PAGE+8;
	public final static int PASSWORD_WRONG =MESSAGE_FIRST_RUN_WAIT_PAGE+9;
	public final static int USERNAME_FALSE =MESSAGE_FIRST_RUN_WAIT_PAGE+10;
	public final static int MSG_START_NAVI =MESSAGE_FIRST_RUN_WAIT_PAGE+11;
	public final static int MSG_TARGET_LOCATION =MESSAGE_FIRST_RUN_WAIT_PAGE+12;

	//handler code
	public final static int MSG_GET_DATA_SUCCEED = 1;// 获取数据成功
	/**
	 * The second run starts at 1 and ends with MSG_GETMSG_FAIL = 9, just below MESSAGE_SUCCESS. A
	 * tenth code in this run would equal 10 and clash with it on a shared Handler.
	 */
	public final static int MSG_GET_DATA_FAIL = MSG_GET_DATA_SUCCEED+1;
	public final static int MSG_OPEN_MODULE = MSG_GET_DATA_SUCCEED+2;
	public final static int MSG_MSGNUM_CHANGE = MSG_GET_DATA_SUCCEED+3;
	public final static int MSG_OPEN_RETHOME = MSG_GET_DATA_SUCCEED+4;
	public final static int MSG_OPEN_SIP = MSG_GET_DATA_SUCCEED+5;
	public final static int MSG_SHOW_MSGNUM = MSG_GET_DATA_SUCCEED+6;
	public final static int MSG_PERMISSION_EXP = MSG_GET_DATA_SUCCEED+7;
	public final static int MSG_GETMSG_FAIL = MSG_GET_DATA_SUCCEED+8;


//    CityList	城市列表
//	ThemeScenic 精品主题
//    	MoreTheme 更多主题
//    	MoreCity 更多旅游城市
//    	MoreScenic 更多景区
//    	ScenicList 景区列表
    public static final String CityList= "CityList";
	/**
	 * Each of these keys holds a string equal to its own constant name.
	 */
	public static final String ThemeScenic= "ThemeScenic";
	public static final String MoreTheme= "MoreTheme";
	public static final String MoreCity= "MoreCity";
	public static final String MoreScenic= "MoreScenic";
	public static final String SiteDetail= "SiteDetail";
	public static final String ScenicList= "ScenicList";



}
