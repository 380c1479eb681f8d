/*
 * Exercises the Bioland and Yuwell modules: permission results, adapter status, scanning,
 * connecting and subscribing, decoding notifications, the time frame checksum and teardown. Every
 * result a module reports goes through the one callback into payloads, and the helpers read
 * results back by their type field. connect drives a shadow GATT from connection through service
 * discovery, and send feeds a characteristic change through the module's GATT callback. Both run
 * the main looper afterwards so that work the module posted is done before the asserts.
 */
package com.zennotia.blemeasure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.blemeasure.bioland.BLEMeasureBiolandManager;
import com.zennotia.blemeasure.bioland.BLEMeasureBiolandModule;
import com.zennotia.blemeasure.common.PermissionManager;
import com.zennotia.blemeasure.yuwell.BLEMeasureYuwellManager;
import com.zennotia.blemeasure.yuwell.BLEMeasureYuwellModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The plug-in's jobs as the host joins them: the hook registers the modules, a module is made from
 * WXSDKEngine's registry with an Activity as context, and Robolectric's Bluetooth shadows are the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEMeasureTest {
    private static final String THERMOMETER = "C0:00:00:00:00:01";
    private static final String BP_METER = "C0:00:00:00:00:02";
    /**
     * The standard Client Characteristic Configuration descriptor, 0x2902, whose value shows
     * whether notifications or indications are on.
     */
    private static final UUID CLIENT_CONFIG = uuid("2902");

    /**
     * Every JSONObject the modules pass to callback, in arrival order; both invoke variants append
     * here, so one-shot and kept-alive results look the same.
     */
    private final List<JSONObject> payloads = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            payloads.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            payloads.add((JSONObject) data);
        }
    };
    private Activity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // the managers are process-wide singletons; each test starts as a fresh app
        for (Class<?> type : new Class<?>[]{BLEMeasureBiolandManager.class, BLEMeasureYuwellManager.class, PermissionManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Registers the modules in WXSDKEngine, where module() then looks them up by name.
        new BLEMeasureAppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Declares BLE support and turns the adapter on; initBLE reports this state as 5 in the
        // test below.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @SuppressWarnings("unchecked")
    private <T extends BLEMeasureModule> T module(String name) throws Exception {
        // Makes a fresh module from its registered class; the WXSDKInstance is built on the
        // activity, where the permission requests checked below are recorded.
        T module = (T) WXSDKEngine.getModules().get(name).newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        return module;
    }

    private static UUID uuid(String shortUuid) {
        // Expands a 16-bit id onto the Bluetooth base UUID, e.g. "ffb0" gives
        // 0000ffb0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] bytes(String hex) {
        // Takes space-separated hex pairs; "E8" parses to 232 and the cast stores it as -24.
        String[] parts = hex.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (JSONObject payload : payloads) {
            types.add(payload.getString("type"));
        }
        return types;
    }

    private int count(String type) {
        return Collections.frequency(types(), type);
    }

    /**
     * Scans from the end, so the newest payload of that type wins; returns null when none arrived.
     */
    private JSONObject last(String type) {
        for (int i = payloads.size() - 1; i >= 0; i--) {
            if (type.equals(payloads.get(i).getString("type"))) {
                return payloads.get(i);
            }
        }
        return null;
    }

    /** Runs the module's connect; the device then connects with one service and these characteristics. */
    private BluetoothGatt connect(Runnable connect, String address, String service, String... characters) {
        connect.run();
        // The first GATT opened to that device, so the module must have connected inside
        // connect.run.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String character : characters) {
            // Each characteristic carries the config descriptor and is allowed to notify, so the
            // module's subscription calls succeed on the shadow.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(character), 0x3E, 0x11);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, 0x11));
            gattService.addCharacteristic(characteristic);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        // Added before the connection is reported, so discovery triggered by the connection finds
        // this service.
        shadowOf(gatt).addDiscoverableService(gattService);
        // Reports the connection through the module's GATT callback; idle(0) then runs whatever
        // the module posted in response.
        shadowOf(gatt).notifyConnection(address);
        idle(0);
        return gatt;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String character) {
        return gatt.getService(uuid(service)).getCharacteristic(uuid(character));
    }

    private static void send(BluetoothGatt gatt, String service, String character, String hex) {
        // Calls the module's GATT callback directly with the bytes, as an incoming notification or
        // indication would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic(gatt, service, character), bytes(hex));
        idle(0);
    }

    @Test
    public void checkPermissionDeniedFromBiolandAndGrantedFromYuwell() throws Exception {
        BLEMeasureBiolandModule bioland = module("BLE-Bioland");
        bioland.checkPermission(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission, so every permission is refused.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bioland.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(-1, payloads.get(0).getIntValue("code"));
        assertEquals("定位读权限被禁止啦！", payloads.get(0).getString("data"));

        BLEMeasureYuwellModule yuwell = module("BLE-Yuwell");
        yuwell.checkPermission(callback);
        request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission counts as
        // granted.
        yuwell.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(0, payloads.get(1).getIntValue("code"));
        assertEquals("", payloads.get(1).getString("data"));
    }

    @Test
    public void initBLEReports5WithTheAdapterOnAnd4WithItOff() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        // The second initBLE sees the adapter off.
        shadowOf(adapter).setEnabled(false);
        module.initBLE(callback);
        assertEquals("onBLEStatus", payloads.get(0).getString("type"));
        assertEquals(5, payloads.get(0).getIntValue("data"));
        assertEquals(4, payloads.get(1).getIntValue("data"));
    }

    @Test
    public void startScanFindsTheDeviceAndStopScanEndsTheSearch() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        BluetoothDevice device = adapter.getRemoteDevice(THERMOMETER);
        shadowOf(device).setName("Bioland-IT");
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The shadow scanner delivers this result, with RSSI -50, when the module starts scanning.
        scanner.addScanResult(new ScanResult(device, null, -50, 0));
        module.startScan();
        JSONObject found = last("onDeviceFounded").getJSONObject("data");
        assertEquals("Bioland-IT", found.getString("name"));
        assertEquals(THERMOMETER, found.getString("address"));

        module.stopScan();
        // stopScan must unregister its scan callback.
        assertTrue(scanner.getScanCallbacks().isEmpty());
        // Lets 20 seconds of delayed work run; after that, discovery must be off and the device
        // reported only once.
        idle(20000);
        assertFalse(adapter.isDiscovering());
        assertEquals(1, count("onDeviceFounded"));
    }

    @Test
    public void connectAnswersWithTheProfileAndWritesTheTimeFrame500msAfterSubscribing() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        BluetoothGatt gatt = connect(() -> module.connect(THERMOMETER), THERMOMETER, "ffb0", "ffb1", "ffb2");
        // Exactly these three reports in this order: adapter status, connection status 16, then
        // the profile.
        assertEquals(Arrays.asList("onBLEStatus", "onConnectStatusChanged", "onConnectSuccess"), types());
        assertEquals(16, payloads.get(1).getIntValue("data"));
        // The profile JSON must name the ffb0 service.
        assertTrue(payloads.get(2).getJSONObject("data").toJSONString().contains(uuid("ffb0").toString()));
        // The module subscribed to ffb2 by writing the enable-notification value into its config
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic(gatt, "ffb0", "ffb2").getDescriptor(CLIENT_CONFIG).getValue());

        BluetoothGattCharacteristic write = characteristic(gatt, "ffb0", "ffb1");
        // 499 ms after subscribing nothing has been written yet; the next millisecond brings the
        // time frame.
        idle(499);
        assertNull(write.getValue());
        idle(1);
        byte[] frame = write.getValue();
        assertEquals(10, frame.length);
        assertArrayEquals(bytes("5A 0A 00"), Arrays.copyOf(frame, 3));
        // The frame also went out as a GATT write, not only as the characteristic's stored value.
        assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(BLEMeasureBiolandManager.getInstance().isConnected());
        module.disconnect();
        assertFalse(BLEMeasureBiolandManager.getInstance().isConnected());
    }

    @Test
    public void deviceWithoutFfb0UsesThe1000SetEvenAfterAnFfb0Device() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        // First a device with the ffb0 service, then one with only service 1000; the module must
        // pick characteristics for each device and not keep the ffb0 choice.
        connect(() -> module.connect(BP_METER), BP_METER, "ffb0", "ffb1", "ffb2");
        module.disconnect();
        BluetoothGatt gatt = connect(() -> module.connect(THERMOMETER), THERMOMETER, "1000", "1001", "1002");
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic(gatt, "1000", "1002").getDescriptor(CLIENT_CONFIG).getValue());
        // The 10-byte time frame goes to 1001 instead of ffb1.
        idle(500);
        assertEquals(10, characteristic(gatt, "1000", "1001").getValue().length);
    }

    @Test
    public void biolandType03NotificationGivesTheTemperature() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        BluetoothGatt gatt = connect(() -> module.connect(THERMOMETER), THERMOMETER, "ffb0", "ffb1", "ffb2");
        // Same body with type byte 02: no temperature is reported.
        send(gatt, "ffb0", "ffb2", "55 0E 02 00 00 00 00 00 00 6C 0E 00 00 00");
        assertNull(last("onTemperature"));
        // Type byte 03 makes the module report 36.9 with a yyyy-MM-dd HH:mm:ss timestamp.
        send(gatt, "ffb0", "ffb2", "55 0E 03 00 00 00 00 00 00 6C 0E 00 00 00");
        JSONObject temperature = last("onTemperature").getJSONObject("data");
        assertEquals("36.9", temperature.getString("temperature"));
        assertTrue(temperature.getString("datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void yuwellIndicationOf19BytesGivesBpmData() throws Exception {
        BLEMeasureYuwellModule module = module("BLE-Yuwell");
        module.initBLE(callback);
        BluetoothGatt gatt = connect(() -> module.connect(BP_METER), BP_METER, "1810", "2a35");
        // The blood pressure characteristic is subscribed with indications, not notifications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                characteristic(gatt, "1810", "2a35").getDescriptor(CLIENT_CONFIG).getValue());
        assertTrue(BLEMeasureYuwellManager.getInstance().isConnected());
        // Standard blood pressure measurement layout: flags 1E (mmHg; time stamp, pulse, user id
        // and status present), systolic 78 00 = 120, diastolic 50 00 = 80, mean 5D 00 = 93, time
        // E8 07 05 14 09 1E 00 = 2024-05-20 09:30:00, pulse 48 00 = 72, user 01, and status 05 00,
        // where bits 0 and 2 set give body movement and irregular pulse, with cuff fit 0.
        send(gatt, "1810", "2a35", "1E 78 00 50 00 5D 00 E8 07 05 14 09 1E 00 48 00 01 05 00");
        JSONObject bpm = last("onBPMData").getJSONObject("data");
        assertEquals(0, bpm.getIntValue("unit"));
        assertEquals(120, bpm.getIntValue("ssy"));
        assertEquals(80, bpm.getIntValue("szy"));
        assertEquals(93, bpm.getIntValue("pjdmy"));
        assertEquals("2024-05-20 09:30:00", bpm.getString("basetime"));
        assertEquals(72, bpm.getIntValue("mb"));
        assertEquals(1, bpm.getIntValue("userid"));
        assertEquals(1, bpm.getIntValue("bodyMovement"));
        assertEquals(0, bpm.getIntValue("cuffFit"));
        assertEquals(1, bpm.getIntValue("irregularPuls"));
    }

    @Test
    public void bpmFlagsChooseTheOptionalFieldsAndOtherLengthsAreDropped() throws Exception {
        BLEMeasureYuwellModule module = module("BLE-Yuwell");
        module.initBLE(callback);
        BluetoothGatt gatt = connect(() -> module.connect(BP_METER), BP_METER, "1810", "2a35");
        // Flags 01: unit bit set and no optional bit, so the payload has unit 1 and none of the
        // optional fields, although the bytes follow.
        send(gatt, "1810", "2a35", "01 78 00 50 00 5D 00 E8 07 05 14 09 1E 00 48 00 01 05 00");
        JSONObject bpm = last("onBPMData").getJSONObject("data");
        assertEquals(1, bpm.getIntValue("unit"));
        for (String optional : new String[]{"basetime", "mb", "userid", "bodyMovement", "pulseRate"}) {
            assertFalse(optional, bpm.containsKey(optional));
        }
        // Flags 10: only the status field is present; 38 00 sets bits 3, 4 and 5, giving pulse
        // rate range 3 (bits 3-4), measurement position 1 (bit 5) and body movement 0.
        send(gatt, "1810", "2a35", "10 78 00 50 00 5D 00 E8 07 05 14 09 1E 00 48 00 01 38 00");
        bpm = last("onBPMData").getJSONObject("data");
        assertEquals(3, bpm.getIntValue("pulseRate"));
        assertEquals(1, bpm.getIntValue("measurementPosition"));
        assertEquals(0, bpm.getIntValue("bodyMovement"));
        int count = payloads.size();
        // The 18-byte copy of the first packet adds no payload at all.
        send(gatt, "1810", "2a35", "1E 78 00 50 00 5D 00 E8 07 05 14 09 1E 00 48 00 01 05");
        assertEquals(count, payloads.size());
    }

    @Test
    public void timeFrameChecksumIsTheByteSumPlus2ReducedModulo255() {
        // Each manager builds a 10-byte frame as 20 hex characters.
        for (String hex : new String[]{BLEMeasureBiolandManager.getSendHex(0), BLEMeasureYuwellManager.getSendHex(200)}) {
            assertEquals(20, hex.length());
            int sum = 2;
            for (int i = 0; i < 18; i += 2) {
                sum += Integer.parseInt(hex.substring(i, i + 2), 16);
            }
            // The checksum is 2 plus the first nine bytes; a sum above 255 is reduced modulo 255,
            // e.g. 300 gives 45, while 255 itself stays 255.
            assertEquals(sum > 255 ? sum % 255 : sum, Integer.parseInt(hex.substring(18), 16));
        }
    }

    @Test
    public void disconnectAndUnInitBLE() throws Exception {
        BLEMeasureBiolandModule module = module("BLE-Bioland");
        module.initBLE(callback);
        BluetoothGatt gatt = connect(() -> module.connect(THERMOMETER), THERMOMETER, "ffb0", "ffb1", "ffb2");
        module.disconnect();
        // Disconnecting reports 32 through both onConnectStatusChanged and onDisconnect.
        assertEquals(32, last("onConnectStatusChanged").getIntValue("data"));
        assertEquals(32, last("onDisconnect").getIntValue("data"));
        // Notifications on ffb2 are switched off and the GATT is closed.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
                characteristic(gatt, "ffb0", "ffb2").getDescriptor(CLIENT_CONFIG).getValue());
        assertTrue(shadowOf(gatt).isClosed());

        Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(THERMOMETER))
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        // While the module is initialized, it reports bond changes from this broadcast.
        activity.sendBroadcast(bond);
        idle(0);
        assertEquals(BluetoothDevice.BOND_BONDED, last("onBondStateChanged").getIntValue("data"));
        module.unInitBLE();
        int count = payloads.size();
        // After unInitBLE, the same broadcast must add no payload.
        activity.sendBroadcast(bond);
        idle(0);
        assertEquals(count, payloads.size());
    }
}
