/*
 * Adapts a glucose meter that sends framed bytes. Each received byte is passed on its own to
 * SN_ReceiveLib, which is given this adapter when it is built. parseFrame turns a frame into a
 * result by its type byte at index 3: type 0x04 carries a glucose value and type 0x07 carries a
 * serial text. Commands are hex strings written to the same characteristic that is used for
 * notifications.
 */
package com.dortano.multicriteriasdk.msg.zhenrui;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class ZhenRuiDeviceAdapter extends DefaultDeviceAdapter {

    private static final String logTag = ZhenRuiDeviceAdapter.class.getSimpleName();

    private SNDevice device;
    SN_ReceiveLib receiveLib;

    public ZhenRuiDeviceAdapter(BleCenterManager bleCenterManager, SNDevice device) {
        super(bleCenterManager);
        this.device = device;
        receiveLib = new SN_ReceiveLib(this);
    }


    @Override
    public DeviceDetectionData onDataReceived(UUID characteristicUUID, byte[] data) {
        DeviceDetectionData deviceDetectionData = null;
        // Bytes go in one at a time, in order, so frames may span notifications. If several frames
        // complete within one notification, only the last non-null result is returned.
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData frameData = receiveLib.receiveByte(data[i]);
            if (frameData != null) {
                deviceDetectionData = frameData;
            }
        }
        return deviceDetectionData;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        };

    }

    @Override
    public UUID[] getReadUuids() {
        return null;
    }

    @Override
    public void sendCommand(Object data) {
        UUID writeUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        // data.toString() must be a hex string, since it is converted to bytes before writing.
        write(writeUuid, ByteUtil.hexToBytes(data.toString()));
        LogUtils.d(logTag, "发送命令：" + data.toString());
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] data) {
        // At least four bytes are needed to read the type byte at index 3.
        if (data == null || data.length < 4) {
            return null;
        }
        DeviceDetectionData detectionData = new DeviceDetectionData();
        SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setSampleType(new SampleType("0001"));
        snDataEaka.setGlucoseUnit(new Unit("00"));
        snDataEaka.setMac(device.getMac());
        detectionData.setSnDataEaka(snDataEaka);
        switch (data[3]) {
            case 0x04:
                // Byte 0 gives the payload length after a four-byte header. At least 17 bytes are
                // needed to reach result bytes 7 to 16, and the payload must fit inside data. For
                // example, len 17 passes with 21 or more bytes.
                int len = data[0] & 0XFF;
                if (len < 17 || len > data.length - 4) {
                    return null;
                }
                byte[] content_ = new byte[len];
                System.arraycopy(data, 4, content_, 0, len);

                byte year = content_[0];
                byte month = content_[1];
                byte day = content_[2];

                byte hour = content_[3];
                byte minute = content_[4];
                byte second = content_[5];

                byte[] result_ = new byte[10];

                System.arraycopy(content_, 7, result_, 0, 10);

                // The high nibble of result byte 4 is the decimal position handed to formatValue,
                // so 0x20 gives 2.
                int dot = (result_[4] & 0XF0) >> 4;

                // Result bytes 2 and 3 are masked to unsigned values before formatting.
                String valueText = SN_ReceiveLib.formatValue(result_[2] & 0XFF, result_[3] & 0XFF, dot);
                float value_ = StringUtil.toFloat(valueText);

                float value = value_;
                // When payload byte 5 equals 1, the value is divided by 18 and rounded to one
                // decimal. For example, 100 gives 5.555…, then 55.55 ×10 rounds to 56, which gives
                // 5.6.
                if ((content_[5] & 0XFF) == 1) {
                    value = (Math.round(value_ / 18.0f * 10f) / 10f);
                }
                snDataEaka.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                snDataEaka.setGlucose(value);
                detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                break;
            case 0x07:
                // Needs the four-byte header plus a twelve-byte serial field.
                if (data.length < 16) {
                    return null;
                }

                byte[] content = new byte[12];

                System.arraycopy(data, 4, content, 0, 12);
                // trim strips spaces and control characters that pad the twelve-byte field.
                snDataEaka.setSn(ByteUtil.bytesToString(content).trim());
                break;
            default:
                return null;
        }
        // A type 0x07 result carries only the serial and MAC, with no test time or glucose value.
        return detectionData;
    }
}
