/*
 * Registers the two device modules with the Weex engine when the application is created, under the
 * JavaScript names BLE-Bioland and BLE-Yuwell. A registration failure is only printed, so startup
 * continues, and if the first registration throws, the second one is skipped.
 */
package com.zennotia.blemeasure;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.zennotia.blemeasure.bioland.BLEMeasureBiolandModule;
import com.zennotia.blemeasure.yuwell.BLEMeasureYuwellModule;

import io.dcloud.weex.AppHookProxy;

public class BLEMeasureAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("BLE-Bioland", BLEMeasureBiolandModule.class);
            WXSDKEngine.registerModule("BLE-Yuwell", BLEMeasureYuwellModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
