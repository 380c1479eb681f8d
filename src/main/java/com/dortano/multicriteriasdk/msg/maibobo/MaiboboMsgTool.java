/*
 * Converts blood-pressure result frames into an SnDataBp reading stamped with the phone's current
 * time and the device MAC; all other frames yield null.
 */
package com.dortano.multicriteriasdk.msg.maibobo;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.utils.TimerHelper;

/**
 * 台式/脉搏波血压计
 */
public class MaiboboMsgTool extends BaseBoothMsgTool {

    public MaiboboMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // 结果帧：收缩压、舒张压、脉率各一字节
        if (frame[3] != 4) {
            return null;
        }
        SnDataBp bpData = new SnDataBp();
        // Masking with 0xFF reads each byte as 0–255, so 0x8C gives 140 instead of -116.
        bpData.setBloodMeasureHigh(frame[4] & 0xFF);
        bpData.setBloodMeasureLow(frame[5] & 0xFF);
        bpData.setCheckHeartRate(frame[6] & 0xFF);
        bpData.setUnit(new Unit("88"));
        // The time comes from the phone clock at parse time, to the minute, not from the frame.
        bpData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
        bpData.setMac(device.getMac());
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataBp(bpData);
        return data;
    }
}
