/*
 * Sends an HTTP GET to a full URL and returns either the response body as one string or a JSON
 * error string of the form {"code":...,"errMsg":...}. OpenConnect first checks the device's local
 * IP address, then connects with fixed timeouts, reads the body when the status is 200, and turns
 * each kind of failure into an error code from Constant_URL. CreatErrorMsg builds the JSON text
 * from that code and the Context's string resources. Callers get a String in every case and must
 * parse it to tell a normal reply from an error.
 */
package fensaro.panzhou.xg.Net;

import android.content.Context;

import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WCFServiceMananger {
	private final static String TAG = "WCFServiceMananger";
	private Context context;

	/**
	 * Both limits are in milliseconds, so 30000 each. A server that never answers can hold the
	 * calling thread for about 30 s while connecting, plus up to 30 s for each blocked read.
	 */
	private final int CONNECT_TIMEOUT = 30 * 1000; // 设置连接超时时间30s
	private final int READ_TIMEOUT = 30 * 1000; // 设置读取超时时间30s

	public WCFServiceMananger(Context context) {
		this.context = context;
	}

	/**
	 * 与REST交互
	 * 
	 * @param methodPath
	 * @return
	 */
	public String OpenConnect(String methodPath) {
		String result = "";
		HttpURLConnection connection = null;
		boolean connected = false;

		if (CommonFunc.getLocalIpAddress().endsWith("0.0.0.0")) {
			result = CreatErrorMsg(context, Constant_URL.EXP_NET_NO_CONNECT);
		} else {
			try {
				// 新建一个URL对象
				URL url = new URL(methodPath);
				LogUtil.i("URL -->" + url.toString());
				/**
				 * 连接服务器，得到返回结果
				 */
				connection = (HttpURLConnection) url.openConnection();
				
				connection.setDoInput(true);
				connection.setUseCaches(true);
				connection.setDefaultUseCaches(true);
				
				// 连接接口超时 
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				// 连接接口读取数据超时
				connection.setReadTimeout(READ_TIMEOUT);
				// 连接
				connection.connect();
				// The flag is set only after connect() returns, so the SocketTimeoutException
				// handler below can report 1002 for a connect timeout and 1003 for a read timeout.
				connected = true;

				int resCode = connection.getResponseCode();
				// Every status other than 200, including other 2xx codes, produces the 1004 error
				// JSON.
				if (resCode != HttpURLConnection.HTTP_OK) {
					LogUtil.i(TAG + " resCode-->" + resCode);
					result = CreatErrorMsg(context, Constant_URL.EXP_NET_SERVICE_ER);
					return result;
				} else {
					LogUtil.i(TAG + "请求失败" + ",resCode-->" + resCode);
					// 得到响应的输入流
					InputStream inputStream = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					String lines;
					// readLine drops line breaks, so a multi-line body arrives joined into one
					// line.
					while ((lines = reader.readLine()) != null) {
						result += lines;
					}

					// An empty body comes back as "" rather than as error JSON, so callers have to
					// handle both forms.
					if (result.equals("")) {
						LogUtil.i(TAG + " result-->" + result);
						return "";
					} else {
						LogUtil.i(TAG + " result-->" + result);
					}
					connection.disconnect();
				}
			} catch (ConnectException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_TIMEOUT);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				// 连接阶段超时也抛出 SocketTimeoutException
				result = CreatErrorMsg(context, connected ? Constant_URL.EXP_NET_READ_TIME_OUT
						: Constant_URL.EXP_NET_CONNECT_TIMEOUT);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (ProtocolException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				result = "";
			} finally {
				// 各条返回路径都断开连接，同时关闭其输入流
				if (connection != null) {
					// This also runs on the early returns above, so the connection is released on
					// every path.
					connection.disconnect();
				}
			}
			LogUtil.i("请求失败: " + result);
		}

		return result;
	}

	/**
	 * 创建错误 JSON
	 * 
	 * @param ctx
	 * @param code
	 * @return
	 */
	public static String CreatErrorMsg(Context ctx, int code) {
		String msg = null;
		// Only five codes have a message. For any other code, msg stays null, and JSONObject.put
		// with a null value leaves the key out, so CreatErrorMsg(ctx, 1006) returns {"code":1006}.
		switch (code) {
		case Constant_URL.EXP_NET_NO_CONNECT:
			msg = ctx.getString(R.string.exp_notconnect);
			break;
		case Constant_URL.EXP_NET_CONNECT_TIMEOUT:
			msg = ctx.getString(R.string.exp_connecttimeout);
			break;
		case Constant_URL.EXP_NET_READ_TIME_OUT:
			msg = ctx.getString(R.string.exp_readtimeout);
			break;
		case Constant_URL.EXP_NET_SERVICE_ER:
			msg = ctx.getString(R.string.exp_interface);
			break;
		case Constant_URL.EXP_NET_CONNECT_ERROR:
			msg = ctx.getString(R.string.exp_connect);
			break;
		}

		JSONObject jsonP = new JSONObject();
		try {
			jsonP.put("code", code);
			jsonP.put("errMsg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonP.toString();

	}
}
