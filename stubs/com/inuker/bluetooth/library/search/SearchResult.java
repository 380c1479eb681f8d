/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: a device found by a search.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
    private final BluetoothDevice device;
    private final String name;

    public SearchResult(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /**
     * The advertised name, else the name the system knows.
     */
    public String getName() {
        return name != null ? name : device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }
}
