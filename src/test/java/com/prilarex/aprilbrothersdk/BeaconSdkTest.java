/*
 * Exercises the beacon SDK end to end without hardware. Each connection test binds a real service
 * instance, connects through UartServiceConnector and finishes the GATT handshake. It then pushes
 * RX notifications and checks callbacks, written characteristic values and teardown. Two further
 * tests cover BeaconFrameCodec on hand-built advertisement frames and the order that
 * ComparatorBeaconByRssi gives. UartServiceConnector and BeaconConfig keep static state, so
 * tearDown disconnects and clears the write flags after every test, which stops one test's
 * connection or flags from leaking into the next.
 */
package com.prilarex.aprilbrothersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import com.prilarex.aprilbrothersdk.config.BeaconConfig;
import com.prilarex.aprilbrothersdk.connection.GattUuids;
import com.prilarex.aprilbrothersdk.connection.UartServiceConnector;
import com.prilarex.aprilbrothersdk.model.BeaconData;
import com.prilarex.aprilbrothersdk.receiver.ABeaconUARTStatusChangeReceiver;
import com.prilarex.aprilbrothersdk.receiver.AprilBeaconUARTStatusChangeReceiver;
import com.prilarex.aprilbrothersdk.services.ABeaconUartService;
import com.prilarex.aprilbrothersdk.services.UartService;
import com.prilarex.aprilbrothersdk.utils.BeaconFrameCodec;
import com.prilarex.aprilbrothersdk.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensaro.panzhou.xg.ibeacon.ComparatorBeaconByRssi;

