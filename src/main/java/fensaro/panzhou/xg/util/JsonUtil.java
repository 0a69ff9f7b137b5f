/*
 * Reads single values from JSON text or a JSONObject and turns each failure into a default: "" for
 * strings, 0 or -1 for ints, null for arrays.
 */
package fensaro.panzhou.xg.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 取值工具，出错时不抛异常
 */
public class JsonUtil {

	/**
	 * 取字符串值；键不存在或 JSON 有误时返回 ""，对象和数组返回其 JSON 文本
	 */
	public static String GetJsonString(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has(key) || obj.isNull(key)) {
				return "";
			}
			// Non-string values come back as text, so 5 gives "5" and true gives "true".
			return obj.get(key).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取整数值；键不存在时返回 0，JSON 有误时返回 -1
	 */
	public static int GetJsonInt(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// optInt also converts numeric strings and truncates doubles, so "12" and 12.7 both
			// give 12. Non-numeric values give 0.
			return obj.optInt(key, 0);
		} catch (Exception e) {
			return -1;
		}
	}

	public static JSONArray GetJsonArray(String json, String key) {
		try {
			// A missing key, a non-array value or bad JSON all return null.
			return new JSONObject(json).getJSONArray(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray GetJsonArray(String arrayText) {
		try {
			return new JSONArray(arrayText);
		} catch (Exception e) {
			return null;
		}
	}

	public static String GetJsonObjStringValue(JSONObject obj, String key) {
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return "";
		}
		return obj.optString(key, "");
	}

	public static int GetJsonObjIntValue(JSONObject obj, String key) {
		if (obj == null) {
			return 0;
		}
		return obj.optInt(key, 0);
	}
}
