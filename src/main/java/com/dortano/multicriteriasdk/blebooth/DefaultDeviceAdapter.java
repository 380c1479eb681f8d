/*
 * Gives DeviceAdapter no-op defaults and sends writes through the shared BleCenterManager to the
 * bound device's MAC. The defaults are no indicate or read characteristics, no frame parsing,
 * notifications on, and empty connect and disconnect hooks. A subclass therefore only has to
 * supply services, notify characteristics, commands and received-data handling.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;

import java.util.UUID;

/**
 * 适配器的默认实现：写入经BleCenterManager发给当前设备，其余为空实现
 */
public abstract class DefaultDeviceAdapter extends DeviceAdapter<DeviceDetectionData> implements SN_ReceiveLib.FrameParser {

    /**
     * 每包最多写入的字节数
     */
    private static final int PACKET_SIZE = 20;

    protected BleCenterManager bleCenterManager;

    public DefaultDeviceAdapter(BleCenterManager bleCenterManager) {
        this.bleCenterManager = bleCenterManager;
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    public UUID[] getReadUuids() {
        return null;
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // Returning null means a complete frame yields no DeviceDetectionData until a subclass
        // overrides this.
        return null;
    }

    @Override
    protected boolean isNotifyEnabled() {
        return true;
    }

    @Override
    protected void onConnected() {
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
    }

    protected void write(UUID characteristicUuid, byte[] data) {
        write(characteristicUuid, data, PACKET_SIZE, null);
    }

    /**
     * 按packetSize分包写入
     */
    protected void write(UUID characteristicUuid, byte[] data, int packetSize, BleStep step) {
        // snDevice must already be set through setSnDevice, since its MAC selects the target
        // connection in the manager.
        bleCenterManager.write(snDevice.getMac(), characteristicUuid, data, packetSize, step);
    }
}