/** The beacon is played by Robolectric's Bluetooth shadows: a UART service with TX, status and RX. */
@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest {

    /**
     * The remote device address. beaconAccepts looks up the shadow device by it to find the GATT
     * the service opened.
     */
    private static final String ADDRESS = "C8:FD:19:00:00:01";
    /**
     * The dashed beacon UUID. Frames carry it with the dashes removed, as 16 bytes of hex.
     */
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothGattService uart = new BluetoothGattService(GattUuids.UART_SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic tx = characteristic(GattUuids.TX_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic status = characteristic(GattUuids.STATUS_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic rx = characteristic(GattUuids.RX_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private BluetoothGatt gatt;

    /**
     * Field initializers run in declaration order, so uart exists before tx, status and rx are
     * added to it. Each characteristic gets a descriptor, but only the one on rx is checked.
     */
    private BluetoothGattCharacteristic characteristic(java.util.UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.RX_DESCRIPTOR_UUID, 0));
        uart.addCharacteristic(characteristic);
        return characteristic;
    }

    @After
    public void tearDown() {
        UartServiceConnector.disconnect();
        BeaconConfig.statusEnabled = BeaconConfig.uuidEnabled = BeaconConfig.nameEnabled = false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as broadcast delivery
        // finishes before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(String hex) {
        // Each byte takes two hex digits: "4f4b" gives {0x4f, 0x4b} and "" gives an empty array.
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return value;
    }

    /** What binding does on a device: the connector gets the service's own binder. */
    private void serviceBinds(Class<? extends UartService> serviceClass) {
        // setupService creates the service and runs onCreate. Registering its onBind binder makes
        // the connector's bindService receive that instance.
        UartService service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(null));
    }

    /** The beacon accepts the connection the service opened and shows its services. */
    private void beaconAccepts() {
        // The first idle lets the connector bind and the service open its GATT. Only then does the
        // shadow device hold a GATT at index 0.
        idle();
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        // The UART service is added before notifyConnection, so it is discoverable once the
        // connection is reported. The final idle delivers the results.
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle();
    }

    private void beaconNotifies(String hex) {
        rx.setValue(bytes(hex));
        // Calls the GATT callback directly, the way a notification from the beacon would arrive,
        // with rx holding the frame bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
        idle();
    }

    @Test
    public void readsTheBeaconsSettingsItemByItem() {
        // One-element arrays act as mutable holders that the anonymous callback can write.
        final int[] notificationsEnabled = {0};
        final BeaconData[] received = {null};
        serviceBinds(ABeaconUartService.class);
        UartServiceConnector.connectABeacon(app, ADDRESS, new ABeaconUARTStatusChangeReceiver.StatusCallback() {
            @Override
            public void onNotificationEnabled() {
                notificationsEnabled[0]++;
            }

            @Override
            public void onDataReceived(BeaconData beaconData) {
                received[0] = beaconData;
            }
        });
        beaconAccepts();
        // Connecting alone writes the RX descriptor once to enable notifications.
        assertEquals(1, notificationsEnabled[0]);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                rx.getDescriptor(GattUuids.RX_DESCRIPTOR_UUID).getValue());
        // item, length, value: name "Gate01", major 10001, minor 77, uuid, interval 0x0320 (little-endian),
        // tx power 0xc4, the last item
        String[] items = {"000706476174653031", "01022711", "0202004d", "0310" + UUID.replace("-", ""),
                "04022003", "050200c4", "06020001"};
        for (int item = 0; item < items.length; item++) {
            if (item > 0) {
                // the receiver acknowledged the item before by asking for this one
                assertArrayEquals(new byte[] {(byte) item}, status.getValue());
            }
            // Nothing is delivered before the last item, so the data arrives as one BeaconData
            // after item 6.
            assertNull(received[0]);
            beaconNotifies(items[item]);
        }
        BeaconData data = received[0];
        assertEquals("476174653031", data.getName()); // the receiver keeps the name as hex text
        // "01022711" is item 1, length 2, value 0x2711 = 10001. Item 2 carries 0x004d = 77.
        assertEquals(10001, data.getMajor());
        assertEquals(77, data.getMinor());
        assertEquals(5, data.getAdvInterval()); // 800 * 0.625 ms, in 100 ms
        // 0xc4 is 196 unsigned and -60 as a signed byte.
        assertEquals(-60, data.getTxPower());
    }

    @Test
    public void writesStatusThenUuidAndNameEachAcknowledged() {
        final List<String> log = new ArrayList<>();
        serviceBinds(ABeaconUartService.class);
        UartServiceConnector.connectABeacon(app, ADDRESS, new ABeaconUARTStatusChangeReceiver.StatusCallback() {
            @Override
            public void onUuidWritten() {
                log.add("uuid " + UuidUtils.bytesToHex(tx.getValue()));
            }

            @Override
            public void onNameWritten() {
                log.add("name " + UuidUtils.bytesToHex(tx.getValue()));
            }

            @Override
            public void onWriteFinished() {
                log.add("finished " + UuidUtils.bytesToHex(tx.getValue()));
            }
        });
        beaconAccepts();
        BeaconConfig.statusEnabled = true;
        BeaconConfig.beaconData.setStatus(1);
        // the receiver starts writing on the frame its blank literal matches: an empty one
        beaconNotifies("");
        // With only status enabled, one frame is written: item 08, length 01, status 01.
        assertEquals(Arrays.asList("finished 080101"), log);

        BeaconConfig.statusEnabled = false;
        BeaconConfig.uuidEnabled = true;
        BeaconConfig.nameEnabled = true;
        BeaconConfig.beaconData.setUuid(UUID);
        BeaconConfig.beaconData.setName("Gate01");
        beaconNotifies("");
        // The UUID frame is item 00, length 0x10 = 16 bytes, then the UUID. The name frame is 07,
        // length 06, then "Gate01" in hex.
        String uuidFrame = "0010" + UUID.replace("-", "");
        // The finished callback runs after the name frame, so tx still holds that frame.
        assertEquals(Arrays.asList("finished 080101", "uuid " + uuidFrame, "name 0706476174653031",
                "finished 0706476174653031"), log);

        // the name frame holds six bytes: a longer name is cut to them
        BeaconConfig.uuidEnabled = false;
        BeaconConfig.beaconData.setName("NorthGate");
        beaconNotifies("");
        // With UUID writes off, the third round starts with the name callback, entry 4, holding
        // "NorthG".
        assertEquals("name 07064e6f72746847", log.get(4));
    }

    @Test
    public void uartLinkWritesTheBytesAndDisconnects() {
        final List<String> log = new ArrayList<>();
        serviceBinds(UartService.class);
        UartServiceConnector.connectUart(app, ADDRESS, new AprilBeaconUARTStatusChangeReceiver.StatusCallback() {
            @Override
            public void onServicesDiscovered() {
                log.add("ready");
            }

            @Override
            public void onDataReceived(String hexValue) {
                log.add("received " + hexValue);
            }

            @Override
            public void onDataWritten(int firstByte) {
                log.add("written " + firstByte);
            }
        });
        beaconAccepts();
        UartServiceConnector.writeValue(GattUuids.UART_SERVICE_UUID, GattUuids.TX_CHARACTERISTIC_UUID,
                new byte[] {0x41, 0x54}, UartService.class.getSimpleName());
        idle();
        // The shadow GATT records the last bytes written, which shows the write reached the
        // device.
        assertArrayEquals(new byte[] {0x41, 0x54}, shadowOf(gatt).getLatestWrittenBytes());
        beaconNotifies("4f4b");
        // "written 65" is the first written byte, 0x41. "ready" comes from service discovery
        // during beaconAccepts.
        assertEquals(Arrays.asList("ready", "written 65", "received 4f4b"), log);

        UartServiceConnector.disconnect();
        // Disconnecting closes the GATT, unbinds the service and unregisters the receiver for the
        // write action.
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(
                new android.content.Intent("aprilbrothersdk.nrfUART.ACTION_DATA_WRITE")).isEmpty());
    }

    @Test
    public void codecsDecodeKnownFramesAndRoundTripAUrl() {
        // Major 0x2711 = 10001 and minor 0x004d = 77 follow the UUID, matching the decoded text.
        byte[] iBeacon = bytes("0201061aff4c000215" + UUID.replace("-", "") + "2711004dc5");
        assertEquals("iBeacon", BeaconFrameCodec.getFrameType(iBeacon));
        assertEquals(UUID + ",10001,77", BeaconFrameCodec.decodeIBeaconInfo(iBeacon));

        // After frame type 00 and one further byte, the next 16 bytes come back as hex from
        // decodeUuidHex.
        byte[] uid = bytes("0201060303aafe1716aafe00eb" + UUID.replace("-", "") + "0000");
        assertEquals("uid", BeaconFrameCodec.getFrameType(uid));
        assertEquals(UUID.replace("-", ""), BeaconFrameCodec.decodeUuidHex(uid));

        byte[] encoded = BeaconFrameCodec.encodeUrlFrameWithLength("example.com", (byte) 0);
        // The frame is 0a, then length 09, scheme code 00, "example" as seven bytes and 07 for
        // ".com", so 1 + 7 + 1 = 9.
        assertEquals("0a09006578616d706c6507", UuidUtils.bytesToHex(encoded));
        // an Eddystone URL advertisement carrying the encoded scheme and body
        byte[] url = bytes("0201060303aafe0e16aafe10eb" + UuidUtils.bytesToHex(encoded).substring(4));
        // The url bytes drop the leading 0a 09 through substring(4). The service-data length 0x0e
        // = 14 counts 16, aafe, 10, eb and the nine encoded bytes.
        assertEquals("url", BeaconFrameCodec.getFrameType(url));
        assertEquals("http://www.example.com", BeaconFrameCodec.decodeUrl(url));
        // an expansion is replaced as text: only ".com/", not "ecom/" of "telecom/"
        assertEquals("0a0c00676f0074656c65636f6d2f",
                UuidUtils.bytesToHex(BeaconFrameCodec.encodeUrlFrameWithLength("go.com/telecom/", (byte) 0)));
        // two different expansions each keep their own code
        assertEquals("0a0600676f006108",
                UuidUtils.bytesToHex(BeaconFrameCodec.encodeUrlFrameWithLength("go.com/a.org", (byte) 0)));
        // "go.com/telecom/" becomes "go", 00 for ".com/", then "telecom/" as eight plain bytes, so
        // the length is 1 + 2 + 1 + 8 = 12 = 0x0c. "go.com/a.org" becomes 00 and 08 around "a",
        // with length 6. Without the length, a three-byte prefix takes the place of 0a 06 before
        // the same body.
        assertEquals("41545500676f006108", UuidUtils.bytesToHex(BeaconFrameCodec.encodeUrlFrame("go.com/a.org", (byte) 0)));
    }

    @Test
    public void comparatorOrdersByRssiThenUuidMajorMinor() {
        Beacon strongest = new Beacon("b", 1, 1, -50);
        Beacon major2 = new Beacon("a", 2, 1, -60);
        Beacon minor2 = new Beacon("a", 1, 2, -60);
        Beacon first = new Beacon("a", 1, 1, -60);
        Beacon weakest = new Beacon("a", 1, 1, -70);
        List<Beacon> beacons = new ArrayList<>(Arrays.asList(weakest, major2, minor2, strongest, first));
        Collections.sort(beacons, new ComparatorBeaconByRssi());
        // RSSI decides first, so -50 leads despite UUID "b". Among the three at -60, major and
        // then minor break the tie.
        assertEquals(Arrays.asList(strongest, first, minor2, major2, weakest), beacons);
        // Beacons equal in every field compare as 0.
        assertEquals(0, new ComparatorBeaconByRssi().compare(first, new Beacon("a", 1, 1, -60)));
    }
}
