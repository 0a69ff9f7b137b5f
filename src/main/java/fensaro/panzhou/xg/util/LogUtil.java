/*
 * Static logging helpers. While debug is true, each level writes the message to the Android log
 * under one tag and also to xglog.txt in the temp directory.
 */
package fensaro.panzhou.xg.util;

import android.util.Log;

import java.io.File;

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
	/**
	 * Logs at debug level, exactly like d.
	 */
	public static void v(String msg){
		if(debug) {
			Log.d(tag, msg);
			writerLog(msg);
		}
	}

	/**
	 * Opens, writes and closes the file on every call. Any exception is caught and dropped, so a
	 * failed write never reaches the caller.
	 */
	public static void writerLog(String msg){
		try {
			// 写入应用私有的缓存目录(设备上 java.io.tmpdir 即应用的 cache 目录)，不写共享存储
			LogWriter mLogWriter = LogWriter.open(new File(System.getProperty("java.io.tmpdir"), "xglog.txt").getPath());
			mLogWriter.print(msg);
			mLogWriter.close();
		}catch (Exception e){

		}
	}
}
