/*
 * Volley request that turns the response body into text, wraps a top-level JSON array as
 * {"results":[...]}, keeps that text and parses it with Gson into the given class. Volley then
 * hands the parsed object to deliverResponse, which passes it to the listener. getJsonStr returns
 * the text that was parsed last.
 */
package fensaro.panzhou.xg.model;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
	private final Gson mGson;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	/**
	 * Null until a response has been parsed; after that it holds the text as parsed, including any
	 * wrapping.
	 */
	private String mJsonStr;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		mClass = clazz;
		mListener = listener;
		mGson = new Gson();
		mJsonStr=null;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonStr = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			
			// 只记录长度，不把回复内容(如登录返回的密码)写入日志
			Log.v("json", "length=" + jsonStr.length());
			
			// 顶层为数组时包装成 {"results":[...]} 对象
			if(jsonStr.startsWith("["))
				mJsonStr = "{\"results\":"+jsonStr+"}";
			else
				mJsonStr=jsonStr;
			
			// For a body of [1,2] the two logs read length=5 and then length=17, because the
			// wrapped text is {"results":[1,2]}. Only the first character is tested, so a body
			// that starts with a space is not wrapped.
			Log.v("mJsonStr", "length=" + mJsonStr.length());
			
			// A wrapped array reaches the target class only through a member mapped to results.
			// Gson returns null for an empty body, and that null is passed on to the listener.
			return Response.success(mGson.fromJson(mJsonStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
	
	public String getJsonStr() {
		return mJsonStr;
	}
}
