/*
 * Wraps URLEncoder and URLDecoder with UTF-8. When decoding fails, for example on a malformed
 * "%zz", the input is returned unchanged.
 */
package fensaro.panzhou.xg.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {

	/**
	 * true：按 UTF-8 做 URL 编码；false：解码。null 原样返回
	 */
	public static String Encode(String value, boolean encode) {
		if (value == null) {
			return null;
		}
		try {
			return encode ? URLEncoder.encode(value, "UTF-8") : URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
