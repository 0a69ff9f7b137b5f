/*
 * Routes UART service broadcasts to a StatusCallback. When services are discovered, it first asks
 * the UartService to enable notifications on the RX characteristic and then reports the discovery.
 * Data, write and disconnect broadcasts are unpacked from their intent extras before the callback
 * is called. It matches the aprilbrothersdk.nrfUART.* names made by UartService, not the _AB names
 * of ABeaconUartService.
 */
package com.prilarex.aprilbrothersdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilarex.aprilbrothersdk.connection.GattUuids;
import com.prilarex.aprilbrothersdk.services.UartService;

/**
 * UART连接的广播接收器：发现服务后打开RX通知，收到的数据与写入结果交给StatusCallback
 */
public class AprilBeaconUARTStatusChangeReceiver extends BroadcastReceiver {

    private UartService uartService;
    private AprilBeaconUARTStatusChangeReceiver.StatusCallback callback;

    // needOpenStatusRx: the connector always passes false, and nothing here reads it
    public AprilBeaconUARTStatusChangeReceiver(UartService uartService, boolean needOpenStatusRx, AprilBeaconUARTStatusChangeReceiver.StatusCallback callback) {
        this.uartService = uartService;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("aprilbrothersdk.nrfUART.ACTION_GATT_SERVICES_DISCOVERED_NEW")) {
            // If the device lacks the UART service or RX characteristic, this call sends a
            // DEVICE_DOES_NOT_SUPPORT_UART broadcast. That broadcast arrives as a later intent and
            // ends in onDisconnected.
            uartService.setCharacteristicNotification(GattUuids.UART_SERVICE_UUID, GattUuids.RX_CHARACTERISTIC_UUID, GattUuids.RX_DESCRIPTOR_UUID);
            callback.onServicesDiscovered();
        }
        if (action.equals("aprilbrothersdk.nrfUART.ACTION_DATA_CHANGE")) {
            callback.onDataReceived(intent.getStringExtra("stringValue"));
        }
        if (action.equals("aprilbrothersdk.nrfUART.ACTION_DATA_WRITE")) {
            // -1 means the intValue extra is absent, which UartService does when the written value
            // was empty; otherwise the value is the first byte as 0..255.
            callback.onDataWritten(intent.getIntExtra("intValue", -1));
        }
        // A device without the UART service or characteristic is handled the same way as a lost
        // connection.
        if (action.equals("aprilbrothersdk.nrfUART.ACTION_GATT_DISCONNECTED") || action.equals("aprilbrothersdk.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
            callback.onDisconnected();
        }
    }

    /**
     * Base class with empty methods, so a caller overrides only the events it needs.
     */
    public static class StatusCallback {
        public void onServicesDiscovered() {

        }

        public void onDataReceived(String hexValue) {

        }

        public void onDataWritten(int firstByte) {

        }

        public void onDisconnected() {

        }
    }
}
