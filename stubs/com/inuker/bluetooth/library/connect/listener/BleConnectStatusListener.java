/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: told when a device's connection becomes ready or is
 * lost.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
