/*
 * Turns raw weight packets into a weight reading and broadcasts it. onDataReceived hands each
 * packet to parseData, which looks for a 0xCA 0x20 header and reads two bytes ten and eleven
 * positions after it. It turns those two bytes into a weight with SN_ReceiveLib.parseWeight and
 * sends the result to listeners through SnDeviceReceiver. parseData always returns null, so a
 * result leaves only through that broadcast. sendCommand does nothing, and no service or notify
 * UUIDs are declared.
 */
package com.dortano.multicriteriasdk.msg.weight;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataWeight;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class WeightDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = WeightDeviceAdapter.class.getSimpleName();
    private Context context;
    private SNDevice device;

    public WeightDeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        context = manager.getContext();
        this.device = device;
    }

    @Override
    public void sendCommand(Object cmd) {

    }

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {

        return parseData(uuid, data);
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[0];
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[0];
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }


    /**
     * 解析返回的数据
     */
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {

        LogUtils.d(TAG, "parseData:data.length---" + data.length);
        // Offset of the frame header; if no header is found it stays 0, so the fixed offsets then
        // count from the start of the packet.
        int j = 0;
        // Packets of 20 bytes or fewer are ignored.
        if (data != null && data.length > 20) {

            // 查找 0xCA 0x20 帧头
            for (int i = 0; i + 1 < data.length; i++) {
                if (data[i] == (byte) 0xCA && data[i + 1] == (byte) 0x20) {
                    j = i;
                    break;
                }
            }
            // The weight bytes sit at j+10 and j+11, so a header at index 5 needs at least 17
            // bytes. Because the packet is already longer than 20 bytes, any header at index 9 or
            // lower passes this check.
            if (data.length > j + 11) {

                // Masking with 0xff turns the signed Java bytes into values from 0 to 255 before
                // parsing.
                float weight = SN_ReceiveLib.parseWeight(data[j + 10] & 0xff, data[j + 11] & 0xff);

                // A zero reading is dropped without any broadcast.
                if (weight == 0) {
                    LogUtils.d(TAG, "parseData:重量---0---不返回");
                    return null;
                }
                LogUtils.d(TAG, "parseData:重量---" + weight);

                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                SnDataWeight snDataWeight = new SnDataWeight();
                snDataWeight.setWeight(weight + "");
                snDataWeight.setTestTime(TimerHelper.getNowSystemTimeHHMMSS());
                deviceDetectionData.setSnDataWeight(snDataWeight);
                deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeHHMMSS());
                // Delivers the reading to listeners with this adapter's context and device; the
                // caller still receives null.
                SnDeviceReceiver.sendDeviceData(context, device, deviceDetectionData);
            }
            return null;
        }

        return null;
    }
}
