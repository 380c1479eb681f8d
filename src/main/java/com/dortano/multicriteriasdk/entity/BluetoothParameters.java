/*
 * Immutable pair of a device's Bluetooth nickname and MAC, set once in the constructor.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * 按蓝牙名称连接的设备
 */
public class BluetoothParameters {
    private String nickName;
    private String mac;

    public BluetoothParameters(String nickName, String mac) {
        this.nickName = nickName;
        this.mac = mac;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMac() {
        return mac;
    }
}
