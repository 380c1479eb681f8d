/*
 * Base for Runnable tasks that drive Classic Bluetooth devices outside the BLE adapter framework.
 * It holds the context, the target device, the Serial Port Profile UUID, and a stopped flag that
 * subclasses check in their run loops.
 */
package com.dortano.multicriteriasdk.otherbooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * <pre>
 *     desc   :  Other device(Is not included in the framework。)  BaseTask
 * </pre>
 */

public abstract class BaseOtherDeviceTask implements Runnable {

    protected Context context;
    protected SNDevice device;
    /**
     * This is the standard Serial Port Profile UUID used to open RFCOMM sockets.
     */
    public UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BaseOtherDeviceTask(Context context, SNDevice device) {
        this.context = context;
        this.device = device;
    }

    public abstract void disconnect();

    public abstract void onMessage(Object target);

    public abstract boolean isActive();

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false both on hardware without a Bluetooth adapter and when the adapter is
        // switched off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean stopped = false;

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
