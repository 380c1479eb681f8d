/*
 * Drives a write-only label printer: incoming frames are never parsed, and commands are written as
 * raw bytes or as encoded text.
 */
package com.dortano.multicriteriasdk.msg.printer;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.nio.charset.Charset;

/**
 * 标签打印机：只写不读，指令文本按GBK编码写入
 */
public class PrinterMsgTool extends BaseBoothMsgTool {

    public PrinterMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // The printer sends no readings, so no frame ever produces detection data.
        return null;
    }

    @Override
    protected void sendCommand(Object command) {
        // Byte arrays are written unchanged; any other object is converted with toString() first.
        connection.write(command instanceof byte[] ? (byte[]) command : command.toString().getBytes(Charset.forName("GBK")));
    }
}
