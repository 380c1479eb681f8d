/*
 * Talks to a scale that notifies on abf1 and accepts writes on abf2. parseData chooses a case by
 * the first byte: 0x10 carries a weight or height result, 0x12 carries parameters that set the
 * weight divisor and get a reply, and 0x14 reports whether the scale accepted its parameters.
 * Readings are broadcast through SnDeviceReceiver, and parseData always returns null. The ratio
 * field is state shared between 0x12 and 0x10 frames, so any weight received before a 0x12 frame
 * is divided by 10.
 */
package com.dortano.multicriteriasdk.msg.weight;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataWeight;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class YunKangBaoDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = YunKangBaoDeviceAdapter.class.getSimpleName();
    BleCenterManager manager;
    private SNDevice device;
    /**
     * Divisor for the raw weight: 100 or 10, taken from the 0x12 parameter frame. It is 10 until
     * that frame arrives.
     */
    private int ratio = 10;

    public YunKangBaoDeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        this.manager = manager;

        this.device = device;
    }

    @Override
    protected void onConnected() {

    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    public void sendCommand(Object cmd) {
        // cmd must be a byte array; any other type throws ClassCastException.
        byte[] send = (byte[]) cmd;
        write(UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb"), send);
        LogUtils.d(TAG, "发送指令 " + ByteUtil.bytesToHex(send));
    }

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {
        return parseData(uuid, data);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] data) {
        return null;
    }

    public DeviceDetectionData parseData(UUID uuid, byte[] data) {

        String str = ByteUtil.bytesToHex(data);
        LogUtils.d(TAG, "parseData:----data-----= " + str);

        // data must hold at least one byte, because data[0] is read before any length check.
        switch (data[0]) {

            case (byte) 0x10:
                int datalength2= ByteUtil.toUnsignedInt(data[1]);
                // Byte 1 carries the total frame length, and a frame whose actual length differs
                // is ignored.
                if (datalength2==data.length) {

                    byte command = data[2];
                    // Status 0 means a weight, 4 means a height, and any other value is logged as
                    // a failed measurement.
                    byte weightStatus = data[5];


                    if (weightStatus==0){
                        // Big-endian 16-bit raw weight. For example, bytes 0x02 0x58 give 600,
                        // which is 60.0 with ratio 10 and 6.0 with ratio 100.
                        double weight=((data[3]&0xff)<<8) +(data[4]&0xff);
                        LogUtils.d(TAG, "  体重：" +weight/ratio);


                        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                        SnDataWeight snDataWeight=new SnDataWeight();
                        deviceDetectionData.setSnDataWeight(snDataWeight);
                        deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                        snDataWeight.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                        snDataWeight.setMac(device.getMac());
                        snDataWeight.setWeight(weight/ratio+"");
                        SnDeviceReceiver.sendDeviceData(bleCenterManager.getContext(), device, deviceDetectionData);
                    }else if (weightStatus==4){
                        // Height is sent in tenths. For example, bytes 0x06 0xD6 give 1750, which
                        // is reported as 175.0.
                        int height=((data[11]&0xff)<<8) +(data[12]&0xff);
                        LogUtils.d(TAG, "身高：" +height/10.0);

                        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                        SnDataWeight snDataWeight=new SnDataWeight();
                        deviceDetectionData.setSnDataWeight(snDataWeight);
                        deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                        snDataWeight.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                        snDataWeight.setMac(device.getMac());
                        snDataWeight.setHeight(height/10.0+"");
                        SnDeviceReceiver.sendDeviceData(bleCenterManager.getContext(), device, deviceDetectionData);
                        // Only height frames get an acknowledgement; weight frames are not
                        // answered.
                        sendAck( command);
                    }else {
                        LogUtils.d(TAG, "测量失败");
                    }



                }
                break;

            case (byte) 0x12:
                if (data[1] == 0x0F && data.length == 15 ) {


                    byte command = data[2];
                    byte unit = data[10];
                  // Bit 0 of byte 10 selects the divisor: if set, weights are divided by 100,
                  // otherwise by 10.
                  ratio = (unit & 0x01) != 0 ? 100 : 10;
                    // Replies to every valid parameter frame and echoes its command byte.
                    sendParams( command);
                }

                break;

            case (byte) 0x14:
                int dataLength = ByteUtil.toUnsignedInt(data[1]);
                // As with 0x10 frames, byte 1 must equal the frame length or the result is neither
                // logged as success nor as failure.
                if (data.length == dataLength) {

                    byte status = data[5];
                    if (status == 1) {
                        LogUtils.d(TAG, "体重秤参数设置成功 " + str);
                    } else {
                        LogUtils.d(TAG, "体重秤参数设置失败 " + str);
                    }
                }

                break;

        }
        return null;
    }






    /**
     * 同步数据回复命令（ACK)
     *
     * @param command 发送主控发的命令
     */
    private void sendAck(  byte command) {
        // The last byte is a checksum, so it must be computed only after bytes 0 to 3 are filled.
        byte[] data = new byte[5];
        data[0] = 0x1F;
        data[1] = 0x05;
        data[2] = command;
        data[3] = 0x10;
        data[4] = ByteUtil.checksum(data, 0, 4);
        sendCommand(data);
    }
    /**
     * 参数设置回复命令
     *
     * @param command 发送主控发的命令
     */
    private void sendParams( byte command) {
        // Nine-byte reply whose four parameter bytes are all zero; byte 8 (9-1) holds the checksum
        // of the bytes before it.
        byte[] data = new byte[9];
        data[0] = 0x13;
        data[1] = 0x09;
        data[2] = command;
        data[3] = 0x08;
        data[4] = 0;
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = ByteUtil.checksum(data, 0, 9-1);
        sendCommand(data);
    }
}
