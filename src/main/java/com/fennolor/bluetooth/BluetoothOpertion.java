/*
 * Wraps the adapter for classic devices. A receiver registered in the constructor keeps discovered
 * devices without duplicates, reports the end of discovery, and raises EXCEPTION_LINK_LOST when
 * the held socket's device drops its link. connect finds a device by name, then either reuses a
 * live socket to it or opens an RFCOMM socket on a new thread, and disConnect closes a socket,
 * forgetting it if it is the held one.
 */
package com.fennolor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 经典蓝牙操作：开关蓝牙、已配对设备、搜索设备，按名称经串口服务（RFCOMM）连接。
 */
public class BluetoothOpertion {

	/** 串口服务 UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** onException 类型：已连接设备的链路断开 */
	public static final int EXCEPTION_LINK_LOST = 1;

	private BluetoothAdapter mAdapter;
	private IBluetoothCallBack mCallBack;
	private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	/**
	 * volatile because the connect thread writes it while the receiver and callers read it on
	 * other threads.
	 */
	private volatile BluetoothSocket mSocket;

	public BluetoothOpertion(Context context, IBluetoothCallBack callBack) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mCallBack = callBack;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		context.registerReceiver(mReceiver, filter);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (!mDeviceList.contains(device)) {
					mDeviceList.add(device);
					mCallBack.onFindDevice(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				mCallBack.onDiscoveryCompleted(mDeviceList);
			} else if (mSocket != null && device != null && device.equals(mSocket.getRemoteDevice())) {
				mCallBack.onException(EXCEPTION_LINK_LOST);
			}
		}
	};

	public boolean isOpen() {
		return mAdapter.isEnabled();
	}

	public boolean open() {
		return mAdapter.enable();
	}

	public boolean close() {
		return mAdapter.disable();
	}

	public Set<BluetoothDevice> getBondedDevices() {
		return mAdapter.getBondedDevices();
	}

	/** 开始搜索，清空上次搜索到的设备 */
	public void discovery() {
		mDeviceList.clear();
		mAdapter.startDiscovery();
	}

	public void stopDiscovery() {
		mAdapter.cancelDiscovery();
	}

	public List<BluetoothDevice> getDeviceList() {
		return mDeviceList;
	}

	/** 按名称在搜索到的及已配对的设备中找设备，在线程中连接 */
	public void connect(String name) {
		// Discovered devices come before bonded ones and the first exact name match wins; a device
		// whose name is null never matches.
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(mDeviceList);
		devices.addAll(mAdapter.getBondedDevices());
		BluetoothDevice found = null;
		for (BluetoothDevice device : devices) {
			if (name.equals(device.getName())) {
				found = device;
				break;
			}
		}
		if (found == null) {
			mCallBack.onConnectFail("未找到设备：" + name);
			return;
		}
		BluetoothSocket socket = mSocket;
		// A live socket to the same device is handed back rather than opening a second one.
		if (socket != null && socket.isConnected() && found.equals(socket.getRemoteDevice())) {
			mCallBack.onConnectLocalDevice(socket);
			return;
		}
		final BluetoothDevice device = found;
		new Thread() {
			@Override
			public void run() {
				// Discovery is cancelled first, as a running inquiry slows the RFCOMM connect.
				mAdapter.cancelDiscovery();
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					// Stored only after connect succeeds, so a failed attempt leaves the earlier
					// socket held.
					mSocket = socket;
					mCallBack.onConnected(socket);
				} catch (IOException e) {
					mCallBack.onConnectFail("连接失败：" + e.getMessage());
				}
			}
		}.start();
	}

	public void disConnect(BluetoothSocket socket) {
		// A socket other than the held one is still closed, but mSocket is kept.
		if (socket == mSocket) {
			mSocket = null;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
