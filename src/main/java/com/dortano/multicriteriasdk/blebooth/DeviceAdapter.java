/*
 * Defines what a BLE device protocol must supply: services and characteristics to subscribe to,
 * how commands go out, how received bytes and frames become data, and the connect and disconnect
 * hooks. The nested Factory holds a manager and a device and builds an adapter whose data type is
 * fixed to DeviceDetectionData.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * 一种低功耗蓝牙设备的协议：要订阅的特征、指令、收到的数据如何解析。
 * BleCenterManager连接后订阅通知，再调用onConnected；收到通知交给onDataReceived，
 * 返回DeviceDetectionData时作为测量数据发出。
 */
public abstract class DeviceAdapter<T> {

    /**
     * Null until setSnDevice is called; subclasses read the bound device, such as its MAC, from
     * here.
     */
    protected SNDevice snDevice;

    public void setSnDevice(SNDevice snDevice) {
        this.snDevice = snDevice;
    }

    public abstract UUID[] getServiceUuids();

    public abstract UUID[] getNotifyUuids();

    public abstract UUID[] getIndicateUuids();

    public abstract void sendCommand(Object command);

    public abstract Object onDataReceived(UUID uuid, byte[] data);

    public abstract T parseFrame(byte[] frame);

    protected abstract boolean isNotifyEnabled();

    protected abstract void onConnected();

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

    /**
     * 为一台设备创建适配器
     */
    public abstract static class Factory {
        protected BleCenterManager manager;
        protected SNDevice device;

        public Factory(BleCenterManager manager, SNDevice device) {
            this.manager = manager;
            this.device = device;
        }

        public abstract DeviceAdapter<DeviceDetectionData> createAdapter();
    }
}
