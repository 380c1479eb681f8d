/*
 * Builds fastjson objects with name, type and address for each device, keeping list order; a null
 * device, alone or inside a list, gives an empty object rather than being skipped.
 */
package com.valvotia.creativehealthsdkwx;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Each converter returns an empty object or array, never null, when given null input.
 */
public class CHConverter {

    public static JSONObject convertBluetoothDevice(BluetoothDevice device) {
        JSONObject object = new JSONObject();
        if (device != null) {
            object.put("name", device.getName());
            // getType is the platform's numeric device type, so it is stored as a number.
            object.put("type", device.getType());
            object.put("address", device.getAddress());
        }
        return object;
    }

    public static JSONArray convertBluetoothDevices(List<BluetoothDevice> devices) {
        JSONArray array = new JSONArray();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                array.add(convertBluetoothDevice(device));
            }
        }
        return array;
    }

}
