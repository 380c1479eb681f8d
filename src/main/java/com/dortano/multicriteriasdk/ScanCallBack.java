package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描回调
 */
public interface ScanCallBack {

    /**
     * 扫描到的设备，每次扫描每个设备一次
     */
    void getScanResult(BluetoothDevice device);

    /**
     * 设备每次广播的数据
     */
    void getData(BluetoothDevice device, byte[] data);
}
