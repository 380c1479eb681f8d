/*
 * Flattens Bluetooth and device SDK objects into fastjson objects that can be passed to script
 * callbacks. Every converter returns an empty object when its argument is null, so callers can
 * nest the result without checking it first.
 */
package com.zennotia.dortano;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONObject;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class DortanoConverter {

    public static JSONObject convertBluetoothDevice(BluetoothDevice device) {
        JSONObject object = new JSONObject();
        if (device != null) {
            object.put("name", device.getName());
            // type is the integer device type reported by Android's BluetoothDevice.
            object.put("type", device.getType());
            object.put("address", device.getAddress());
        }
        return object;
    }

    public static JSONObject convertSNDevice(SNDevice device) {
        JSONObject object = new JSONObject();
        if (device != null) {
            object.put("deviceName", device.getDeviceName());
            object.put("type", device.getType());
            object.put("mac", device.getMac());
            object.put("desc", device.getDesc());
            object.put("nickName", device.getNickName());
            object.put("sn", device.getSn());
            object.put("bondPin", device.getBondPin());
            object.put("stateTemp", device.getStateTemp());
            // The booth type is sent as its description string, and the key is left out when the
            // device has none.
            if (device.getSnBoothType() != null)
                object.put("snBoothType", device.getSnBoothType().getDesc());
        }
        return object;
    }

    public static JSONObject convertBoothDeviceConnectState(BoothDeviceConnectState connectState) {
        JSONObject object = new JSONObject();
        if (connectState != null) {
            object.put("state", connectState.getmState());
            object.put("desc", connectState.getDesc());
        }
        return object;
    }

    public static JSONObject convertDeviceDetectionState(DeviceDetectionState detectionState) {
        JSONObject object = new JSONObject();
        if (detectionState != null) {
            // Only the nested status's code and description are exposed, under the keys status and
            // statusDes.
            object.put("status", detectionState.getStatus().status);
            object.put("statusDes", detectionState.getStatus().statusDes);
        }
        return object;
    }

}
