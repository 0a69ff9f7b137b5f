/*
 * Gson deserializer for Date fields: JSON nulls and non-primitive values become null, numeric
 * strings are read as epoch milliseconds, and all other strings go to CommonUtils.GetCSharpDate.
 */
package fensaro.panzhou.xg.Data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

import fensaro.panzhou.xg.util.CommonUtils;

/**
 * 解析 WCF 日期 /Date(毫秒+0800)/、毫秒数和 yyyy-MM-dd HH:mm:ss
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
			return null;
		}
		String value = json.getAsString().trim();
		// The string must be an optional minus sign followed by digits only; for example,
		// "1500000000000" becomes a Date directly, while "/Date(1500000000000+0800)/" falls
		// through to the other parser.
		if (value.matches("-?\\d+")) {
			return new Date(Long.parseLong(value));
		}
		return CommonUtils.GetCSharpDate(value);
	}
}
