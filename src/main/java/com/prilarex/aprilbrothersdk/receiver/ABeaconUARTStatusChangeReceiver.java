/*
 * Turns Bluetooth GATT broadcasts from ABeaconUartService into a beacon read-back sequence and a
 * beacon write sequence, reporting progress through a StatusListener. onReceive picks its work by
 * the intent's action string. Read responses are parsed one item at a time into the shared
 * beaconData, and each parse writes the next item number to the status characteristic. Writes run
 * as a chain of send*Frame methods in the order UUID, major, minor, interval, advertising
 * interval, tx power and name, driven by write-confirmation items. Each step that is switched off
 * in the static BeaconConfig flags falls through to the next.
 */
package com.prilarex.aprilbrothersdk.receiver;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilarex.aprilbrothersdk.model.BeaconData;
import com.prilarex.aprilbrothersdk.config.BeaconConfig;
import com.prilarex.aprilbrothersdk.connection.GattUuids;
import com.prilarex.aprilbrothersdk.services.ABeaconUartService;
import com.prilarex.aprilbrothersdk.utils.BeaconFrameCodec;
import com.prilarex.aprilbrothersdk.utils.UuidUtils;

import java.util.List;
import java.util.UUID;

/**
 * One receiver serves one uartService connection, and the read-back fields gathered in beaconData
 * persist across broadcasts.
 */
public class ABeaconUARTStatusChangeReceiver extends BroadcastReceiver {

    /**
     * Filled field by field as read items 0 to 6 arrive and handed to onDataReceived. It is
     * separate from BeaconConfig.beaconData, which is the source of every value written.
     */
    BeaconData beaconData = new BeaconData();
    /**
     * When true, each descriptor-write broadcast first writes a single zero byte to the status
     * characteristic.
     */
    private boolean descriptorWriteEnabled;
    /**
     * Chooses which service gets notifications enabled once services are discovered.
     */
    private boolean useNewProtocol;
    private ABeaconUartService uartService;
    private ABeaconUARTStatusChangeReceiver.StatusListener listener;


