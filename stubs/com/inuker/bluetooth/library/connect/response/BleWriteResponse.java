/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: the result of a characteristic write.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse extends BleResponse {
}
