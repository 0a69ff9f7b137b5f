/*
 * Converts between Date and two text forms, the "yyyy-MM-dd HH:mm:ss" display form and the
 * /Date(millis+offset)/ form, and copies a raw resource to a file. Each call builds its own
 * SimpleDateFormat, since that class keeps mutable parsing state.
 */
package fensaro.panzhou.xg.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期转换、文件复制等工具方法
 */
public class CommonUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Group 1 is the signed millisecond count. The optional four-digit offset in group 2 is
	 * matched but never read.
	 */
	private static final Pattern CSHARP_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * 当前时间，WCF 的日期格式 /Date(毫秒+0800)/
	 */
	public static String getCurDateSerializer() {
		// The +0800 suffix is fixed text and is not taken from the device's time zone.
		return "/Date(" + System.currentTimeMillis() + "+0800)/";
	}

	/**
	 * 当前时间的显示文本
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 日期转为 yyyy-MM-dd HH:mm:ss，null 返回 ""
	 */
	public static String ConvertDate(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
	}

	/**
	 * 解析 ConvertDate 的格式或 /Date(毫秒)/，无法解析时返回 null
	 */
	public static Date GetCSharpDate(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (value.length() == 0 || value.equalsIgnoreCase("null")) {
			return null;
		}
		Matcher m = CSHARP_DATE.matcher(value);
		if (m.matches()) {
			try {
				// Only the epoch millis are used, so "/Date(0+0800)/" gives the epoch itself. A
				// count too large for a long returns null.
				return new Date(Long.parseLong(m.group(1)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over. parse(String) needs only a matching prefix, so text after the seconds is
			// ignored.
			format.setLenient(false);
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 把 raw 资源复制到指定路径
	 */
	public static void copyFile(Context context, int rawResId, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(destPath);
			// Missing parent folders are created first, and an existing destination file is
			// overwritten.
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			in = context.getResources().openRawResource(rawResId);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			// Errors are only logged, so callers cannot tell a failed copy from a successful one.
			LogUtil.e("copyFile: " + e.getMessage());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
