/*
 * Exposes the device SDK to Weex script as a module. Script calls the permission, auth, scan and
 * connect methods, and the SDK reports back through this object's scan and device callbacks. Those
 * callbacks are forwarded as typed events over the single keep-alive callback registered by
 * setEventCallback, so events are lost until it is set. The device list built by startConnect is
 * kept and reused by disconnect and sendCommand. Several entry points return early while
 * CheckManager's enable flag is false.
 */
package com.zennotia.dortano;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.ScanCallBack;
import com.dortano.multicriteriasdk.SnCallBack;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.dortano.http.CheckManager;

import java.util.ArrayList;
import java.util.List;

public class DortanoModule extends WXModule implements ScanCallBack, SnCallBack {

    /**
     * Holds the devices from the latest startConnect call. It is replaced on each connect and is
     * the only list sendCommand searches.
     */
    private List<SNDevice> snDevices = new ArrayList<>();
    /**
     * A later setEventCallback call replaces it, so only one script listener receives events at a
     * time.
     */
    private JSCallback mEventCallback = null;

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        MulticriteriaSDKManager.onResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        MulticriteriaSDKManager.onPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        MulticriteriaSDKManager.finishAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results must be forwarded here, because PermissionManager learns them only
        // through this call and otherwise never notifies its pending listener.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JSMethod
    public void setEventCallback(JSCallback callback) {
        this.mEventCallback = callback;
    }

