/*
 * Builds an SnDataEaka temperature reading from infrared thermometer result frames, timestamped
 * with the phone clock and tagged with the device MAC.
 */
package com.dortano.multicriteriasdk.msg.temp;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.TimerHelper;

/**
 * 医用红外体温计
 */
public class TempMsgTool extends BaseBoothMsgTool {

    public TempMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // 结果帧：体温，单位0.1℃，0x01 0x6D -> 36.5
        if (frame[3] != 4) {
            return null;
        }
        SnDataEaka eakaData = new SnDataEaka();
        // The two bytes are passed high then low as unsigned values, so a byte above 0x7F is not
        // read as negative; SN_ReceiveLib.formatValue turns them into the stored value, given 1 as
        // its third argument.
        eakaData.setTemperature(SN_ReceiveLib.formatValue(frame[4] & 0xFF, frame[5] & 0xFF, 1));
        eakaData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
        eakaData.setMac(device.getMac());
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataEaka(eakaData);
        return data;
    }
}
