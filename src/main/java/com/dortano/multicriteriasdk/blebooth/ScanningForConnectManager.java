package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 为等待连接的设备扫描：扫描到的设备交给BleCenterManager，并记下已扫描到的MAC（canConnect）
 */
public class ScanningForConnectManager {
    private static final String TAG = "ScanningForConnect";
    private static final ScanningForConnectManager instance = new ScanningForConnectManager();

    private final Set<String> foundMacs = new HashSet<>();
    private BleCenterManager bleCenterManager;
    private BluetoothLeScanner scanner;
    private boolean started;
    private boolean pause;
    private boolean scanning;

    public static ScanningForConnectManager getInstance() {
        return instance;
    }

    public void setBleCenterManager(BleCenterManager bleCenterManager) {
        this.bleCenterManager = bleCenterManager;
    }

    public void startScan() {
        started = true;
        scan();
    }

    private void scan() {
        if (scanning || pause) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            LogUtils.i(TAG, "蓝牙未开启");
            return;
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanning = true;
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    private void stopScan() {
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        if (pause) {
            stopScan();
        } else if (started) {
            scan();
        }
    }

    /**
     * 设备已被扫描到
     */
    public boolean canConnect(String mac) {
        return foundMacs.contains(mac.toUpperCase());
    }

    public void release() {
        started = false;
        stopScan();
        foundMacs.clear();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            foundMacs.add(result.getDevice().getAddress().toUpperCase());
            if (bleCenterManager != null) {
                bleCenterManager.onDeviceFound(result.getDevice(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e(TAG, "扫描失败：" + errorCode);
            scanning = false;
        }
    };
}
