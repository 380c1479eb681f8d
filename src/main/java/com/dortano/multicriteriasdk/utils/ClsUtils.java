/*
 * Calls the pairing methods of BluetoothDevice by reflection and returns their boolean result;
 * lookup or invocation failures reach the caller as exceptions.
 */
package com.dortano.multicriteriasdk.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 经典蓝牙配对工具：通过反射调用 BluetoothDevice 的配对方法
 */
public class ClsUtils {

    /**
     * 设置配对时使用的pin码，需在 createBond 之前调用
     */
    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        // pin.getBytes() uses the platform default charset.
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{pin.getBytes()});
    }

    /**
     * 发起配对
     */
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        // The reflected method's Boolean result is unboxed for the caller.
        return (Boolean) createBondMethod.invoke(btDevice);
    }
}
