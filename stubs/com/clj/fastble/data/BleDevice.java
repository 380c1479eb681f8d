/*
 * Stand-in for the FastBle library's device class: the remote device an adapter is told about
 * when its connection ends.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }
}
