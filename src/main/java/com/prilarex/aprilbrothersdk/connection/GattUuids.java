package com.prilarex.aprilbrothersdk.connection;

import java.util.UUID;

/**
 * 信标的GATT服务、特征及描述符UUID
 */
public class GattUuids {
	/** UART服务 */
	public static final UUID UART_SERVICE_UUID = UUID.fromString("71460001-edae-4bd4-8533-033b3cbdc0c1");
	/** 写入设置帧的特征 */
	public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("71460002-edae-4bd4-8533-033b3cbdc0c1");
	/** 设备通知数据的特征 */
	public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("71460003-edae-4bd4-8533-033b3cbdc0c1");
	/** 状态特征：写入要读取的下一项 */
	public static final UUID STATUS_CHARACTERISTIC_UUID = UUID.fromString("71460004-edae-4bd4-8533-033b3cbdc0c1");
	/** 新协议服务 */
	public static final UUID SERVICE_UUID = UUID.fromString("71460010-edae-4bd4-8533-033b3cbdc0c1");
	/** 新协议通知状态的特征 */
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("71460011-edae-4bd4-8533-033b3cbdc0c1");
	/** 标准的客户端特征配置描述符(0x2902) */
	public static final UUID RX_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
