/*
 * Runs one shared scanner: an unfiltered low-latency BLE scan plus a classic discovery that keeps
 * restarting, both adding uppercase MACs to a set that canConnect checks. Three flags gate it.
 * started records that scanning was requested, pause suspends it without forgetting that request,
 * and scanning marks an active scan so scan() never starts a second one. BLE results reach
 * BleCenterManager only after setBleCenterManager, and the found set outlives pauses and is
 * emptied only by release.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 为等待连接的设备扫描：扫描到的设备交给BleCenterManager，并记下已扫描到的MAC（canConnect）。
 * 同时进行经典蓝牙搜索，记下搜索到的经典设备的MAC（如身份证阅读器）
 */
public class ScanningForConnectManager {
    private static final String TAG = "ScanningForConnect";
    private static final ScanningForConnectManager instance = new ScanningForConnectManager();

    /**
     * MACs are stored uppercase so lookups ignore case, e.g. "aa:bb:cc:dd:ee:ff" and
     * "AA:BB:CC:DD:EE:FF" hit the same entry.
     */
    private final Set<String> foundMacs = new HashSet<>();
    private BleCenterManager bleCenterManager;
    private BluetoothLeScanner scanner;
    private boolean started;
    private boolean pause;
    private boolean scanning;
    private Context discoveryContext;

    public static ScanningForConnectManager getInstance() {
        return instance;
    }

    public void setBleCenterManager(BleCenterManager bleCenterManager) {
        this.bleCenterManager = bleCenterManager;
    }

    public void startScan() {
        // started is set even while paused, so a later setPause(false) still begins the scan.
        started = true;
        scan();
    }

    private void scan() {
        if (scanning || pause) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // scanning stays false here, so a later startScan or unpause can try again once Bluetooth
        // is on.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            LogUtils.i(TAG, "蓝牙未开启");
            return;
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanning = true;
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        // Classic discovery runs only when the application context is available; discoveryContext
        // also marks that the receiver is registered.
        discoveryContext = MulticriteriaSDKManager.getApplication();
        if (discoveryContext != null) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            discoveryContext.registerReceiver(discoveryReceiver, filter);
            bluetoothAdapter.startDiscovery();
        }
    }

    private void stopScan() {
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (discoveryContext != null) {
            discoveryContext.unregisterReceiver(discoveryReceiver);
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            // Clearing the context keeps a second stopScan from unregistering the receiver again,
            // which Android rejects with an exception.
            discoveryContext = null;
        }
        scanning = false;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        // Pausing stops both scans but keeps foundMacs and started; unpausing rescans only if
        // startScan was called and release has not run since.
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
        // mac must be non-null; it is uppercased to match the stored form.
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
            // Each result is recorded before forwarding, so devices seen while bleCenterManager is
            // null still count for canConnect.
            foundMacs.add(result.getDevice().getAddress().toUpperCase());
            if (bleCenterManager != null) {
                bleCenterManager.onDeviceFound(result.getDevice(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e(TAG, "扫描失败：" + errorCode);
            // Clearing scanning lets the next startScan or unpause start a fresh scan.
            scanning = false;
        }
    };

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Classic devices go into the same set but, unlike BLE results, are not passed to
                // bleCenterManager.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundMacs.add(device.getAddress().toUpperCase());
            } else if (scanning) {
                // 经典蓝牙搜索约12秒后结束，扫描期间重新开始
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        }
    };
}