    /**
     * needOpenStatusRx is stored as descriptorWriteEnabled; the other arguments are kept as given.
     */
    public ABeaconUARTStatusChangeReceiver(ABeaconUartService uartService, boolean needOpenStatusRx, boolean useNewProtocol, ABeaconUARTStatusChangeReceiver.StatusListener listener) {
        this.descriptorWriteEnabled = needOpenStatusRx;
        this.useNewProtocol = useNewProtocol;
        this.uartService = uartService;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action is tested in its own if, so a broadcast runs only the blocks whose action
        // string it carries.
        String action = intent.getAction();
        if (action.equals("aprilbrothersdk.ACTION_GATT_DISCONNECTED_AB")) {
            listener.onDisconnected();
        }

        if (action.equals("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_NEW_AB")) {
            List<BluetoothGattService> gattServices = uartService.getSupportedGattServices();
            // support becomes true only when SERVICE_UUID is among the discovered services; a null
            // or empty list leaves it false.
            boolean support = false;
            if (gattServices != null && gattServices.size() > 0) {
                if (gattServices != null) {
                    for (BluetoothGattService gattService : gattServices) {
                        if (gattService.getUuid().equals(GattUuids.SERVICE_UUID)) {
                            beaconData.getAdvInterval();
                            support = true;
                            break;
                        }
                    }
                }
            }

            // The old protocol always enables notification on the UART RX characteristic. The new
            // protocol needs SERVICE_UUID and reports onDisconnected when it is absent.
            if (!useNewProtocol) {
                uartService.setCharacteristicNotification(GattUuids.UART_SERVICE_UUID, GattUuids.RX_CHARACTERISTIC_UUID, GattUuids.RX_DESCRIPTOR_UUID);
            } else {
                if (support) {
                    uartService.enableNotification(GattUuids.SERVICE_UUID, GattUuids.CHARACTERISTIC_UUID);
                } else {
                    listener.onDisconnected();
                }
            }
        }

        if (action.equals("aprilbrothersdk.ACTION_DATA_DESCRIPTORWRITE_AB")) {
            if (descriptorWriteEnabled) {
                byte[] value = new byte[1];
                value[0] = (byte) 0x00;
                uartService.writeCharacteristic(GattUuids.UART_SERVICE_UUID, GattUuids.STATUS_CHARACTERISTIC_UUID, value);
            }
            listener.onNotificationEnabled();
        }

        if (action.equals("aprilbrothersdk.ACTION_DATA_CHANGE_AB")) {
            // Defaults to -1 when the extra is missing, which matches none of the item branches
            // below.
            int item = intent.getIntExtra("intValue", -1);
            String hexValue = intent.getStringExtra("stringValue");
            if (hexValue.equals("")) {
                // With status writing enabled, only the three-byte frame 0x08, 0x01, status is
                // sent, and the UUID chain and URL frame are skipped.
                if (BeaconConfig.statusEnabled) {
                    writeCharacteristic(new byte[] { 0x08,0x01, (byte) BeaconConfig.beaconData.getStatus()}, GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
                    return;
                }
                // With URL writing off, the field chain starts at its UUID step.
                if (!BeaconConfig.urlEnabled) {
                    sendUuidFrame();
                    return;
                }
                String url = BeaconConfig.beaconData.getUrl();
                if (url.startsWith("")) {
                    String urlBody = url.substring(11);
                    byte encodeScheme = 0;
                    writeCharacteristic(BeaconFrameCodec.encodeUrlFrameWithLength(urlBody, encodeScheme), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
                } else if (url.startsWith("https://www.")) {
                    String urlBody = url.substring(12);
                    byte encodeScheme = 1;
                    writeCharacteristic(BeaconFrameCodec.encodeUrlFrameWithLength(urlBody, encodeScheme), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
                } else if (url.startsWith("http://")) {
                    String urlBody = url.substring(7);
                    byte encodeScheme = 2;
                    writeCharacteristic(BeaconFrameCodec.encodeUrlFrameWithLength(urlBody, encodeScheme), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
                } else if (url.startsWith("https://")) {
                    String urlBody = url.substring(8);
                    byte encodeScheme = 3;
                    writeCharacteristic(BeaconFrameCodec.encodeUrlFrameWithLength(urlBody, encodeScheme), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
                }

            } else if (hexValue.equals("")) {
                listener.onResponseReceived();
            } else if (item == 0) {
                // The name is the hex text after its first six characters and is stored without
                // hex decoding.
                String name = hexValue.substring(6);
                beaconData.setName(name);
                writeStatusByte(1);
            } else if (item == 1) {
                // The last four hex digits, the final two bytes, are read big-endian; "...0064"
                // gives 100.
                int major = Integer.valueOf(hexValue.substring(hexValue.length() - 4), 16);
                beaconData.setMajor(major);
                writeStatusByte(2);
            } else if (item == 2) {
                int minor = Integer.valueOf(hexValue.substring(hexValue.length() - 4), 16);
                beaconData.setMinor(minor);
                writeStatusByte(3);
            } else if (item == 3) {
                int uuid = Integer.valueOf(hexValue.substring(hexValue.length() - 4), 16);
                writeStatusByte(4);
            } else if (item == 4) {
                // the last two bytes arrive little-endian
                String lastTwoBytes = hexValue.substring(hexValue.length() - 4);
                // Swaps the two bytes. For last digits "2003", low is "20" and high is "03",
                // giving "0320" = 800. Then 800 * 0.625 / 100 = 5.0, and the int cast truncates it
                // to 5.
                String lowByte = lastTwoBytes.substring(0, 2);
                String highByte = lastTwoBytes.substring(2);
                String bigEndian = highByte + lowByte;
                double scaled = Integer.valueOf(bigEndian, 16).intValue() * 0.625 / 100;
                int advInterval = (int) scaled;
                beaconData.setAdvInterval(advInterval);
                writeStatusByte(5);
            } else if (item == 5) {
                // Subtracting 256 reads the byte as negative dBm: "00FC" gives 252 - 256 = -4.
                int txpower = Integer.valueOf(hexValue.substring(hexValue.length() - 4), 16) - 256;
                beaconData.setTxPower(txpower);
                writeStatusByte(6);
            } else if (item == 6) {
                int unused = Integer.valueOf(hexValue.substring(hexValue.length() - 4), 16);
                beaconData.setUnused(unused);
                // The final item hands over the same beaconData instance, so a later read sequence
                // overwrites its fields.
                listener.onDataReceived(beaconData);
            }
        }

        if (action.equals("aprilbrothersdk.ACTION_DATA_WRITE_AB")) {
            // Each case reports the field the device just confirmed and starts the next send step.
            // Because every step falls through when disabled, the chain runs until something is
            // written or sendNameFrame reports onWriteFinished. Items without a case do nothing.
            int item = intent.getIntExtra("intValue", -1);
            switch (item) {
                case 0:
                    // onUuidWritten fires only for a plain UUID with the prefixed one off, but
                    // both paths continue with major.
                    if (!BeaconConfig.prefixedUuidEnabled) {
                        if (BeaconConfig.uuidEnabled) {
                            listener.onUuidWritten();
                        }
                        sendMajorFrame();
                    } else {
                        sendMajorFrame();
                    }
                    break;
                case 1:
                    listener.onMajorWritten();
                    sendMinorFrame();
                    break;
                case 2:
                    listener.onMinorWritten();
                    sendIntervalFrame();
                    break;
                case 4:
                    listener.onIntervalWritten();
                    sendAdvIntervalFrame();
                    break;
                case 5:
                    listener.onAdvIntervalWritten();
                    sendTxPowerFrame();
                    break;
                case 6:
                    listener.onTxPowerWritten();
                    sendNameFrame();
                    break;
                case 7:
                    listener.onNameWritten();
                    listener.onWriteFinished();
                    break;
                case 8:
                    listener.onWriteFinished();
                    break;
                // Items 10 and 11 restart the chain at its UUID or major step without a listener
                // callback.
                case 10:
                    sendUuidFrame();
                    break;
                case 11:
                    sendMajorFrame();
                    break;
            }
        }


        if (action.equals("aprilbrothersdk.ACTION_DATA_AVAILABLE_AB")) {
            // Defaults to -1 when the extra is missing, and that value is stored as the status.
            int status = intent.getIntExtra("intValue", -1);
            beaconData.setStatus(status);
            listener.onDataReceived(beaconData);
        }
        // This and the next two failure actions are all reported the same way, as onDisconnected.
        if (action.equals("aprilbrothersdk.DEVICE_DOES_NOT_SUPPORT_UART_AB")) {
            listener.onDisconnected();
        }
        if (action.equals("aprilbrothersdk.ACTION_DATA_WRITE_ERROR_AB")) {
            listener.onDisconnected();
        }
        if (action.equals("aprilbrothersdk.ACTION_GATT_SERVICES_DISCOVERED_ERROR_AB")) {
            listener.onDisconnected();
        }
    }

    /**
     * Each step writes its value if enabled in the config, otherwise moves on to the next step.
     */
    private void sendUuidFrame() {
        // A prefixed UUID takes precedence over a plain one, and both are converted by
        // uuidToPrefixedBytes. With neither enabled, the chain moves straight to major.
        if (BeaconConfig.prefixedUuidEnabled) {
            writeCharacteristic(UuidUtils.uuidToPrefixedBytes(BeaconConfig.beaconData.getPrefixedUuid()), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
        } else if (BeaconConfig.uuidEnabled) {
            writeCharacteristic(UuidUtils.uuidToPrefixedBytes(BeaconConfig.beaconData.getUuid()), GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
        } else {
            sendMajorFrame();
        }
    }

    private void sendMajorFrame() {
        if (BeaconConfig.majorEnabled) {
            // Major goes out as packet type 1, and its confirmation arrives as write item 1.
            sendPacket(1, BeaconConfig.beaconData.getMajor());
        } else {
            sendMinorFrame();
        }
    }

    private void sendMinorFrame() {
        if (BeaconConfig.minorEnabled) {
            // Minor goes out as packet type 2.
            sendPacket(2, BeaconConfig.beaconData.getMinor());
        } else {
            sendIntervalFrame();
        }
    }

    /**
     * Sits between minor and advertising interval in the chain. The write switch reaches it from
     * item 2 and reports onIntervalWritten under item 4.
     */
    private void sendIntervalFrame() {
        if (BeaconConfig.intervalEnabled) {
            int interval = BeaconConfig.beaconData.getInterval() * 160;
            writeCharacteristic(new byte[]{}, GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);

        } else {
            sendAdvIntervalFrame();
        }
    }

    private void sendAdvIntervalFrame() {
        if (BeaconConfig.advIntervalEnabled) {
            // Advertising interval goes out as packet type 5.
            sendPacket(5, BeaconConfig.beaconData.getAdvInterval());
        } else {
            sendTxPowerFrame();
        }
    }

    private void sendTxPowerFrame() {
        if (BeaconConfig.txPowerEnabled) {
            // Tx power goes out as packet type 6, and item 6 then leads to the name step.
            sendPacket(6, BeaconConfig.beaconData.getTxPower());
        } else {
            sendNameFrame();
        }
    }


    private void sendNameFrame() {
        // Builds an 8-byte frame with header 0x07, 0x06 followed by at most six bytes of the name
        // in the platform default charset. Shorter names leave trailing zeros, so "ABC" becomes 07
        // 06 41 42 43 00 00 00. With the name off, the chain ends here with onWriteFinished.
        if (BeaconConfig.nameEnabled) {
            String name = BeaconConfig.beaconData.getName();
            byte[] namebuffer=new byte[8];
            namebuffer[0]=0x07;
            namebuffer[1]=0x06;
            byte[] nameBytes = name.getBytes();
            for (int i = 0; i < nameBytes.length && i < 6; i++) {
                namebuffer[i + 2] = nameBytes[i];
            }
            writeCharacteristic(namebuffer, GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
        } else {
            listener.onWriteFinished();
        }
    }


    private void sendPacket(int type, int value) {
        // Callers pass types 1, 2, 5 and 6, and types 5 and 6 take the second branch.
        if (type != 5 && type != 6) {
            writeCharacteristic(new byte[]{}, GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
        } else {
            writeCharacteristic(new byte[]{}, GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID);
        }
    }

    private void writeCharacteristic(byte[] data, UUID serviceUuid, UUID charUuid) {
        // Reorders the arguments into the service's service, characteristic, data order.
        uartService.writeCharacteristic(serviceUuid, charUuid, data);
    }

    private void writeStatusByte(int item) {
        byte[] value = new byte[1];
        // Keeps the low eight bits of item, so 6 is written as 0x06.
        value[0] = (byte) (item & 0xFF);
        uartService.writeCharacteristic(GattUuids.UART_SERVICE_UUID, GattUuids.STATUS_CHARACTERISTIC_UUID, value);
    }

    /**
     * Adds nothing to StatusListener; either type can be passed to the constructor.
     */
    public static class StatusCallback extends StatusListener {}
    /**
     * Every callback is an empty default, so a caller overrides only the events it needs.
     */
    public static class StatusListener {
        /**
         * Called after read item 6 completes and on every ACTION_DATA_AVAILABLE_AB broadcast, each
         * time with the same beaconData object.
         */
        public void onDataReceived(BeaconData beaconData) {

        }

        public void onNameWritten() {

        }

        /**
         * Called after each descriptor write, after the optional status byte has been written.
         */
        public void onNotificationEnabled() {

        }

        public void onResponseReceived() {

        }

        /**
         * Called when the name is confirmed, when write item 8 arrives, or when the name step is
         * disabled.
         */
        public void onWriteFinished() {

        }

        /**
         * Also reports unsupported devices, write errors, service-discovery errors and a missing
         * new-protocol service.
         */
        public void onDisconnected() {

        }

        public void onUuidWritten() {

        }

        public void onMajorWritten() {

        }

        public void onMinorWritten() {

        }

        public void onIntervalWritten() {

        }

        public void onAdvIntervalWritten() {

        }

        public void onTxPowerWritten() {

        }

    }
}
