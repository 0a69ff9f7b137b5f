/*
 * Android service that owns one BluetoothGatt connection and turns its callbacks into broadcasts
 * delivered only to this app. connect opens the link, and on connection the callback starts
 * service discovery; the discovery broadcast then lets a receiver enable notifications or write
 * values. Notification and write requests go through findCharacteristic, which reports a missing
 * service or characteristic by broadcast instead of failing. The bluetoothGatt field is shared by
 * every GATT method, so connect must run before them, and close clears the field again.
 */
package com.prilarex.aprilbrothersdk.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prilarex.aprilbrothersdk.connection.GattUuids;
import com.prilarex.aprilbrothersdk.utils.UuidUtils;

import java.util.List;
import java.util.UUID;

/**
 * 经BluetoothGatt与信标通信的服务。连接、服务发现、通知及写入的结果以仅本应用可收的广播发出
 * (aprilbrothersdk.nrfUART.*)，附带"intValue"(数据的第一个字节)和"stringValue"(数据的十六进制)
 */
public class UartService extends Service {
	/**
	 * Shared empty payload for events that carry no data; for these, broadcast leaves out the
	 * intValue extra.
	 */
	private static final byte[] NO_DATA = new byte[0];
	/**
	 * Set by connect and cleared by close. Every other GATT method dereferences it.
	 */
	private BluetoothGatt bluetoothGatt;

	/**
	 * Lets a client in the same process that is bound to this service call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * 广播的完整名称
	 */
	protected String action(String name) {
		// Subclasses override this to rename every broadcast. Here, ACTION_DATA_WRITE becomes
		// aprilbrothersdk.nrfUART.ACTION_DATA_WRITE.
		return "aprilbrothersdk.nrfUART." + name;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// Discovery starts as soon as the link is up, so clients get the services-discovered
		// broadcast without asking for it. Intermediate states such as connecting are ignored.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast("ACTION_GATT_CONNECTED", NO_DATA);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcast("ACTION_GATT_DISCONNECTED", NO_DATA);
			}
		}

		// A failed discovery gets its own action name, which AprilBeaconUARTStatusChangeReceiver
		// does not handle.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_GATT_SERVICES_DISCOVERED_NEW"
					: "ACTION_GATT_SERVICES_DISCOVERED_ERROR", NO_DATA);
		}

		// The descriptor write result is broadcast without its status or value.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			broadcast("ACTION_DATA_DESCRIPTORWRITE", NO_DATA);
		}

		// The characteristic's current value is echoed back, so the receiver's intValue is the
		// first byte that was written.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_DATA_WRITE" : "ACTION_DATA_WRITE_ERROR",
					characteristic.getValue());
		}

		// Each notification is forwarded with its raw value, which becomes intValue and hex
		// stringValue in broadcast.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// 设备的UART数据经RX特征到达，其余特征通知的是状态
			broadcast(GattUuids.RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid()) ? "ACTION_DATA_CHANGE"
					: "ACTION_DATA_AVAILABLE", characteristic.getValue());
		}
	};

	/**
	 * setPackage limits delivery to this app. intValue is the first byte masked to 0..255, so byte
	 * -1 becomes 255. It is added only for non-empty data, which is why receivers read it with a
	 * default.
	 */
	private void broadcast(String name, byte[] value) {
		Intent intent = new Intent(action(name));
		intent.setPackage(getPackageName());
		if (value.length > 0) {
			intent.putExtra("intValue", value[0] & 0xFF);
		}
		intent.putExtra("stringValue", UuidUtils.bytesToHex(value));
		sendBroadcast(intent);
	}

	/**
	 * autoConnect is false, which asks for a direct connection. getRemoteDevice rejects a
	 * malformed Bluetooth address with IllegalArgumentException.
	 */
	public void connect(String address) {
		bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.connectGatt(this, false, gattCallback);
	}

	/**
	 * Releases the GATT client. After this, connect must run again before any other GATT call.
	 */
	public void close() {
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return bluetoothGatt.getServices();
	}

	/**
	 * 设备没有该服务或特征时发出DEVICE_DOES_NOT_SUPPORT_UART，返回null
	 */
	private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID charUuid) {
		// A missing service and a missing characteristic both end as null, so both cases produce
		// the same broadcast.
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(charUuid);
		if (characteristic == null) {
			broadcast("DEVICE_DOES_NOT_SUPPORT_UART", NO_DATA);
		}
		return characteristic;
	}

	/**
	 * Notifications are enabled locally and ENABLE_NOTIFICATION_VALUE is written to the descriptor
	 * so the device starts sending. The result comes back as ACTION_DATA_DESCRIPTORWRITE.
	 * Precondition: the characteristic has a descriptor with descriptorUuid.
	 */
	public void setCharacteristicNotification(UUID serviceUuid, UUID charUuid, UUID descriptorUuid) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, charUuid);
		if (characteristic != null) {
			bluetoothGatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Shortcut that uses the standard client configuration descriptor.
	 */
	public void enableNotification(UUID serviceUuid, UUID charUuid) {
		setCharacteristicNotification(serviceUuid, charUuid, GattUuids.RX_DESCRIPTOR_UUID);
	}

	/**
	 * BluetoothGatt carries out the write asynchronously. Its outcome returns through
	 * onCharacteristicWrite as ACTION_DATA_WRITE or ACTION_DATA_WRITE_ERROR.
	 */
	public void writeCharacteristic(UUID serviceUuid, UUID charUuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, charUuid);
		if (characteristic != null) {
			characteristic.setValue(value);
			bluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Same as writeCharacteristic.
	 */
	public void writeValue(UUID serviceUuid, UUID charUuid, byte[] value) {
		writeCharacteristic(serviceUuid, charUuid, value);
	}
}
