package com.fennolor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

/**
 * 经典蓝牙搜索与连接回调。
 */
public interface IBluetoothCallBack {

	/** 搜索到设备 */
	public void onFindDevice(BluetoothDevice device);
	/** 搜索完成，附本次搜索到的全部设备 */
	public void onDiscoveryCompleted(List<BluetoothDevice> lstBD);
	/** 已连接 */
	public void onConnected(BluetoothSocket socket);
	/** 连接失败 */
	public void onConnectFail(String strFailMsg);
	/** 连接异常（链路断开） */
	public void onException(int nTypeCode);
	/** 要连接的设备已经连着，沿用已有连接 */
	public void onConnectLocalDevice(BluetoothSocket socket);
}
