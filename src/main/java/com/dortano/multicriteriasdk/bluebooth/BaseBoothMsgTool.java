/*
 * Base for classic Bluetooth device tools. BluetoothConnection's read thread passes raw bytes to
 * onDataReceived, and a per-tool SN_ReceiveLib reassembles 534E frames and calls back into the
 * subclass's parseFrame. Each resulting value is time-stamped and broadcast for this device.
 * Commands go out through the connection that BluetoothConnection's constructor registers with
 * setConnection.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataAnalyzer;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

/**
 * 经典蓝牙设备的消息工具：解析设备发来的534E帧，发送指令
 */
public abstract class BaseBoothMsgTool implements SN_ReceiveLib.FrameParser {

    /**
     * 串口服务（SPP）UUID
     */
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected Context mContext;
    protected SNDevice device;
    protected BluetoothConnection connection;
    /**
     * Frame state lives per tool, so a frame split across two socket reads is still reassembled.
     */
    private final SN_ReceiveLib frameReceiver = new SN_ReceiveLib(this);

    public BaseBoothMsgTool(Context context, SNDevice device) {
        this.mContext = context;
        this.device = device;
    }

    protected UUID getServiceUuid() {
        return sppUuid;
    }

    protected void setConnection(BluetoothConnection connection) {
        this.connection = connection;
    }

    /**
     * 收到的字节逐个交给帧解析，解析出的数据通过广播发出
     */
    protected void onDataReceived(byte[] bytes) {
        for (byte b : bytes) {
            DeviceDetectionData data = frameReceiver.receiveByte(b);
            if (data != null) {
                // The creation time is overwritten with the current minute-precision time whatever
                // the parser set.
                data.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                SnDeviceReceiver.sendDeviceData(mContext, device, data);
            }
        }
    }

    /**
     * @param frame 长度字节起的一帧（不含534E帧头）
     */
    @Override
    public abstract DeviceDetectionData parseFrame(byte[] frame);

    /**
     * 分析仪的结果帧（帧类型4），第4、5字节为一位小数的结果值
     */
    protected DeviceDetectionData parseAnalyzerResult(byte[] frame, String unit) {
        // Frames arrive padded to 256 bytes, so indexes 3 to 5 exist even for short frames; e.g.
        // bytes 04 01 A4 at indexes 3 to 5 give 42.0 with the given unit.
        if (frame[3] != 4) {
            return null;
        }
        SnDataAnalyzer analyzer = new SnDataAnalyzer();
        analyzer.setResult(SN_ReceiveLib.parseResultValue(frame[4] & 0xFF, frame[5] & 0xFF));
        analyzer.setUnit(unit);
        analyzer.setTestTime(TimerHelper.getNowSystemTimeToMinute());
        analyzer.setMac(device.getMac());
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataAnalyzer(analyzer);
        return data;
    }

    /**
     * 指令为十六进制字符串或字节数组
     */
    protected void sendCommand(Object command) {
        // Needs a connection already set; a byte array is written as is, anything else is turned
        // into text and parsed as hex.
        connection.write(command instanceof byte[] ? (byte[]) command : ByteUtil.hexToBytes(command.toString()));
    }
}
