/*
 * Callbacks for a connection's start, failure, success with GATT profile and address, and
 * disconnection.
 */
package com.zennotia.blemeasure.listener;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface IBleConnectStatusListener {

    void onStartConnect();

    void onConnectFail();

    void onConnectSuccess(int code, BleGattProfile data, String address);

    void onDisConnected(String address);
}
