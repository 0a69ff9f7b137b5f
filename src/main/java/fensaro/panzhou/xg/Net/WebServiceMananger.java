/*
 * Makes a blocking SOAP 1.1 call over HttpURLConnection. The constructor fixes the method name and
 * its string parameters, envelope() renders them into the request XML, and OpenConnect posts that
 * body to the configured server plus a path. The response is pull-parsed, and the text of the
 * first element named return is the result. A non-200 status, any exception, or a response with no
 * return element all yield an empty string.
 */
package fensaro.panzhou.xg.Net;

import android.content.Context;
import android.util.Xml;

import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 与 SOAP 1.1 WebService 交互：发送方法及其参数，返回应答中 return 元素的文本
 */
public class WebServiceMananger {
	private final static String TAG = "WebServiceMananger";
	/**
	 * Used both as the SOAPAction prefix and as the namespace of the method element, so it has to
	 * match the service's target namespace.
	 */
	private final static String NAMESPACE = "http://tempuri.org/";
	private Context context;
	private String methodName;
	/**
	 * Parameters appear in the body in HashMap iteration order, which is unspecified; the map may
	 * be null when there are no parameters.
	 */
	private HashMap<String, String> params;

	private final int CONNECT_TIMEOUT = 30 * 1000; // 设置连接超时时间30s
	private final int READ_TIMEOUT = 30 * 1000; // 设置读取超时时间30s

	public WebServiceMananger(Context context, String methodName, HashMap<String, String> params) {
		this.context = context;
		this.methodName = methodName;
		this.params = params;
	}

	/**
	 * 调用 WebService（阻塞，在调用者的工作线程中执行）
	 * 
	 * @param methodPath 服务器地址之后的路径
	 * @return return 元素的文本，失败时返回 ""
	 */
	public String OpenConnect(String methodPath) {
		String result = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(CommonFunc.GetServer(context) + methodPath);
			LogUtil.i("URL -->" + url.toString());
			// The body is encoded before connecting so that its bytes match the charset declared
			// in Content-Type.
			byte[] body = envelope().getBytes("UTF-8");

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + methodName + "\"");
			// 连接接口超时
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			// 连接接口读取数据超时
			connection.setReadTimeout(READ_TIMEOUT);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// getResponseCode sends the request and blocks for the reply, bounded by the read
			// timeout.
			int resCode = connection.getResponseCode();
			if (resCode != HttpURLConnection.HTTP_OK) {
				LogUtil.i(TAG + " resCode-->" + resCode);
				return "";
			}
			// 取应答中 return 元素的文本
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing on, getName returns the local name, so a prefixed element
			// such as ns:return still matches "return".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getName().equals("return")) {
					// nextText throws if the element contains child tags, and the outer catch
					// turns that into an empty result.
					result = parser.nextText();
					break;
				}
			}
			in.close();
			LogUtil.i(TAG + " result-->" + result);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG + " 请求失败: " + e);
			result = "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * SOAP 1.1 请求体
	 */
	private String envelope() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append("<ns:").append(methodName).append(" xmlns:ns=\"").append(NAMESPACE).append("\">");
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Only values are escaped; keys are written as element names as they are, so they
				// have to be valid XML names.
				sb.append("<").append(p.getKey()).append(">").append(escape(p.getValue()))
						.append("</").append(p.getKey()).append(">");
			}
		}
		sb.append("</ns:").append(methodName).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// & is replaced first so that the ampersands of the other entities are not escaped twice;
		// for example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
