/*
 * Static helpers that keep the server address in the app's private SharedPreferences, read the
 * logged-in user from Property, find a device IPv4 address and draw a count badge onto a bitmap
 * copy. SetServer and GetServer share the "server" key, so an address saved by one is read back by
 * the other with its trailing slash.
 */
package fensaro.panzhou.xg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import fensaro.panzhou.xg.Property;

/**
 * 公用方法：服务器地址、当前用户、本机IP、图标角标
 */
public class CommonFunc {

	private static final String KEY_SERVER = "server";

	/**
	 * 取得保存的服务器地址（以"/"结尾），未设置时返回""
	 */
	public static String GetServer(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constants1.SHARE_PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_SERVER, "");
	}

	/**
	 * 保存服务器地址
	 */
	public static void SetServer(String server, Context context) {
		if (server != null && server.length() > 0 && !server.endsWith("/")) {
			server = server + "/";
		}
		SharedPreferences sp = context.getSharedPreferences(Constants1.SHARE_PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its success flag is not checked.
		sp.edit().putString(KEY_SERVER, server).commit();
	}

	/**
	 * 当前登录用户
	 */
	public static String GetUserId(Context context) {
		return Property.UserId;
	}

	/**
	 * 本机IPv4地址，没有网络时返回"0.0.0.0"
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> addrs = intf.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// The first non-loopback IPv4 address in interface enumeration order wins, and
					// IPv6 addresses are skipped.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("getLocalIpAddress: " + e.getMessage());
		}
		return "0.0.0.0";
	}

	/**
	 * 在图标右上角画出数量角标
	 */
	public static Bitmap AddNum2Img(Bitmap bitmap, int num) {
		// Drawing goes onto a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		int width = result.getWidth();
		// The badge circle touches the top and right edges: a 96 px icon gives radius 16, centred
		// at (80, 16).
		float radius = width / 6f;
		float cx = width - radius;
		float cy = radius;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(radius * 1.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = num > 99 ? "99+" : String.valueOf(num);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// and centres the text vertically on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		return result;
	}
}
