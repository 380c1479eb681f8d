/*
 * Exposes Bluetooth and spot-check device controls to Weex JavaScript as @JSMethod calls. Each
 * method fetches a BluetoothOpertion or SpotCheck object from CreativeHealthManager.getInstance()
 * on every call. If that object is null, the method does nothing, so calls only take effect once
 * the manager supplies one. Query-style methods answer once through the JSCallback passed in.
 * Callbacks given to setBluetoothCallback and setSpotCheckCallback are handed to the manager
 * rather than kept in this module.
 */
package com.valvotia.creativehealthsdkwx;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONArray;
import com.fennolor.SpotCheck.SpotCheck;
import com.fennolor.bluetooth.BluetoothOpertion;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Set;

public class CreativeHealthSdkWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * 蓝牙相关
     */

    @JSMethod
    public void setBluetoothCallback(JSCallback callback) {
        // The callback is passed to the manager, not stored here; this module never invokes it
        // itself, so anything delivered through it comes from the manager.
        CreativeHealthManager.getInstance().setBluetoothCallback(callback);
    }

    @JSMethod
    public void isOpen(JSCallback callback) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        // When the manager has no Bluetooth object, the callback is never invoked and JS waiting
        // on it gets no reply; open, close, getBondedDevices and getDeviceList behave the same
        // way.
        if (bluetoothOpertion != null) {
            Boolean ok = bluetoothOpertion.isOpen();
            // A null callback is allowed: the operation still runs and its result is simply
            // dropped.
            if (callback != null) {
                callback.invoke(ok);
            }
        }
    }

    @JSMethod
    public void open(JSCallback callback) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            Boolean is = bluetoothOpertion.open();
            if (callback != null) {
                callback.invoke(is);
            }
        }
    }

    @JSMethod
    public void close(JSCallback callback) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            Boolean is = bluetoothOpertion.close();
            if (callback != null) {
                callback.invoke(is);
            }
        }
    }

    @JSMethod
    public void getBondedDevices(JSCallback callback) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothOpertion.getBondedDevices();
            // The array is created before the null/empty check, so once the Bluetooth object
            // exists the callback receives an array rather than null, and the array is empty when
            // no devices are bonded.
            JSONArray array = new JSONArray();
            if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
                for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                    // Each device is converted to JSON separately by CHConverter and appended in
                    // the set's iteration order.
                    array.add(CHConverter.convertBluetoothDevice(bluetoothDevice));
                }
            }
            if (callback != null) {
                callback.invoke(array);
            }
        }
    }

    @JSMethod
    public void discovery() {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            // Nothing is reported back to JS from this method; it only triggers the call on the
            // Bluetooth object.
            bluetoothOpertion.discovery();
        }
    }

    @JSMethod
    public void stopDiscovery() {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            bluetoothOpertion.stopDiscovery();
        }
    }

    @JSMethod
    public void getDeviceList(JSCallback callback) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            // Unlike getBondedDevices, the whole list goes to CHConverter.convertBluetoothDevices
            // in a single call, so how a null or empty list comes out depends on that converter.
            JSONArray array = CHConverter.convertBluetoothDevices(bluetoothOpertion.getDeviceList());
            if (callback != null) {
                callback.invoke(array);
            }
        }
    }

    @JSMethod
    public void connect(String name) {
        BluetoothOpertion bluetoothOpertion = CreativeHealthManager.getInstance().getBluetoothOpertion();
        if (bluetoothOpertion != null) {
            // The target device is chosen by the name string from JS, forwarded unchanged with no
            // check here.
            bluetoothOpertion.connect(name);
        }
    }

    @JSMethod
    public void disConnect() {
        // Disconnect goes through the manager itself, not the BluetoothOpertion object, so this
        // call has no null guard in this module.
        CreativeHealthManager.getInstance().disConnect();
    }

    /**
     * 体检相关
     */

    @JSMethod
    public void setSpotCheckCallback(JSCallback callback) {
        // As with the Bluetooth callback, the manager keeps this callback and is the only place it
        // can be invoked from.
        CreativeHealthManager.getInstance().setSpotCheckCallback(callback);
    }

    @JSMethod
    public void Start() {
        // Every spot-check method below follows this pattern: fetch the SpotCheck from the
        // manager, forward the call with its arguments unchanged, and do nothing if none exists;
        // none of them returns anything to JS.
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.Start();
        }
    }

    @JSMethod
    public void Stop() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.Stop();
        }
    }

    @JSMethod
    public void Pause() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.Pause();
        }
    }

    @JSMethod
    public void Continue() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.Continue();
        }
    }

    @JSMethod
    public void SetNIBPAction(boolean nibpAction) {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.SetNIBPAction(nibpAction);
        }
    }

    @JSMethod
    public void SetECGAction(boolean ecgAction) {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.SetECGAction(ecgAction);
        }
    }

    @JSMethod
    public void QueryDeviceVer() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QueryDeviceVer();
        }
    }

    @JSMethod
    public void QueryNIBPStatus() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QueryNIBPStatus();
        }
    }

    @JSMethod
    public void QuerySpO2Status() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QuerySpO2Status();
        }
    }

    @JSMethod
    public void QueryGluStatus() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QueryGluStatus();
        }
    }

    @JSMethod
    public void QueryTmpStatus() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QueryTmpStatus();
        }
    }

    @JSMethod
    public void QueryECGVer() {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            spotCheck.QueryECGVer();
        }
    }

    @JSMethod
    public void SetNIBPMode(int mode) {
        SpotCheck spotCheck = CreativeHealthManager.getInstance().getSpotCheck();
        if (spotCheck != null) {
            // The mode value is passed through as-is, with no range check in this module.
            spotCheck.SetNIBPMode(mode);
        }
    }

    /**
     * Required by DestroyableModule; nothing is released here, so callbacks handed to the manager
     * stay registered after this module is destroyed.
     */
    @Override
    public void destroy() {

    }
}
