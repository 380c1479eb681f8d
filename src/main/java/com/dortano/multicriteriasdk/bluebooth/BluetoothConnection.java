/*
 * Owns one RFCOMM socket. run reads until end of stream, a read error or close, and passes each
 * chunk to the tool; write sends bytes on the caller's thread. The constructor registers itself
 * with the tool, so the tool can send before the thread starts.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothSocket;

import com.dortano.multicriteriasdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 一个经典蓝牙连接：读线程把收到的字节交给消息工具，write 向设备写入
 */
public class BluetoothConnection extends Thread {

    private static final String TAG = BluetoothConnection.class.getSimpleName();

    private final BluetoothSocket socket;
    final BaseBoothMsgTool tool;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * volatile because close is called from other threads while run is looping.
     */
    private volatile boolean closed;

    public BluetoothConnection(BluetoothSocket socket, BaseBoothMsgTool tool) throws IOException {
        this.socket = socket;
        this.tool = tool;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        tool.setConnection(this);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            int count;
            while (!closed && (count = inputStream.read(buffer)) >= 0) {
                // Only the count bytes just read are passed on, as a fresh array, because buffer
                // is reused.
                tool.onDataReceived(Arrays.copyOf(buffer, count));
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "read: " + e.toString());
        }
        // If close was called elsewhere, closed is already set and the manager is not told, so no
        // second disconnected broadcast goes out.
        if (!closed) {
            // 设备断开
            close();
            BlueboothManager.getInstance().onConnectionLost(tool.device, this);
        }
    }

    public void write(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "write: " + e.toString());
        }
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        interrupt();
    }
}
