/*
 * Binds one of two Android bound services, a UART service and an ABeacon service, connects it to a
 * Bluetooth device address, and routes status broadcasts to a caller's callback. Everything lives
 * in static fields, so one device link of each kind exists per process, and a later connect call
 * overwrites the context, address and listener of an earlier one. A connect method stores its
 * inputs and requests the bind. When the bind completes, the ServiceConnection callback reads
 * those fields, starts the device connection and registers a broadcast receiver. writeValue works
 * only after that callback has run. disconnect tears everything down using the context stored by
 * the last connect call.
 */
package com.prilarex.aprilbrothersdk.connection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prilarex.aprilbrothersdk.receiver.ABeaconUARTStatusChangeReceiver;
import com.prilarex.aprilbrothersdk.receiver.AprilBeaconUARTStatusChangeReceiver;
import com.prilarex.aprilbrothersdk.services.ABeaconUartService;
import com.prilarex.aprilbrothersdk.services.UartService;

import java.util.UUID;

/**
 * service管理器，用于管理与Uart服务及ABeacon服务相关操作
 *
 */
public class UartServiceConnector {
	/**
	 * 当前控件Context
	 */
	private static Context context;
	/**
	 * TAG标识
	 */
	protected static final String TAG = UartServiceConnector.class
			.getSimpleName();
	/**
	 * uart服务
	 */
	private static UartService uartService = null;
	/**
	 * ABeacon服务
	 */
	private static ABeaconUartService aBeaconService = null;

	/**
	 * 连接设备地址
	 */
	private static String deviceAddress;
	/**
	 * Uart广播接收器
	 */
	private static AprilBeaconUARTStatusChangeReceiver uartReceiver;
	/**
	 * ABeacon广播接收器
	 */
	private static ABeaconUARTStatusChangeReceiver aBeaconReceiver;
	/**
	 * Uart连接是否绑定service
	 */
	private static boolean uartBound;
	/**
	 * ABeacon连接是否绑定service
	 */
	private static boolean aBeaconBound;
	/**
	 * Uart广播标识
	 */
	private static boolean uartNeedOpenStatusRx;
	/**
	 * ABeacon广播使能
	 */
	private static boolean aBeaconNeedOpenStatusRx;
	/**
	 * ABeacon广播标识
	 */
	private static boolean aBeaconUseNewProtocol;
	/**
	 * ABeacon监听器
	 */
	private static ABeaconUARTStatusChangeReceiver.StatusCallback aBeaconListener;
	/**
	 * Uart监听器
	 */
	private static AprilBeaconUARTStatusChangeReceiver.StatusCallback uartListener;

