/*
 * Keeps classic Bluetooth devices connected over RFCOMM. devices records what should be connected,
 * connections holds live BluetoothConnection threads, and every connect, disconnect or loss is
 * broadcast through SnDeviceReceiver. init must run first to create RxBluetooth; connectDevice
 * then builds the device's message tool, bonds with its pin if needed and opens the socket on an
 * IO thread. Pausing closes all links but keeps devices, so unpausing reconnects them.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ClsUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 经典蓝牙设备管理：RFCOMM连接，每个设备一个消息工具
 */
public class BlueboothManager {

    private static final String TAG = BlueboothManager.class.getSimpleName();

    private Context mContext;
    private RxBluetooth rxBluetooth;
    /**
     * 待连接和已连接的设备，按MAC
     */
    private final Map<String, SNDevice> devices = new ConcurrentHashMap<>();
    /**
     * Holds only sockets that finished connecting; a device still connecting has no entry here.
     */
    private final Map<String, BluetoothConnection> connections = new ConcurrentHashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean pause;

    public static BlueboothManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily
         * and once.
         */
        private static final BlueboothManager instance = new BlueboothManager();
    }

    public void init(Context context) {
        mContext = context;
        rxBluetooth = new RxBluetooth(context);
    }

    public void connect(List<SNDevice> snDevices) {
        for (SNDevice device : snDevices) {
            // A device is remembered even while paused, so setPause(false) connects it later.
            devices.put(device.getMac(), device);
            if (!pause) {
                connectDevice(device);
            }
        }
    }

    private void connectDevice(final SNDevice device) {
        // Returns quietly when already connected or Bluetooth is off; no state is broadcast in
        // either case.
        if (connections.containsKey(device.getMac()) || !rxBluetooth.isBluetoothEnabled()) {
            return;
        }
        final BaseBoothMsgTool tool = BoothMsgToolFactory.createTool(mContext, device);
        if (tool == null) {
            LogUtils.e(TAG, "connect: no message tool for " + device.toSimpleString());
            return;
        }
        BluetoothDevice btDevice = rxBluetooth.bluetoothAdapter.getRemoteDevice(device.getMac());
        // 未配对的设备先用设备的pin码配对
        if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED && device.getBondPin() != null) {
            // Bonding errors are only printed; the socket connect is tried anyway.
            try {
                ClsUtils.setPin(btDevice.getClass(), btDevice, device.getBondPin());
                ClsUtils.createBond(btDevice.getClass(), btDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "connect: " + device.toSimpleString());
        // Connects on an IO thread; on failure only a disconnected state is broadcast, and no
        // retry is scheduled here.
        disposables.add(rxBluetooth.connectSocket(btDevice, tool.getServiceUuid())
                .subscribeOn(Schedulers.io())
                .subscribe(socket -> onSocketConnected(device, tool, socket), throwable -> {
                    LogUtils.d(TAG, "设备连接失败---" + throwable.toString());
                    SnDeviceReceiver.sendConnectState(mContext, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_DISCONNECTED));
                }));
    }

    private void onSocketConnected(SNDevice device, BaseBoothMsgTool tool, BluetoothSocket socket) throws IOException {
        BluetoothConnection connection = new BluetoothConnection(socket, tool);
        // 连接期间设备被断开或暂停
        if (pause || !devices.containsKey(device.getMac())) {
            // Closed without any broadcast, since no connected state was ever sent for this link.
            connection.close();
            return;
        }
        connections.put(device.getMac(), connection);
        connection.start();
        SnDeviceReceiver.sendConnectState(mContext, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_CONNECTED));
    }

    void onConnectionLost(SNDevice device, BluetoothConnection connection) {
        // The two-argument remove drops the entry only if it still maps to this connection, so
        // losing a stale link never removes a newer one or broadcasts twice.
        if (connections.remove(device.getMac(), connection)) {
            SnDeviceReceiver.sendConnectState(mContext, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_DISCONNECTED));
        }
    }

    public void disconnect(List<SNDevice> snDevices) {
        for (SNDevice device : snDevices) {
            // Removing from devices first makes a connect still in flight close its socket in
            // onSocketConnected.
            devices.remove(device.getMac());
            closeConnection(device);
        }
    }

    private void closeConnection(SNDevice device) {
        // Removing before closing means the read thread finds closed set and skips
        // onConnectionLost, so only this method broadcasts the disconnect.
        BluetoothConnection connection = connections.remove(device.getMac());
        if (connection != null) {
            connection.close();
            SnDeviceReceiver.sendConnectState(mContext, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_DISCONNECTED));
        }
    }

    public void exeCmd(SNDevice device, Object cmd) {
        BluetoothConnection connection = connections.get(device.getMac());
        // Commands for a device without a live connection are dropped silently.
        if (connection != null) {
            connection.tool.sendCommand(cmd);
        }
    }

    /**
     * 暂停时断开所有连接，恢复时重连
     */
    public void setPause(boolean pause) {
        // pause is set before the loop, so sockets that finish connecting meanwhile are closed by
        // onSocketConnected.
        this.pause = pause;
        for (SNDevice device : devices.values()) {
            if (pause) {
                closeConnection(device);
            } else {
                connectDevice(device);
            }
        }
    }

    public void release() {
        for (SNDevice device : devices.values()) {
            closeConnection(device);
        }
        // devices is cleared after the loop so each remembered device gets its disconnect
        // broadcast first; pause keeps its value.
        devices.clear();
        // clear disposes pending connect subscriptions but leaves the container usable for later
        // connects.
        disposables.clear();
    }
}
