/*
 * Turns system connectivity broadcasts into one app broadcast per real change. It sends
 * "networkconnect" or "networkdisconnect", and when connectivity returns with a logged-in user it
 * starts uploading offline data.
 */
package fensaro.panzhou.xg.PatrolDataManage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.util.LogUtil;

/**
 * 网络状态改变监听器：1无网络变可以访问外网 2有网络变无网络
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	/**上一次的网络状态，一次变化会收到多个广播；null 表示还没有收到过*/
	private Boolean mLastConnect = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean connect = NetConnectCheck.isConnect(context);
		// Example: the first broadcast (mLastConnect null) only records the state; true after
		// false counts as a change, and true after true does not.
		boolean changed = mLastConnect != null && mLastConnect != connect;
		mLastConnect = connect;
		if (!changed) {
			return;
		}
		LogUtil.i("NetworkConnectChangedReceiver network connect is " + connect);
		Intent netIntent = new Intent();
		// Other components listen for these action strings to react to the change.
		netIntent.setAction(connect ? "networkconnect" : "networkdisconnect");
		context.sendBroadcast(netIntent);
		// 网络恢复且已登录时上传离线数据（在主线程创建，其 Handler 需要主线程的 Looper）
		if (connect && Property.UserId != null && !Property.UserId.equals("")) {
			new OfflineDataUpload(context).start();
		}
	}
}