	/**
	 * Uart服务连接器
	 */
	private static ServiceConnection uartConnection = new ServiceConnection() {

		// 服务connected
		@Override
		public void onServiceConnected(ComponentName unused,
				IBinder newService) {
			// The binder is cast to UartService.LocalBinder. deviceAddress is whatever the most
			// recent connect method stored, since all three connect methods share that field.
			uartService = ((UartService.LocalBinder) newService)
					.getService();
			uartService.connect(deviceAddress);
			// uartNeedOpenStatusRx is captured now; connectUart always sets it to false before binding.
			uartReceiver = new AprilBeaconUARTStatusChangeReceiver(
					uartService, uartNeedOpenStatusRx, uartListener);
			// The filter accepts both the "_AB" action names and the "nrfUART" ones. If both
			// services are bound, both receivers match the same broadcasts.
			IntentFilter filter = new IntentFilter();
			filter.addAction("aprilbrothersdk.ACTION_GATT_CONNECTED_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_DISCONNECTED_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_NEW_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_AVAILABLE_AB");
			filter.addAction("aprilbrothersdk.DEVICE_DOES_NOT_SUPPORT_UART_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_CHANGE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_WRITE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_RESET_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_DESCRIPTORWRITE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_WRITE_ERROR_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_ERROR_AB");
			
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_CONNECTED");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_DISCONNECTED");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_SERVICES_DISCOVERED_NEW");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_AVAILABLE");
			filter.addAction("aprilbrothersdk.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_CHANGE");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_WRITE");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_RESET");
			// The receiver is registered only here, after the bind completes, so status broadcasts
			// sent before this point never reach the listener.
			registerStatusReceiver(uartReceiver, filter);
		}

		// 服务disconnected
		@Override
		public void onServiceDisconnected(ComponentName unused) {
			// Only the service reference is cleared. The receiver stays registered and uartBound
			// stays true until disconnect runs.
			uartService = null;
		}
	};

	/**
	 * ABeacon服务连接器
	 */
	private static ServiceConnection aBeaconConnection = new ServiceConnection() {
		// 服务connected
		@Override
		public void onServiceConnected(ComponentName unused, IBinder newService) {
			// The binder is cast to ABeaconUartService.LocalBinder, and the service connects to
			// the shared deviceAddress.
			aBeaconService = ((ABeaconUartService.LocalBinder) newService).getService();
			aBeaconService.connect(deviceAddress);
			// The flag fields are read at bind time: connectABeacon leaves aBeaconUseNewProtocol as set
			// by the last connectABeaconWithFlag call, but turns aBeaconNeedOpenStatusRx off.
			aBeaconReceiver = new ABeaconUARTStatusChangeReceiver(
					aBeaconService, aBeaconNeedOpenStatusRx, aBeaconUseNewProtocol,
					aBeaconListener);
			// This is the same action list as the UART filter, so a broadcast with any of these
			// actions reaches every receiver that is currently registered.
			IntentFilter filter = new IntentFilter();
			filter.addAction("aprilbrothersdk.ACTION_GATT_CONNECTED_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_DISCONNECTED_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_NEW_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_AVAILABLE_AB");
			filter.addAction("aprilbrothersdk.DEVICE_DOES_NOT_SUPPORT_UART_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_CHANGE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_WRITE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_RESET_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_DESCRIPTORWRITE_AB");
			filter.addAction("aprilbrothersdk.ACTION_DATA_WRITE_ERROR_AB");
			filter.addAction("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_ERROR_AB");
			
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_CONNECTED");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_DISCONNECTED");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_GATT_SERVICES_DISCOVERED_NEW");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_AVAILABLE");
			filter.addAction("aprilbrothersdk.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_CHANGE");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_WRITE");
			filter.addAction("aprilbrothersdk.nrfUART.ACTION_DATA_RESET");
			// The receiver is kept in aBeaconReceiver so that disconnect can unregister it.
			registerStatusReceiver(aBeaconReceiver, filter);
		}

		// 服务disconnected
		@Override
		public void onServiceDisconnected(ComponentName unused) {
			// The receiver and aBeaconBound are left as they are; only disconnect resets them.
			aBeaconService = null;
		}
	};

	/**
	 * 注册仅接收本应用广播的接收器
	 * 
	 * @param receiver 广播接收器
	 * @param filter 广播过滤器
	 */
	private static void registerStatusReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From API 33, a context-registered receiver must say whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 there is no exported flag, so the two-argument form is used.
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 连接Uart服务
	 * 
	 * @param context 当前Context
	 * @param deviceAddress 设备地址
	 * @param uartListener Uart监听器
	 */
	public static void connectUart(Context context, String deviceAddress,
			AprilBeaconUARTStatusChangeReceiver.StatusCallback uartListener) {
		// The flag is reset before binding because onServiceConnected reads it later, when it
		// builds the receiver.
		uartNeedOpenStatusRx = false;
		// disconnect unbinds and unregisters through this stored context, so disconnect must run
		// while this context is still valid.
		UartServiceConnector.context = context;
		UartServiceConnector.deviceAddress = deviceAddress;
		UartServiceConnector.uartListener = uartListener;
		Intent bindIntent = new Intent(UartServiceConnector.context,
				UartService.class);
		// bindService is asynchronous, so uartService stays null until onServiceConnected runs.
		// Until then, writeValue for this service does nothing.
		UartServiceConnector.context.bindService(bindIntent, uartConnection,
				Context.BIND_AUTO_CREATE);
		// The flag is set as soon as the bind is requested, so disconnect unbinds even if the
		// connection callback has not run yet.
		uartBound = true;

	}

	/**
	 * 连接ABeacon服务
	 * 
	 * @param context 当前Context
	 * @param deviceAddress 设备地址
	 * @param aBeaconListener ABeacon监听器
	 */
	public static void connectABeacon(Context context, String deviceAddress,
			ABeaconUARTStatusChangeReceiver.StatusCallback aBeaconListener) {
		// aBeaconUseNewProtocol is left unchanged here. The receiver therefore gets whatever value
		// the last connectABeaconWithFlag call set, or false if that method was never called.
		aBeaconNeedOpenStatusRx = false;
		UartServiceConnector.aBeaconListener = aBeaconListener;
		UartServiceConnector.context = context;
		UartServiceConnector.deviceAddress = deviceAddress;
		Intent bindIntent = new Intent(UartServiceConnector.context,
				ABeaconUartService.class);
		UartServiceConnector.context.bindService(bindIntent, aBeaconConnection,
				Context.BIND_AUTO_CREATE);
		// This is set as soon as the bind is requested, which lets disconnect unbind a connection
		// that is still pending.
		aBeaconBound = true;
	}

	/**
	 * Same as connectABeacon, but turns needOpenStatusRx on and passes useNewProtocol to the receiver created
	 * when the service connects.
	 */
	public static void connectABeaconWithFlag(Context context,
			String deviceAddress, boolean useNewProtocol,
			ABeaconUARTStatusChangeReceiver.StatusCallback aBeaconListener) {
		// Both flags must be set before bindService, because the connection callback reads them
		// when it builds the receiver.
		aBeaconUseNewProtocol = useNewProtocol;
		aBeaconNeedOpenStatusRx = true;
		UartServiceConnector.aBeaconListener = aBeaconListener;
		UartServiceConnector.context = context;
		UartServiceConnector.deviceAddress = deviceAddress;
		Intent bindIntent = new Intent(UartServiceConnector.context,
				ABeaconUartService.class);
		UartServiceConnector.context.bindService(bindIntent, aBeaconConnection,
				Context.BIND_AUTO_CREATE);
		// As in connectABeacon, disconnect depends on this flag to call unbindService.
		aBeaconBound = true;
	}

	/**
	 * 断开连接
	 */
	public static void disconnect() {
		// 解除service绑定
		if (uartBound) {
			// Unbinding by the client does not trigger onServiceDisconnected, so the service
			// reference is cleared explicitly below.
			context.unbindService(uartConnection);
			uartBound = false;
		}
		// close runs before stopSelf, so the device connection is released before the service is
		// asked to stop.
		if (uartService != null) {
			uartService.close();
			uartService.stopSelf();
			uartService = null;
		}
		if (aBeaconBound) {
			context.unbindService(aBeaconConnection);
			aBeaconBound = false;
		}
		// The same close-then-stop order applies to the ABeacon service.
		if (aBeaconService != null) {
			aBeaconService.close();
			aBeaconService.stopSelf();
			aBeaconService = null;
		}
		// 注销广播接收器
		if (uartReceiver != null) {
			// The null check means only a receiver that onServiceConnected actually registered is
			// unregistered. unregisterReceiver throws for a receiver that was never registered.
			context.unregisterReceiver(uartReceiver);
			uartReceiver = null;
		}
		if (aBeaconReceiver != null) {
			// The reference is cleared afterwards, so a second disconnect call skips this step.
			context.unregisterReceiver(aBeaconReceiver);
			aBeaconReceiver = null;
		}
	}

	/**
	 * 写数据
	 * 
	 * @param serviceUuid 服务UUID
	 * @param charUuid 特征UUID
	 * @param value 写入的数据
	 * @param service 目标服务的类名
	 */
	public static void writeValue(UUID serviceUuid, UUID charUuid,
			byte[] value, String service) {
		Log.i("Test", "writeValue");
		// Routing compares service with the services' simple class names; for example,
		// "UartService" selects uartService. Any other name, or a service that is not yet
		// connected, writes nothing and raises no error, while a null service string throws on
		// equals.
		if (service.equals(UartService.class.getSimpleName())
				&& uartService != null) {
			uartService.writeValue(serviceUuid, charUuid, value);
		} else if (service
				.equals(ABeaconUartService.class.getSimpleName())
				&& aBeaconService != null) {
			// The UUIDs and bytes are passed through unchanged to the selected service.
			aBeaconService.writeValue(serviceUuid, charUuid, value);
		}

	}
}
