/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: told when the adapter turns on or off.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
