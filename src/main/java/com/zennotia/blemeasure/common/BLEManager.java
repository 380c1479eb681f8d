/*
 * Wraps one BluetoothClient so a Weex JS page can check Bluetooth status, scan, connect and
 * exchange GATT data. initBLE must run first: it creates the client and stores the JS callback for
 * status events, and every other method does nothing while the client is still null. The
 * per-device methods turn the string UUIDs into UUID objects and pass the caller's response object
 * straight to the client, so their results arrive through those responses and not through the
 * stored callback.
 */
package com.zennotia.blemeasure.common;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.blemeasure.common.util.CallbackUtil;

import java.util.UUID;

public class BLEManager {

    /**
     * Kept-alive JS callback for "onBLEStatus" events; replaced on every initBLE call.
     */
    protected JSCallback mDataCallback = null;

    protected BluetoothClient mClient = null;

    public BluetoothClient getClient() {
        return mClient;
    }

    /**
     * Reports one status per call: 2 when BLE is unsupported, 4 when Bluetooth is off, otherwise
     * 5. The checks run in that order, so an unsupported device never reports 4.
     */
    public void initBLE(Context context, JSCallback callback) {
        this.mDataCallback = callback;
        // 初始化蓝牙 SDK
        if(mClient == null) {
            mClient = new BluetoothClient(context);
        }

        //开始检测蓝牙设备状态
        if(!mClient.isBleSupported()) {
            CallbackUtil.onKeepAliveCallback("onBLEStatus", 2, mDataCallback);
            return;
        }

        if(!mClient.isBluetoothOpened()) {
            CallbackUtil.onKeepAliveCallback("onBLEStatus", 4, mDataCallback);
            return;
        }

        //初始化完成
        CallbackUtil.onKeepAliveCallback("onBLEStatus", 5, mDataCallback);
    }

    public void openBluetooth() {
        if(mClient != null) {
            mClient.openBluetooth();
        }
    }

    public void closeBluetooth() {
        if(mClient !=  null) {
            mClient.closeBluetooth();
        }
    }

    public void startScan(SearchResponse response) {
        if(mClient != null) {
            // Three LE passes of 3000 ms, one classic pass of 5000 ms, then one LE pass of 2000
            // ms: 3×3 + 5 + 2 = 16 s in all, unless stopScan ends it early.
            SearchRequest request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(3000, 3)   // 先扫BLE设备3次，每次3s
                    .searchBluetoothClassicDevice(5000) // 再扫经典蓝牙5s
                    .searchBluetoothLeDevice(2000)
                    .build();
            mClient.search(request, response);
        }
    }

    public void stopScan() {
        if(mClient != null) {
            mClient.stopSearch();
        }
    }

    public void connect(String address, BleConnectResponse response) {
        if(mClient != null) {
            // The same limits apply to both stages: 3 retries and a 5000 ms timeout for the
            // connection and for service discovery.
            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)
                    .setConnectTimeout(5000)
                    .setServiceDiscoverRetry(3)
                    .setServiceDiscoverTimeout(5000)
                    .build();

            mClient.connect(address, options, response);
        }
    }

    public void disconnect(String address) {
        if(mClient != null) {
            mClient.disconnect(address);
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, and a null string
     * also throws, so callers must pass full UUID strings; this holds for every UUID-taking method
     * below.
     */
    public void indicate(String address, String serviceUUID, String characterUUID, BleNotifyResponse response) {
        if(mClient != null) {
            mClient.indicate(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), response);
        }
    }

    public void unindicate(String address, String serviceUUID, String characterUUID, BleUnnotifyResponse response) {
        if(mClient != null) {
            mClient.unindicate(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), response);
        }
    }

    public void notify(String address, String serviceUUID, String characterUUID, BleNotifyResponse response) {
        if(mClient != null) {
            mClient.notify(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), response);
        }
    }

    public void unnotify(String address, String serviceUUID, String characterUUID, BleUnnotifyResponse response) {
        if(mClient != null) {
            mClient.unnotify(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), response);
        }
    }

    public void write(String address, String serviceUUID, String characterUUID, byte[] data, BleWriteResponse response) {
        if(mClient != null) {
            mClient.write(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), data, response);
        }
    }

    public void read(String address, String serviceUUID, String characterUUID, BleReadResponse response) {
        if(mClient != null) {
            mClient.read(address, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), response);
        }
    }
}
