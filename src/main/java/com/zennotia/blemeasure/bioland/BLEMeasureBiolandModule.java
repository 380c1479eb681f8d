/*
 * Exposes the Bioland manager to Weex JavaScript. Each method forwards to the shared
 * BLEMeasureBiolandManager singleton, so every module instance drives the same connection, and
 * checkPermission is inherited from BLEMeasureModule.
 */
package com.zennotia.blemeasure.bioland;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.blemeasure.BLEMeasureModule;

public class BLEMeasureBiolandModule extends BLEMeasureModule {
    private JSCallback mScanCallback = null;

    @JSMethod
    public void initBLE(JSCallback jsCallback) {
        // The page's Weex context and the callback are passed to the manager's initBLE, which also
        // registers the bond and adapter-state listeners.
        BLEMeasureBiolandManager.getInstance().initBLE(mWXSDKInstance.getContext(), jsCallback);
    }

    @JSMethod
    public void unInitBLE() {
        BLEMeasureBiolandManager.getInstance().unInitBLE();
    }

    @JSMethod
    public void startScan() {
        BLEMeasureBiolandManager.getInstance().startScan();
    }

    @JSMethod
    public void stopScan() {
        BLEMeasureBiolandManager.getInstance().stopScan();
    }

    @JSMethod
    public void connect(String address) {
        BLEMeasureBiolandManager.getInstance().connect(address);
    }

    @JSMethod
    public void disconnect() {
        // No address is taken; the manager disconnects the one it stored in connect.
        BLEMeasureBiolandManager.getInstance().disconnect();
    }
}
