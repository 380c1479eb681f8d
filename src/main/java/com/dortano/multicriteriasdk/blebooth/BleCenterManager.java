/*
 * Manages Bluetooth LE links to registered devices, keyed by upper-case MAC address. connect
 * registers a Connection with a type-specific adapter. onDeviceFound then either hands
 * advertisement bytes to the adapter or opens a GATT link. Each Connection runs GATT requests one
 * at a time: a queued operation starts a request, and the next starts only when the request's
 * callback arrives or it fails at once. After service discovery, the queue subscribes to
 * notifications and indications, then reports the device as connected and calls
 * adapter.onConnected. GATT callbacks are reposted to the main thread and dropped if they belong
 * to a GATT object no longer current.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.msg.sinocaer.SinocaerFactory;
import com.dortano.multicriteriasdk.msg.spo.KangTaiSpOFactory;
import com.dortano.multicriteriasdk.msg.weight.WeightDeviceAdapter;
import com.dortano.multicriteriasdk.msg.weight.YunKangBaoFactory;
import com.dortano.multicriteriasdk.msg.wlone.WlOneDeviceAdapter;
import com.dortano.multicriteriasdk.msg.wlone_jyzy.WlOneJYZYFactory;
import com.dortano.multicriteriasdk.msg.yukang.YuKangDeviceAdapter;
import com.dortano.multicriteriasdk.msg.zhenrui.ZhenRuiDeviceAdapter;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 低功耗蓝牙设备的连接。connect只登记设备及其适配器，ScanningForConnectManager扫描到设备后再连接；
 * 无需连接的设备把广播数据交给适配器。GATT的操作逐个进行，所有状态在主线程上改变。
 */
