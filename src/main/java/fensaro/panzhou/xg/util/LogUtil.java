package fensaro.panzhou.xg.util;

import android.util.Log;

public class LogUtil {
	private static final String tag ="xg_qmshy";
	private static final boolean debug =true;
	//V<D<I<W<E
	public static void e(String msg){
		if(debug) {
			Log.e(tag, msg);
			writerLog(msg);
		}


	}
	public static void w(String msg){
		if(debug) {
			Log.w(tag, msg);
			writerLog(msg);
		}
	}
	public static void i(String msg){
		if(debug) {
			Log.i(tag, msg);
			writerLog(msg);
		}

	}
	public static void d(String msg){
		if(debug) {
			Log.d(tag, msg);
			writerLog(msg);
		}

	}
	public static void v(String msg){
		if(debug) {
			Log.d(tag, msg);
			writerLog(msg);
		}
	}

	public static void writerLog(String msg){
		try {
			LogWriter mLogWriter = LogWriter.open("/sdcard/xglog.txt");
			mLogWriter.print(msg);
			mLogWriter.close();
		}catch (Exception e){

		}
	}
}
