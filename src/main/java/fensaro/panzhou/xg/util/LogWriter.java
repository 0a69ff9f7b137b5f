/*
 * Appends timestamped lines to a text file. open creates or extends the file, and each print
 * writes "time : message" and flushes at once, so lines reach the file without waiting for close,
 * which the caller must call.
 */
package fensaro.panzhou.xg.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加写入文件
 */
public class LogWriter {

	private Writer mWriter;

	private LogWriter(String path) throws IOException {
		mWriter = new FileWriter(path, true);
	}

	public static LogWriter open(String path) throws IOException {
		return new LogWriter(path);
	}

	public void print(String msg) throws IOException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		mWriter.write(df.format(new Date()) + " : " + msg + "\n");
		mWriter.flush();
	}

	public void close() throws IOException {
		mWriter.close();
	}
}
