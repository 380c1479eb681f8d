/*
 * Base Weex module for the runtime permission flow shared by the device modules. checkPermission
 * asks PermissionManager for permissions from the hosting Activity. The system's answer arrives in
 * onRequestPermissionsResult, which forwards it to the same PermissionManager singleton.
 */
package com.zennotia.blemeasure;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.blemeasure.common.PermissionManager;
import com.zennotia.blemeasure.common.util.CallbackUtil;

public class BLEMeasureModule extends WXModule {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JSMethod
    public void checkPermission(JSCallback jsCallback) {
        // When the page context is not an Activity, no request is made and jsCallback is never
        // called.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mWXSDKInstance.getContext();
            PermissionManager.getInstance().requestPermissions(context, new PermissionManager.OnPermissionListener() {
                @Override
                public void onCompleted(boolean allow, String msg) {
                    // Granted maps to code 0 and refused maps to -1, with PermissionManager's
                    // message passed along.
                    CallbackUtil.onCallback(allow ? 0 : -1, msg, jsCallback);
                }
            });
        }
    }
}
