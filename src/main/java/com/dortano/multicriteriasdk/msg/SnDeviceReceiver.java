/*
 * Carries Bluetooth device events inside the app through LocalBroadcastManager. The static send
 * methods pack an SNDevice plus a connection state, detection data or detection state into an
 * Intent under fixed keys. onReceive unpacks them and forwards them to the registered SnCallBack.
 * Delivery depends on authorization and on a callback having been set, and connection states are
 * also recorded by MAC in MulticriteriaSDKManager.stateHashMap.
 */
package com.dortano.multicriteriasdk.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dortano.multicriteriasdk.HttpUtils;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SnCallBack;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

/**
 * 获取蓝牙连接数据广播
 * 持有SnCallBack回调
 */
public class SnDeviceReceiver extends BroadcastReceiver {
    private static final String logTag = "SnDeviceReceiver";

    /**
     * These action and extra keys are shared by the send methods and onReceive; both sides must
     * use the same strings or the extras arrive as null.
     */
    private static final String SNDEVICE = "device_type";
    private static final String SN_DEVICE_DATA = "device_data";
    private static final String SN_DEVICE_CONNECT_STATE = "device_status";
    private static final String SN_DEVICE_DETECTION_STATE = "device_detection_status";
    private static final String SN_ACTION_DEVICE_CONNECT_STATE = "sn_action_device_connect_status";
    private static final String SN_ACTION_DEVICE_DATA = "sn_action_device_data";
    private static final String SN_ACTION_DEVICE_DEVICE_DETECTION_STATE = "sn_action_device_detection_status";

    private SnCallBack callBack;

    public void setCallBack(SnCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * After this, incoming broadcasts are dropped at the null-callback check until setCallBack is
     * called again.
     */
    public void clearCallBack() {
        this.callBack = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The authorization check runs before anything else, so broadcasts that arrive while
        // AuthUtils reports invalid are discarded, not queued.
        if (!AuthUtils.isAuthValid()){
            Log.d(logTag, "未通过鉴权，无法获取连接数据");
            return;
        }
        LogUtils.d(logTag, "onReceive: " + action);
        //先判断有无snCallBask实现--没有就不进行广播接收
        if (this.callBack == null) {
            LogUtils.d(logTag, "no snCallBask impl");
            return;
        }
        // Every action needs a device extra; a broadcast without one is ignored whatever its
        // action.
        SNDevice snDevice = intent.getParcelableExtra(SNDEVICE);
        if (!checkExtra(snDevice)) {
            return;
        }
        if (SN_ACTION_DEVICE_CONNECT_STATE.equals(action)) {
            LogUtils.d(logTag, "onReceive: snDevice=" + snDevice.toString());
            BoothDeviceConnectState connectState = intent.getParcelableExtra(SN_DEVICE_CONNECT_STATE);
            // The callback sees the new state before it is stored, so code that reads stateHashMap
            // synchronously inside onDeviceStateChange still gets the previous state for this MAC.
            callBack.onDeviceStateChange(snDevice, connectState);
            MulticriteriaSDKManager.stateHashMap.put(snDevice.getMac(), connectState);
        } else if (SN_ACTION_DEVICE_DATA.equals(action)) {
            LogUtils.d(logTag, "onReceive: snDevice=" + snDevice.toString());
            DeviceDetectionData detectionData = intent.getParcelableExtra(SN_DEVICE_DATA);
            // Upload failures are logged and swallowed so the callback below still receives the
            // data.
            try {
              HttpUtils.uploadDetectionData(snDevice,detectionData);
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.e(logTag,e.getMessage());
            }
            callBack.onDataComing(snDevice, detectionData);
        } else if (SN_ACTION_DEVICE_DEVICE_DETECTION_STATE.equals(action)) {
            DeviceDetectionState deviceDetectionState = intent.getParcelableExtra(SN_DEVICE_DETECTION_STATE);
            callBack.onDetectionStateChange(snDevice, deviceDetectionState);
        }
    }

    private boolean checkExtra(SNDevice snDevice) {
        if (snDevice == null) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other two senders, this one does not filter a null device; onReceive then drops
     * the broadcast at checkExtra.
     */
    public static void sendDeviceData(Context context, SNDevice snDevice, DeviceDetectionData detectionData) {
        Intent intent = new Intent(SN_ACTION_DEVICE_DATA);
        intent.putExtra(SNDEVICE, snDevice);
        intent.putExtra(SN_DEVICE_DATA, detectionData);
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static void sendConnectState(Context context, SNDevice snDevice, BoothDeviceConnectState connectState) {
        if (snDevice == null) {
            return;
        }
        Intent intent = new Intent(SN_ACTION_DEVICE_CONNECT_STATE);
        intent.putExtra(SNDEVICE, snDevice);
        intent.putExtra(SN_DEVICE_CONNECT_STATE, connectState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static void sendDetectionState(Context context, SNDevice snDevice, DeviceDetectionState detectionState) {
        if (snDevice == null) {
            return;
        }
        Intent intent = new Intent(SN_ACTION_DEVICE_DEVICE_DETECTION_STATE);
        intent.putExtra(SNDEVICE, snDevice);
        intent.putExtra(SN_DEVICE_DETECTION_STATE, detectionState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
