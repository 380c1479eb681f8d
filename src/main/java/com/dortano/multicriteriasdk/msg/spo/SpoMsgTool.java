/*
 * Reads SpO2 and pulse rate from oximeter result frames into an SnDataSpo; frames of any other
 * kind give null.
 */
package com.dortano.multicriteriasdk.msg.spo;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 经典蓝牙血氧仪
 */
public class SpoMsgTool extends BaseBoothMsgTool {

    public SpoMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // 结果帧：血氧、脉率各一字节
        if (frame[3] != 4) {
            return null;
        }
        SnDataSpo snDataSpo = new SnDataSpo();
        // Each value is stored as the decimal text of the unsigned byte, e.g. 0x62 becomes "98".
        snDataSpo.setSpo2Result(String.valueOf(frame[4] & 0xFF));
        snDataSpo.setPulseRate(String.valueOf(frame[5] & 0xFF));
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataSpo(snDataSpo);
        return data;
    }
}