    @JSMethod
    public void checkPermissions(final JSCallback callback) {
        // When the instance context is not an Activity, no request is made and callback is never
        // invoked.
        if (this.mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) this.mWXSDKInstance.getContext();
            PermissionManager.getInstance().requestPermissions(activity, new PermissionManager.OnPermissionListener() {
                @Override
                public void onCompleted(boolean granted, String permissionMsg) {
                    // Replies with code 0 when granted and -1 otherwise, with the denial message
                    // as data.
                    CallbackUtil.onCallback(granted ? 0 : -1, permissionMsg, callback);
                }
            });
        }
    }

    @JSMethod
    public void auth(final JSCallback callback) {
        if (!check()) return;
        if (this.mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) this.mWXSDKInstance.getContext();
            PermissionManager.getInstance().requestPermissions(activity, new PermissionManager.OnPermissionListener() {
                @Override
                public void onCompleted(boolean granted, String permissionMsg) {
                    if (granted) {
                        MulticriteriaSDKManager.authentication(new AuthStatusListener() {
                            @Override
                            public void onAuthStatus(AuthStatus msg) {
                                if (msg != null && callback != null) {
                                    JSONObject object = new JSONObject();
                                    // authed is true only when the SDK's status code equals 10000,
                                    // and the raw code and message are passed along too.
                                    object.put("authed", msg.getCode() == 10000);
                                    object.put("code", msg.getCode());
                                    object.put("msg", msg.getMsg());
                                    callback.invoke(object);
                                }
                            }
                        });
                    } else {
                        // A permission denial replies with authed false and the denial text, and
                        // has no code key.
                        if (callback != null) {
                            JSONObject object = new JSONObject();
                            object.put("authed", false);
                            object.put("msg", permissionMsg);
                            callback.invoke(object);
                        }
                    }
                }
            });
        }
    }

    @JSMethod
    public void startScan(JSONObject option) {
        if (!check()) return;
        // Defaults apply per key. For {"timeout":5000} the scan uses filter "", enable true and
        // period 5000, and a null option uses "", true and 200.
        boolean enableScan = true;
        int scanPeriod = 200;
        String macFilter = "";
        if (option != null) {
            if (option.containsKey("filter")) macFilter = option.getString("filter");
            if (option.containsKey("enable")) enableScan = option.getBooleanValue("enable");
            if (option.containsKey("timeout")) scanPeriod = option.getIntValue("timeout");
        }
        MulticriteriaSDKManager.scanDevice(this.mWXSDKInstance.getContext(),
                macFilter, enableScan, scanPeriod, this);
    }

    /**
     * Unlike startScan, this method and disconnect and sendCommand skip check(), so they run
     * whatever the enable flag is.
     */
    @JSMethod
    public void stopScan() {
        MulticriteriaSDKManager.stopScan();
    }

    @JSMethod
    public void startConnect(JSONArray array) {
        if (!check()) return;
        // Clearing first means each call replaces the connected set rather than extending it.
        // Entries missing type or address are skipped, so [{"type":1,"address":"A"},{"type":2}]
        // yields one device.
        snDevices.clear();
        // parse data
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object != null && object.containsKey("type") && object.containsKey("address")) {
                    snDevices.add(new SNDevice(object.getIntValue("type"), object.getString("address")));
                }
            }
        }
        MulticriteriaSDKManager.startConnect(snDevices, this);
    }

    @JSMethod
    public void disconnect() {
        // Disconnects only the devices from the last startConnect call.
        MulticriteriaSDKManager.disConectDevice(snDevices);
    }

    @JSMethod
    public void sendCommand(JSONObject object) {
        SNDevice snDevice = getSNDevice(object);
        // The data value is passed through unconverted, and a request that matches no stored
        // device is dropped with no reply.
        if (snDevice != null) MulticriteriaSDKManager.exeCmd(snDevice, object.get("data"));
    }

    /**
     * Matches on both type and mac, comparing mac without regard to case, so
     * {"type":3,"mac":"aa:bb"} finds a stored device of type 3 with mac "AA:BB". An empty mac or a
     * missing key gives null.
     */
    private SNDevice getSNDevice(JSONObject object) {
        if (object != null && object.containsKey("type") && object.containsKey("mac")) {
            int type = object.getIntValue("type");
            String mac = object.getString("mac");
            for (SNDevice device : snDevices) {
                if (device.getType() == type && !TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(device.getMac())) {
                    return device;
                }
            }
        }
        return null;
    }

    private boolean check() {
        return CheckManager.enable;
    }

    @Override
    public void getScanResult(BluetoothDevice device) {
        // Each found device is sent as an onFindDevice event, and keep-alive lets the same
        // callback receive later events.
        CallbackUtil.onKeepAliveCallback("onFindDevice", DortanoConverter.convertBluetoothDevice(device), mEventCallback);
    }

    @Override
    public void getData(BluetoothDevice device, byte[] data) {

    }

    @Override
    public void onDataComing(SNDevice snDevice, DeviceDetectionData deviceDetectionData) {
        JSONObject object = new JSONObject();
        object.put("snDevice", DortanoConverter.convertSNDevice(snDevice));
        // The detection data is serialized generically by fastjson rather than by a converter, so
        // its keys follow that bean's properties.
        object.put("deviceDetectionData", JSON.toJSON(deviceDetectionData));
        CallbackUtil.onKeepAliveCallback("onDataComing", object, mEventCallback);
    }

    @Override
    public void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState) {
        JSONObject object = new JSONObject();
        object.put("snDevice", DortanoConverter.convertSNDevice(snDevice));
        object.put("boothDeviceConnectState", DortanoConverter.convertBoothDeviceConnectState(boothDeviceConnectState));
        // The fixed event names let script tell the kinds of event apart inside the single
        // callback.
        CallbackUtil.onKeepAliveCallback("onDeviceStateChange", object, mEventCallback);
    }

    @Override
    public void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState deviceDetectionState) {
        JSONObject object = new JSONObject();
        object.put("snDevice", DortanoConverter.convertSNDevice(snDevice));
        object.put("deviceDetectionState", DortanoConverter.convertDeviceDetectionState(deviceDetectionState));
        CallbackUtil.onKeepAliveCallback("onDetectionStateChange", object, mEventCallback);
    }

    @Override
    public void complete() {

    }

}
