/*
 * Drives the SDK end to end with Robolectric's Bluetooth shadows. Each test queues one device for
 * the LE scanner, lets the SDK connect, then feeds notifications and checks the readings, the
 * connection states and the bytes the SDK wrote. Writes are caught by wrapping the SDK's GATT
 * callback, and the main looper is idled after each step so posted work and broadcasts land before
 * the asserts.
 */
package com.dortano.multicriteriasdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnAction;
import com.dortano.multicriteriasdk.msg.SN_ReportProtoBufLib;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dortano.multicriteriasdk.SnFrameRulesTest.sn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's Bluetooth shadows play each device: the SDK finds it in a scan, connects, subscribes,
 * and the test notifies bytes and reads back the broadcasts and the writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BleDevicesTest {
    /**
     * Every intent the receiver registered in setUp gets, in arrival order; data() and states()
     * filter it by action.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Each write as the short characteristic id, a colon and the value's hex, added by the
     * wrapping callback in connect.
     */
    private final List<String> writes = new ArrayList<>();
    /**
     * Characteristics by short id, shared across service() calls so notify can find them.
     */
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * The SDK's own GATT callback, saved before it is wrapped; notify calls it directly.
     */
    private BluetoothGattCallback callback;
    private SNDevice device;
    private BluetoothDevice remote;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted so scanning and connecting are allowed at API 35.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MulticriteriaSDKManager.init(app);
        // A LocalBroadcastManager receiver only sees what the SDK sends locally, for the actions
        // in SnAction's filter.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, SnAction.getIntentFilter());
    }

    @After
    public void tearDown() {
        MulticriteriaSDKManager.finishAll();
        // Idling runs whatever finishAll posted to the main looper, so it cannot spill into the
        // next test.
        idle();
    }

    /**
     * Puts a 16-bit id into the Bluetooth base UUID, e.g. "ffb2" gives
     * 0000ffb2-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Every characteristic can notify and be written and carries a 2902 client configuration
     * descriptor, so the SDK can turn notifications on.
     */
    private BluetoothGattService service(String serviceUuid, String... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(uuid(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String shortUuid : characteristicUuids) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            characteristics.put(shortUuid, characteristic);
        }
        return service;
    }

    /**
     * The MAC's last octet is the type in two hex digits; the result is queued before startConnect
     * so the SDK's scan finds it, and a null scanRecord gives no advertisement data.
     */
    private BluetoothDevice found(int type, byte[] scanRecord) {
        device = new SNDevice(type, String.format("00:11:22:33:44:%02X", type));
        remote = adapter.getRemoteDevice(device.getMac());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(remote, scanRecord == null ? null : ScanRecord.parseFromBytes(scanRecord), -50, 0));
        MulticriteriaSDKManager.startConnect(Collections.singletonList(device), null);
        return remote;
    }

    /**
     * the device of this type is scanned, connected and its services discovered
     */
    private void connect(int type, BluetoothGattService service) {
        found(type, null);
        // The SDK must have called connectGatt while found ran, or get(0) throws on the empty
        // list.
        gatt = shadowOf(remote).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        // Read only now, after the SDK connected, because it is the callback the SDK passed to
        // connectGatt.
        callback = shadowGatt.getGattCallback();
        // The wrapper forwards only discovery, descriptor writes and characteristic writes,
        // recording each write first; connection and notification events go to the saved callback
        // directly.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                callback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // substring(4, 8) takes the short id back out of the full UUID, e.g. 0000ffe2-...
                // gives ffe2.
                writes.add(characteristic.getUuid().toString().substring(4, 8) + ":" + ByteUtil.bytesToHex(characteristic.getValue()));
                callback.onCharacteristicWrite(g, characteristic, status);
            }
        });
        // Reported straight to the SDK's callback as a successful connection; idle then runs the
        // callbacks the shadow posts in reply to the SDK's requests.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void notify(String characteristicUuid, String hex) {
        // An id not built by service() gives null here and throws; idling afterwards lets the
        // resulting broadcasts arrive before the caller checks them.
        BluetoothGattCharacteristic characteristic = characteristics.get(characteristicUuid);
        characteristic.setValue(ByteUtil.hexToBytes(hex));
        callback.onCharacteristicChanged(gatt, characteristic);
        idle();
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted tasks until idled, so every step needs
        // this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<DeviceDetectionData> data() {
        List<DeviceDetectionData> list = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (SnAction.SN_ACTION_DEVICE_DATA.equals(intent.getAction())) {
                list.add((DeviceDetectionData) intent.getParcelableExtra("device_data"));
            }
        }
        return list;
    }

    /**
     * Gives "type:STATE" for detection states and "connect:N" for connection states, in arrival
     * order, so a whole sequence compares as one string.
     */
    private List<String> states() {
        List<String> list = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (SnAction.SN_ACTION_DEVICE_DEVICE_DETECTION_STATE.equals(intent.getAction())) {
                SNDevice snDevice = intent.getParcelableExtra("device_type");
                list.add(snDevice.getType() + ":" + ((DeviceDetectionState) intent.getParcelableExtra("device_detection_status")).getStatus().name());
            } else if (SnAction.SN_ACTION_DEVICE_CONNECT_STATE.equals(intent.getAction())) {
                list.add("connect:" + ((BoothDeviceConnectState) intent.getParcelableExtra("device_status")).getmState());
            }
        }
        return list;
    }

    @Test
    public void scanWithMacFilterFindsOnlyTheMatchingDevices() {
        List<String> results = new ArrayList<>();
        // The lower-case prefix "aa:bb:cc" must match the first two upper-case addresses and not
        // the third, with results delivered before scanDevice returns and the scan running until
        // stopScan.
        for (String mac : new String[]{"AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02", "11:22:33:00:00:01"}) {
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac), null, -60, 0));
        }
        MulticriteriaSDKManager.scanDevice(RuntimeEnvironment.getApplication(), "aa:bb:cc", false, 10, new ScanCallBack() {
            @Override
            public void getScanResult(BluetoothDevice device) {
                results.add(device.getAddress());
            }

            @Override
            public void getData(BluetoothDevice device, byte[] data) {
            }
        });
        assertEquals(2, results.size());
        assertTrue(results.contains("AA:BB:CC:00:00:01") && results.contains("AA:BB:CC:00:00:02"));
        assertTrue(ScanManager.getInstance().isScanning());
        MulticriteriaSDKManager.stopScan();
        assertFalse(ScanManager.getInstance().isScanning());
    }

    @Test
    public void anwenMeterFrameSplitOverTwoNotificationsGivesItsReading() {
        connect(SNDevice.DEVICE_ANWEN_AIR, service("ffb0", "ffb2"));
        String frame = sn("001204" + "000000000000" + "0038" + "00" + "0172" + "000000");
        // The first 7 bytes (14 hex characters) alone must give no reading.
        notify("ffb2", frame.substring(0, 14));
        assertTrue(data().isEmpty());
        notify("ffb2", frame.substring(14));
        // The same frame with its last byte set to 00, then a short 001203 frame: after these only
        // one reading may exist.
        notify("ffb2", frame.substring(0, frame.length() - 2) + "00");
        notify("ffb2", sn("001203"));

        assertEquals(1, data().size());
        assertEquals(5.6f, data().get(0).getSnDataEaka().getGlucose(), 0.001f);
        assertEquals("37.0", data().get(0).getSnDataEaka().getTemperature());
        assertEquals("[connect:1, connect:2, 25:STATE_BLOOD_SPARKLING]", states().toString());

        // Disconnecting must end with a connect:0 broadcast once the looper is idled.
        MulticriteriaSDKManager.disConectDevice(Collections.singletonList(device));
        idle();
        assertTrue(states().contains("connect:0"));
    }

    @Test
    public void ug11SerialFrameSetsTheClockAndResultFrameGivesUricAcid() {
        connect(SNDevice.DEVICE_UG_11, service("ffb0", "ffb2"));
        // A frame carrying the ASCII of UG11SN000001; states index 2 is the first broadcast after
        // the two connect states.
        notify("ffb2", sn("002407" + ByteUtil.bytesToHex("UG11SN000001".getBytes())));
        assertEquals("26:DEVICEINFO_UPDATE", states().get(2));
        // substring(5) drops "ffb2:", leaving the write's hex: 13 bytes (26 characters) with a
        // fixed prefix, and sn over characters 6 to 24 must rebuild exactly the same text.
        String time = writes.get(0).substring(5);
        assertTrue(time, time.startsWith("534e0a002406") && time.length() == 26);
        assertEquals(sn(time.substring(6, 24)), time);

        // The result frame must give uric acid 420, sample type 0005 and the frame's packed time.
        notify("ffb2", sn("002404" + "180102030405" + "0000" + "01" + "01a4"));
        assertEquals(420f, data().get(0).getSnDataEaka().getUaResult(), 0.01f);
        assertEquals("0005", data().get(0).getSnDataEaka().getSampleType().getCode());
        assertEquals("2024-01-02 03:04:05", data().get(0).getSnDataEaka().getTestTime());
    }

    @Test
    public void wlOneAsksForItsInfoAndFlagsGlucoseOutsideItsLimits() {
        connect(SNDevice.DEVICE_WL_ONE, service("ffe0", "ffe1", "ffe2"));
        // Right after connect the SDK must have written WL_1_SN_CMD to ffe2; it is lower-cased
        // because writes hold lower-case hex.
        assertEquals("ffe2:" + DeviceCmdS.WL_1_SN_CMD.toLowerCase(), writes.get(0));

        // One notification carries three frames; after it, a repeat and the 00040201 frame there
        // must be exactly three readings, whose values and flags the asserts below fix.
        notify("ffe1", sn("000404" + "1801020304" + "0009") + sn("000404" + "1801020304" + "0154") + sn("000404" + "1801020304" + "0038"));
        notify("ffe1", sn("000404" + "1801020304" + "0154"));
        notify("ffe1", sn("00040201" + "01"));
        List<DeviceDetectionData> data = data();
        assertEquals(3, data.size());
        assertEquals(5.6f, data.get(0).getSnDataEaka().getGlucose(), 0.001f);
        assertEquals("2024-01-02 03:04:00", data.get(0).getSnDataEaka().getTestTime());
        assertTrue(data.get(1).getSnDataEaka().isHI() && !data.get(1).getSnDataEaka().isLo());
        assertTrue(data.get(2).getSnDataEaka().isHI());

        // This frame on its own must add a fourth reading, flagged Lo.
        notify("ffe1", sn("000404" + "1801020304" + "0009"));
        assertTrue(data().get(3).getSnDataEaka().isLo());
    }

    @Test
    public void zhenRuiTakesCommandsAndReadsGlucoseWithItsDecimals() {
        connect(SNDevice.DEVICE_ZHEN_RUI, service("ffb0", "ffb2"));
        // exeCmd must send the command unchanged to ffb2 once the looper has run.
        MulticriteriaSDKManager.exeCmd(device, DeviceCmdS.ZHENRUI_COMMAND_SN_CMD);
        idle();
        assertEquals("ffb2:" + DeviceCmdS.ZHENRUI_COMMAND_SN_CMD.toLowerCase(), writes.get(0));

        // Two result frames whose readings must be 5.59 and 5.6, so the decimals are taken per
        // frame.
        notify("ffb2", sn("002204" + "180102030400" + "00" + "0000" + "022f" + "20" + "0000000000"));
        notify("ffb2", sn("002204" + "180102030401" + "00" + "0000" + "0064" + "00" + "0000000000"));
        assertEquals(5.59f, data().get(0).getSnDataEaka().getGlucose(), 0.001f);
        assertEquals(5.6f, data().get(1).getSnDataEaka().getGlucose(), 0.001f);
    }

    @Test
    public void yuKangStartsTheMeterAndReadsPressureFromTwoNotifications() {
        connect(SNDevice.DEVICE_BLOOD_PRESSURE_YK, service("fc00", "fca0", "fca1"));
        assertEquals("fca0:04b0a054", writes.get(0));
        // A measurement in two notifications: the first alone gives nothing, the second completes
        // 120 over 80 with pulse 72.
        notify("fca1", "080bb800785048");
        assertTrue(data().isEmpty());
        notify("fca1", "070bbd00");
        assertEquals(120, data().get(0).getSnDataBp().getBloodMeasureHigh());
        assertEquals(80, data().get(0).getSnDataBp().getBloodMeasureLow());
        assertEquals(72, data().get(0).getSnDataBp().getCheckHeartRate());
    }

    @Test
    public void kangTaiOximeterStartsAndDropsInvalidReadings() {
        connect(SNDevice.DEVICE_KANGTAI_SPO2, service("ff12", "ff01", "ff02"));
        // Connecting must write 9b011c to ff01; only the first of the two notifications may become
        // a reading.
        assertEquals("ff01:9b011c", writes.get(0));
        notify("ff02", "eb01021062");
        notify("ff02", "eb0102107f");
        assertEquals(1, data().size());
        assertEquals("98", data().get(0).getSnDataSpo().getSpo2Result());
        assertEquals("144", data().get(0).getSnDataSpo().getPulseRate());
    }

    @Test
    public void yunKangBaoScaleAnswersItsFramesAndSendsWeightAndHeight() {
        connect(SNDevice.DEVICE_YUNKANGBAO_BMI, service("abf0", "abf1", "abf2"));
        // Each step is checked as it happens: readings come in the order asserted, and frames on
        // abf1 must draw the exact answers asserted on abf2.
        notify("abf1", "1007051a0a0000");
        assertEquals("666.6", data().get(0).getSnDataWeight().getWeight());
        notify("abf1", "120f05000000000000000100000000");
        assertEquals("abf2:130905080000000029", writes.get(0));
        notify("abf1", "1007051a0a0000");
        notify("abf1", "100d050000040000000000" + "06d6");
        assertEquals("abf2:1f05051039", writes.get(1));
        assertEquals("66.66", data().get(1).getSnDataWeight().getWeight());
        assertEquals("175.0", data().get(2).getSnDataWeight().getHeight());
    }

    @Test
    public void weightScaleIsReadFromItsAdvertisementWithoutConnecting() {
        // The reading must come from the raw advertisement bytes alone, with no GATT connection
        // ever opened.
        BluetoothDevice remote = found(SNDevice.DEVICE_BMI, ByteUtil.hexToBytes("1aff" + "ca20" + "0000000000000000" + "02bc" + "0000000000000000000000000000"));
        idle();
        assertEquals("70.0", data().get(0).getSnDataWeight().getWeight());
        assertTrue(shadowOf(remote).getBluetoothGatts().isEmpty());
    }

    @Test
    public void wlOneJyzyAnswersTheWrappedAuthAndReadsTheWrappedFrame() {
        connect(SNDevice.DEVICE_WL_ONE_JYZY, service("fee7", "fec7", "fec8"));
        // An auth request arrives in fe01 framing; the SDK's first write must be exactly
        // AuthResponse(1).
        notify("fec8", "fe01000a271100010a00");
        assertEquals("fec7:" + ByteUtil.bytesToHex(SN_ReportProtoBufLib.AuthResponse(1)), writes.get(0));

        byte[] request = SNProtobuf.SendDataRequest.newBuilder()
                .setData(ByteString.copyFrom(ByteUtil.hexToBytes(sn("000404" + "180102030405" + "0038" + "00000000")))).build().toByteArray();
        // An 8-byte header: fe01, a 2-byte length covering header and body, 2712 and 0002; e.g. a
        // 20-byte request gives length 0x001c. The packet then arrives split after its first 10
        // bytes.
        String packet = "fe01" + String.format("%04x", request.length + 8) + "27120002" + ByteUtil.bytesToHex(request);
        notify("fec8", packet.substring(0, 20));
        notify("fec8", packet.substring(20));
        assertEquals(5.6f, data().get(0).getSnDataEaka().getGlucose(), 0.001f);
        assertEquals("2024-01-02 03:04:05", data().get(0).getSnDataEaka().getTestTime());
    }

    @Test
    public void pauseDisconnectsAndResumeConnectsAgain() {
        connect(SNDevice.DEVICE_WL_ONE, service("ffe0", "ffe1", "ffe2"));
        // onPause must disconnect, so connect:0 ends the states, and onResume must open a second
        // GATT to the same device.
        MulticriteriaSDKManager.onPause();
        idle();
        assertEquals("[connect:1, connect:2, connect:0]", states().toString());
        MulticriteriaSDKManager.onResume();
        assertEquals(2, shadowOf(remote).getBluetoothGatts().size());
    }
}
