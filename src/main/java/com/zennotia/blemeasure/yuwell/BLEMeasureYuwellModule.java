/*
 * Weex module that exposes the manager's Bluetooth operations to JavaScript, with each method
 * forwarding to the shared singleton manager. initBLE should be called first, since it passes this
 * module's Android context and the JavaScript callback that receives every later event.
 */
package com.zennotia.blemeasure.yuwell;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.blemeasure.BLEMeasureModule;

@SuppressWarnings("unused")
public class BLEMeasureYuwellModule extends BLEMeasureModule {

    private JSCallback mScanCallback = null;

    @JSMethod
    public void initBLE(JSCallback callback) {
        BLEMeasureYuwellManager.getInstance().initBLE(mWXSDKInstance.getContext(), callback);
    }

    @JSMethod
    public void unInitBLE() {
        BLEMeasureYuwellManager.getInstance().unInitBLE();
    }

    @JSMethod
    public void startScan() {
        BLEMeasureYuwellManager.getInstance().startScan();
    }

    @JSMethod
    public void stopScan() {
        BLEMeasureYuwellManager.getInstance().stopScan();
    }

    @JSMethod
    public void connect(String address) {
        BLEMeasureYuwellManager.getInstance().connect(address);
    }

    @JSMethod
    public void disconnect() {
        BLEMeasureYuwellManager.getInstance().disconnect();
    }
}
