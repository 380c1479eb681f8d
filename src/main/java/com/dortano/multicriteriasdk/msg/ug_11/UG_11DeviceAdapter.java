/*
 * Drives a meter on service ffb0 and uses ffb2 both for notifications and for hex-string commands.
 * Incoming bytes are rebuilt into frames by SN_ReceiveLib, and parseFrame decodes each frame by
 * its byte b[3]. Status codes are broadcast as detection states through SnDeviceReceiver. A result
 * frame (0x04) is the only case that returns a DeviceDetectionData. On connect a fixed command is
 * sent. The 0x07 reply stores the serial number on snDevice and triggers sendTimeCommand, and a
 * later 0x06 reply reports STATE_TIME_SET_SUCCESS. Commands use the same checksum rule as the time
 * command.
 */
package com.dortano.multicriteriasdk.msg.ug_11;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Calendar;
import java.util.UUID;

public class UG_11DeviceAdapter extends DefaultDeviceAdapter {

    private static final String tag = UG_11DeviceAdapter.class.getSimpleName();

    /**
     * Source of the MAC that is attached to every result.
     */
    private SNDevice device;

    SN_ReceiveLib receiver;

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {
        return parseData(uuid, data);
    }

    public UG_11DeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        this.device = device;
        this.receiver = new SN_ReceiveLib(this);
    }


    // Feeds the bytes one by one into the frame receiver and keeps the last complete result
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        DeviceDetectionData temp = null;
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData re = this.receiver.receiveByte(data[i]);
            if (re != null) {
                temp = re;
            }
        }
        return temp;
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
    public void sendCommand(Object command) {
        // command must be a hex string. It is written to the same characteristic that is subscribed for
        // notifications.
        write(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexToBytes(command.toString()));
        LogUtils.d(tag, "发送指令 " + command);
    }

    @Override
    protected boolean isNotifyEnabled() {
        return true;
    }

    @Override
    protected void onConnected() {
        // The trailing 0x31 follows the checksum rule: 0x06+0x00+0x24+0x07+0x00+0x00 = 0x31.
        sendCommand("534E06002407000031");
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] b) {

        // The result object is built for every frame but is returned only for command 0x04; every
        // other code returns null.
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setMac(device.getMac());
        deviceDetectionData.setSnDataEaka(snDataEaka);

        // Codes not handled in the switch below are logged but produce no event and return null.
        int cmdType = b[3];
        if (cmdType == 0x0e) {
            LogUtils.d(tag, "收到来自设备" + snDevice.toSimpleString() + "的历史数据 ：" + ByteUtil.bytesToHex(b).replaceAll("0*$", ""));
        } else {
            LogUtils.i(tag, "收到来自设备" + snDevice.toSimpleString() + "的数据 ：" + ByteUtil.bytesToHex(b).replaceAll("0*$", ""));
        }
        switch (cmdType) {
            //错误检测
            case 2:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_DEVICE_ERROR));
                break;

            //等待检测
            case 0x03:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;
            //设置时间成功
            case 0x06:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                break;
            //检测结果数据
            case 0x04:
                // Each time field is read as an unsigned byte, and the year byte is an offset from
                // 2000.
                String time = TimerHelper.getStartDate((0xFF & b[4]) + 2000, 0xFF & b[5], 0xFF & b[6], 0xFF & b[7], 0xFF & b[8], 0xFF & b[9]);
                // b[12] selects the sample kind; values other than 0 or 1 return the time with no
                // sample type or value.
                byte type = b[12];
                //检测结果
                float gluResult = SN_ReceiveLib.parseResultValue(b[13] & 0xFF, b[14] & 0xFF);
                snDataEaka.setTestTime(time);
                // The SN comes from snDevice, which is filled when a 0x07 frame is handled; before
                // that it holds whatever snDevice already had.
                snDataEaka.setSn(snDevice.getSn());
                deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());

                if (type == 0 ) {
                    snDataEaka.setSampleType(new SampleType("0001"));
                    snDataEaka.setGlucose(gluResult);
                }else if (type == 1){
                    snDataEaka.setSampleType(new SampleType("0005"));
                    // For type 1 the parsed value is scaled by 10 before it is stored.
                    snDataEaka.setUaResult(gluResult*10);
                }

                return deviceDetectionData;
            //返回SN序列号
            case 0x07:
                byte[] snB = new byte[12];
                // Bytes 4–15 hold 12 ASCII characters, so this frame must be at least 16 bytes
                // long.
                System.arraycopy(b, 4, snB, 0, 12);
                String sn = ByteUtil.bytesToAsciiString(snB).trim();
                snDevice.setSn(sn);
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPDATE));
                // The clock is set only after the SN reply, which ties time sync to this point in
                // the handshake.
                sendTimeCommand();
                break;
            //开始检测
            case 0x0a:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                break;
            //关机
            case 0x0b:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
        }


        return null;
    }

    private void sendTimeCommand() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // This must fit in one byte.
        int shortYear = year - 2000;
        // Calendar.MONTH is zero-based, so 1 is added to send months as 1–12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);


        String dataStr = ByteUtil.intToHexString(shortYear) + ByteUtil.intToHexString(month) + ByteUtil.intToHexString(day) + ByteUtil.intToHexString(hour) + ByteUtil.intToHexString(minute) + ByteUtil.intToHexString(second);

        String temp = "534E0A002406" + dataStr;
        byte[] b = ByteUtil.hexToBytes(temp);
        // checksum: low byte of the sum of all bytes after the two header bytes
        int sum = 0;
        // The fixed header part after the first two bytes (0x0A,0x00,0x24,0x06) adds 0x34, and the
        // six time bytes are added to that.
        for (int i = 2; i < b.length; i++) {
            sum += b[i] & 0xFF;
        }

        // Only the low byte is kept; for example, a sum of 0x1A3 gives a checksum of 0xA3.
        sum = (sum & 0xFF);
        temp += ByteUtil.intToHexString(sum);
        sendCommand(temp);
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

}
