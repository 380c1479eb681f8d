/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: the request results and connection states its callers
 * read.
 */
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
