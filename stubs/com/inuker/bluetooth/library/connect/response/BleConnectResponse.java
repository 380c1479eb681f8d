/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: the result of a connection, with the discovered
 * services.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