public class BleCenterManager {
    private static final String TAG = "BleCenterManager";
    /**
     * Compared with the device's booth-type description; a device whose description equals this
     * text never gets a GATT link and only has its advertisements forwarded.
     */
    private static final String NO_CONNECT = "无需连接的低功耗蓝牙";
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), written to turn
     * notifications or indications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleCenterManager instance = new BleCenterManager();

    /**
     * GATT callbacks, writes and queue steps are all posted here, so Connection state changes on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are upper-cased MACs, so every lookup must upper-case its address too.
     */
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    /**
     * While true, found devices are ignored, so paused connections are not reopened.
     */
    private boolean pause;

    public static BleCenterManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only registers devices; linking happens later in onDeviceFound. A MAC already present is
     * skipped, keeping its existing adapter and link. Unsupported types are logged and skipped.
     */
    public void connect(List<SNDevice> devices) {
        for (SNDevice device : devices) {
            String mac = device.getMac().toUpperCase();
            if (connections.containsKey(mac)) {
                continue;
            }
            DeviceAdapter<DeviceDetectionData> adapter = createAdapter(device);
            if (adapter == null) {
                LogUtils.i(TAG, "不支持的设备" + device.toSimpleString());
                continue;
            }
            // The adapter gets its device before the Connection is registered.
            adapter.setSnDevice(device);
            connections.put(mac, new Connection(device, adapter));
        }
    }

    /**
     * Maps a device type to its adapter; three types share one factory. Unknown types return null,
     * which connect treats as unsupported.
     */
    private DeviceAdapter<DeviceDetectionData> createAdapter(SNDevice device) {
        switch (device.getType()) {
            case SNDevice.DEVICE_ANWEN_AIR:
            case SNDevice.DEVICE_UG_11:
            case SNDevice.DEVICE_DORTANO_BLUETOOTH:
                return SinocaerFactory.create(this, device).createAdapter();
            case SNDevice.DEVICE_WL_ONE:
                return new WlOneDeviceAdapter(this, device);
            case SNDevice.DEVICE_ZHEN_RUI:
                return new ZhenRuiDeviceAdapter(this, device);
            case SNDevice.DEVICE_BLOOD_PRESSURE_YK:
                return new YuKangDeviceAdapter(this, device);
            case SNDevice.DEVICE_KANGTAI_SPO2:
                return KangTaiSpOFactory.create(this, device).createAdapter();
            case SNDevice.DEVICE_YUNKANGBAO_BMI:
                return YunKangBaoFactory.create(this, device).createAdapter();
            case SNDevice.DEVICE_BMI:
                return new WeightDeviceAdapter(this, device);
            case SNDevice.DEVICE_WL_ONE_JYZY:
                return WlOneJYZYFactory.create(this, device).createAdapter();
            default:
                return null;
        }
    }

    /**
     * 扫描到设备：等待连接的设备开始连接，无需连接的设备交出广播数据
     */
    void onDeviceFound(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        // The address is upper-cased to match the map key; devices that were never registered are
        // ignored.
        Connection connection = connections.get(bluetoothDevice.getAddress().toUpperCase());
        if (connection == null || pause) {
            return;
        }
        // For a no-connect device, every advertisement goes to the adapter with a null UUID, and
        // the adapter's return value is discarded here.
        if (NO_CONNECT.equals(connection.device.getSnBoothType().getDesc())) {
            connection.adapter.onDataReceived(null, scanRecord);
        } else if (connection.gatt == null) {
            connection.connect(bluetoothDevice);
        }
    }

    public void disconnect(List<SNDevice> devices) {
        for (SNDevice device : devices) {
            // Removed before closing, so later sightings cannot reconnect the device.
            Connection connection = connections.remove(device.getMac().toUpperCase());
            if (connection != null) {
                connection.close(true, BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /**
     * Commands for unregistered devices are dropped without notice; the adapter decides how a
     * command becomes writes.
     */
    public void exeCmd(SNDevice device, Object command) {
        Connection connection = connections.get(device.getMac().toUpperCase());
        if (connection != null) {
            connection.adapter.sendCommand(command);
        }
    }

    /**
     * 暂停时断开所有连接，恢复后再扫描到时重新连接
     */
    public void setPause(boolean pause) {
        // Pausing closes every link but keeps the registrations. gatt is then null, so the first
        // sighting after unpausing reconnects; unpausing itself connects nothing.
        this.pause = pause;
        if (pause) {
            for (Connection connection : connections.values()) {
                connection.close(true, BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /**
     * Closes each link before clearing the map, so every open device is reported disconnected.
     */
    public void release() {
        for (Connection connection : connections.values()) {
            connection.close(true, BluetoothGatt.GATT_SUCCESS);
        }
        connections.clear();
    }

    /**
     * 写入设备的特征，按packetSize分包，可在任何线程调用
     */
    void write(final String mac, final UUID characteristicUuid, final byte[] data, final int packetSize, final BleStep step) {
        // Posted to the main thread, so the caller returns at once and the queue is only touched
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Connection connection = connections.get(mac.toUpperCase());
                // The connection state is checked when the runnable runs; data for a device not
                // linked at that moment is dropped.
                if (connection == null || connection.gatt == null) {
                    LogUtils.i(TAG, "设备未连接，未写入：" + mac);
                    return;
                }
                // packetSize must be positive; zero would never advance i. For example, 45 bytes
                // with packetSize 20 give packets of 20, 20 and 5 bytes, each queued as a separate
                // write.
                for (int i = 0; i < data.length; i += packetSize) {
                    final byte[] packet = Arrays.copyOfRange(data, i, Math.min(data.length, i + packetSize));
                    connection.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            // Runs in queue order, after any subscriptions or writes queued
                            // earlier.
                            connection.writeCharacteristic(characteristicUuid, packet, step);
                        }
                    });
                }
            }
        });
    }

    /**
     * One per registered device. It is also the GATT callback, so its overridden methods arrive on
     * a binder thread and repost to the handler.
     */
    private class Connection extends BluetoothGattCallback {
        final SNDevice device;
        final DeviceAdapter<DeviceDetectionData> adapter;
        /**
         * Pending GATT steps. busy stays true while a started step waits for its callback.
         */
        final LinkedList<Runnable> operations = new LinkedList<>();
        BluetoothDevice bluetoothDevice;
        BluetoothGatt gatt;
        boolean busy;

        Connection(SNDevice device, DeviceAdapter<DeviceDetectionData> adapter) {
            this.device = device;
            this.adapter = adapter;
        }

        void connect(BluetoothDevice bluetoothDevice) {
            // Kept so close can wrap it in a BleDevice for the adapter.
            this.bluetoothDevice = bluetoothDevice;
            SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_CONNECTING));
            // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on
            // dual-mode devices; CONNECTING is broadcast before the attempt.
            gatt = bluetoothDevice.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        /**
         * Clears the queue so no pending step runs on a closed link. gatt is nulled before the
         * callbacks, so late events from the old object fail the identity checks. With no link it
         * returns early, so DISCONNECTED is not sent twice. isActive is true for local closes and
         * false when the link drops.
         */
        void close(boolean isActive, int status) {
            operations.clear();
            busy = false;
            if (gatt == null) {
                return;
            }
            BluetoothGatt closing = gatt;
            gatt = null;
            closing.disconnect();
            closing.close();
            adapter.onDisConnected(isActive, new BleDevice(bluetoothDevice), closing, status);
            SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_DISCONNECTED));
        }

        /**
         * Starts the operation at once when the queue is idle; otherwise it waits its turn.
         */
        void enqueue(Runnable operation) {
            operations.add(operation);
            if (!busy) {
                next();
            }
        }

        /**
         * busy records whether an operation was taken. Each operation must either issue a GATT
         * request whose callback calls postNext or call next itself, or the queue stalls.
         */
        void next() {
            Runnable operation = operations.poll();
            busy = operation != null;
            if (operation != null) {
                operation.run();
            }
        }

        /**
         * Searches the adapter's services in order, and the first service holding the
         * characteristic wins. It returns null when none has it. gatt must be non-null.
         */
        private BluetoothGattCharacteristic find(UUID characteristicUuid) {
            for (UUID serviceUuid : adapter.getServiceUuids()) {
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null && service.getCharacteristic(characteristicUuid) != null) {
                    return service.getCharacteristic(characteristicUuid);
                }
            }
            LogUtils.i(TAG, "未找到特征 " + characteristicUuid);
            return null;
        }

        /**
         * Queues one enable step per UUID; a null array queues nothing.
         */
        private void subscribe(UUID[] uuids, final byte[] value) {
            if (uuids == null) {
                return;
            }
            for (final UUID uuid : uuids) {
                enqueue(new Runnable() {
                    @Override
                    public void run() {
                        enable(uuid, value);
                    }
                });
            }
        }

        /**
         * 打开通知；value为null时按特征的属性选通知或指示
         */
        private void enable(UUID characteristicUuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = find(characteristicUuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
            // A missing characteristic or descriptor, or a failed local enable, skips straight to
            // the next step so the queue keeps moving.
            if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                next();
                return;
            }
            if (value == null) {
                // With no value given, a characteristic that has PROPERTY_NOTIFY gets the
                // notification value; any other gets the indication value.
                value = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            }
            descriptor.setValue(value);
            // A false return means no onDescriptorWrite will come, so the queue is advanced here
            // instead.
            if (!gatt.writeDescriptor(descriptor)) {
                next();
            }
        }

        void writeCharacteristic(UUID characteristicUuid, byte[] packet, BleStep step) {
            BluetoothGattCharacteristic characteristic = find(characteristicUuid);
            if (characteristic == null) {
                next();
                return;
            }
            // Characteristics that support acknowledged writes get WRITE_TYPE_DEFAULT; all others
            // are written without response.
            characteristic.setWriteType((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(packet);
            LogUtils.d(TAG, "写入 " + (step == null ? "" : step + " ") + device.getMac() + "：" + ByteUtil.bytesToHex(packet));
            // As with descriptors, a refused write produces no callback, so next is called
            // directly.
            if (!gatt.writeCharacteristic(characteristic)) {
                next();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a GATT object that is no longer current are ignored.
                    if (gatt != Connection.this.gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Discovery continues in onServicesDiscovered; nothing is queued until
                        // then.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A remote drop closes with isActive false. The device stays registered,
                        // so a later sighting reconnects it.
                        close(false, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != Connection.this.gatt) {
                        return;
                    }
                    // Notify UUIDs are subscribed only when the adapter enables them, with the
                    // value chosen per characteristic. Indicate UUIDs are always set to
                    // indication.
                    if (adapter.isNotifyEnabled()) {
                        subscribe(adapter.getNotifyUuids(), null);
                    }
                    subscribe(adapter.getIndicateUuids(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // Queued last, so CONNECTED is reported only after every subscription step has
                    // finished. It calls next itself because it issues no GATT request.
                    enqueue(new Runnable() {
                        @Override
                        public void run() {
                            SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_CONNECTED));
                            adapter.onConnected();
                            next();
                        }
                    });
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any completion, whatever its status, advances the queue.
            postNext(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            postNext(gatt);
        }

        /**
         * Moves the queue step onto the main thread and drops it if the GATT object has since been
         * replaced.
         */
        private void postNext(final BluetoothGatt gatt) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == Connection.this.gatt) {
                        next();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            // Copied on the binder thread, because the characteristic's value can be overwritten
            // by the next notification before the posted runnable reads it.
            final byte[] value = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only DeviceDetectionData results are broadcast, tagged with the adapter's
                    // device; any other return value is dropped.
                    Object result = adapter.onDataReceived(uuid, value);
                    if (result instanceof DeviceDetectionData) {
                        SnDeviceReceiver.sendDeviceData(context, adapter.snDevice, (DeviceDetectionData) result);
                    }
                }
            });
        }
    }
}
