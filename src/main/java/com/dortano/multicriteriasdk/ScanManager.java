/*
 * Runs Bluetooth LE scans as a singleton and passes filtered results to one ScanCallBack.
 * startScan stops any earlier scan, stores the settings, clears the set of seen addresses and
 * calls scan(). When period is positive, scan() schedules periodEnd on the main thread; periodEnd
 * either restarts the scan or stops it. Each result that passes matches() reaches getData. Only
 * the first result per address since startScan reaches getScanResult, and a periodic restart does
 * not reset that set.
 */
package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描低功耗蓝牙设备。名称含过滤文本或MAC含过滤文本（不分大小写）的设备交给ScanCallBack，
 * 每次扫描每个设备getScanResult一次，每次广播getData一次。
 */
public class ScanManager {
    private static final String TAG = "ScanManager";
    /**
     * Created eagerly, so getInstance never returns null; init must still run before scanning.
     */
    private static final ScanManager instance = new ScanManager();

    /**
     * Main-looper handler, so periodEnd always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already reported through getScanResult. Only startScan clears this set; a periodic
     * restart keeps it.
     */
    private final Set<String> foundMacs = new HashSet<>();
    /**
     * Stays null until init; while it is null, startScan logs and returns.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    /**
     * Set to null by release; results that arrive afterwards are dropped.
     */
    private ScanCallBack scanCallBack;
    private List<ScanFilter> scanFilters;
    private String filter;
    private boolean scanForever;
    /**
     * Length in seconds; zero or less schedules no timer, so the scan runs until stopScan.
     */
    private int period;
    /**
     * Cleared by stopScan and by a scan failure; isScanning reports it.
     */
    private boolean scanning;

    public static ScanManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * @param scanForever 为true时每个周期结束后重新扫描，直到stopScan
     * @param filter      名称或MAC过滤，空为不过滤
     * @param period      扫描周期，秒
     * @param scanFilters 交给系统扫描的过滤条件，可为null
     */
    public void startScan(Context context, boolean scanForever, String filter, int period, List<ScanFilter> scanFilters, ScanCallBack scanCallBack) {
        // Stops first, so an earlier scan and its pending timer never overlap the new one.
        stopScan();
        // Returns before storing anything, so the previous settings and callback stay in place.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            LogUtils.i(TAG, "蓝牙未开启");
            return;
        }
        this.scanForever = scanForever;
        this.filter = filter;
        this.period = period;
        this.scanFilters = scanFilters;
        this.scanCallBack = scanCallBack;
        foundMacs.clear();
        scan();
    }

    private void scan() {
        // The scanner is fetched fresh on each start and restart.
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanning = true;
        LogUtils.d(TAG, "startScan filter=" + filter + " period=" + period);
        // Uses low-latency mode; a null scanFilters list means the system does no filtering.
        scanner.startScan(scanFilters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leScanCallback);
        if (period > 0) {
            // For example, period 10 posts the timer for 10 * 1000L = 10000 ms; the long multiply
            // avoids int overflow for very large periods.
            handler.postDelayed(periodEnd, period * 1000L);
        }
    }

    private final Runnable periodEnd = new Runnable() {
        @Override
        public void run() {
            // A restart stops the scan and calls scan() again, which reposts this runnable for the
            // next period.
            if (scanForever) {
                scanner.stopScan(leScanCallback);
                scan();
            } else {
                stopScan();
            }
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Drops results after release and results that do not match the text filter.
            if (scanCallBack == null || !matches(device)) {
                return;
            }
            // add returns true only the first time an address is seen since startScan.
            if (foundMacs.add(device.getAddress())) {
                scanCallBack.getScanResult(device);
            }
            // getData runs for every matching result, including repeats; it receives null when the
            // result has no scan record.
            scanCallBack.getData(device, result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e(TAG, "扫描失败：" + errorCode);
            // Only the flag is cleared; a pending periodEnd still fires and, in scanForever mode,
            // restarts the scan.
            scanning = false;
        }
    };

    private boolean matches(BluetoothDevice device) {
        // A null or empty filter accepts every device.
        if (StringUtil.isEmpty(filter)) {
            return true;
        }
        String name = device.getName();
        // The comparison ignores case and works on the colon-separated address. For example,
        // filter "a1:b2" matches C0:A1:B2:33:44:55, but "a1b2" does not. A device with no name is
        // matched on its address alone.
        return device.getAddress().toUpperCase().contains(filter.toUpperCase()) || (name != null && name.toUpperCase().contains(filter.toUpperCase()));
    }

    public void stopScan() {
        // Removes the timer first, so a stop is never undone by a pending restart.
        handler.removeCallbacks(periodEnd);
        // Calls the system stopScan only when a scan is marked running and a scanner exists.
        if (scanning && scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void release() {
        stopScan();
        // Clearing the callback makes any late results return early.
        scanCallBack = null;
    }
}
