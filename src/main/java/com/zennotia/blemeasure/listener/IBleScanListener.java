/*
 * Callbacks for a device scan: start, each device found, cancellation and stop.
 */
package com.zennotia.blemeasure.listener;

import com.inuker.bluetooth.library.search.SearchResult;

public interface IBleScanListener {

    void onScanStarted();

    void onDeviceFounded(SearchResult device);

    void onScanCanceled();

    void onScanStop();
}
