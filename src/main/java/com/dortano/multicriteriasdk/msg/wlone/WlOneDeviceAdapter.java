/*
 * Talks to a glucose meter through the ffe0 service: it listens on ffe1 and writes hex-string
 * commands to ffe2. Each notification byte is fed to an SN_ReceiveLib that was built with this
 * adapter. parseFrame reads byte 3 of a frame: 2 carries a high or low flag, 3 carries a
 * correction code and triggers a time sync, 4 carries a dated glucose reading, 7 acknowledges a
 * command, and 0x0A signals the start of a test. onConnected sends a request and sets
 * awaitingDeviceInfo, so the first 0x07 reply after connecting is reported as a device-info
 * update. Later 0x07 replies are reported as a successful time set.
 */
package com.dortano.multicriteriasdk.msg.wlone;

import android.util.Log;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Calendar;
import java.util.UUID;

public class WlOneDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = WlOneDeviceAdapter.class.getSimpleName();

    /**
     * sendCommand writes to this characteristic. Notifications arrive on ffe1.
     */
    private static final UUID writeCharacteristic = UUID
            .fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private SNDevice device;
    /**
     * Built with this adapter; parseData feeds it one byte at a time and keeps whatever result it
     * returns.
     */
    SN_ReceiveLib receiver;

    public WlOneDeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        this.device = device;
        receiver = new SN_ReceiveLib(this);
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    public void sendCommand(Object cmd) {
        // cmd's string form must be hex text, because it is converted to bytes before writing.
        write(writeCharacteristic, ByteUtil.hexToBytes(cmd.toString()));
        LogUtils.d(TAG, "发送指令 " + cmd);
    }

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {
        return parseData(uuid, data);
    }


    @Override
    public DeviceDetectionData parseFrame(byte[] values) {
        // The result object is built before the switch. Cases that break instead of returning
        // discard it and return null.
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        String str = ByteUtil.bytesToHex(values);
        Log.i(TAG, "send data:" + str);
        SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setSampleType(new SampleType("0001"));
        snDataEaka.setGlucoseUnit(new Unit("00"));
        snDataEaka.setMac(device.getMac());
        deviceDetectionData.setSnDataEaka(snDataEaka);
        switch (values[3]) {
            case (byte) 2:
                // Byte 4 must be 1 for a result; byte 5 then marks it high (1), low (2) or
                // neither. The test time is set to now, not read from the frame.
                if (values[4] == 1) {
                    if (values[5] == 1) {
                        snDataEaka.setHI(true);
                    } else if (values[5] == 2) {
                        snDataEaka.setLo(true);
                    }
                    snDataEaka.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                    deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                    return deviceDetectionData;
                } else {
                    return null;
                }
            case (byte) 3:
                // Big-endian correction code. For example, bytes 0x01 0x2C give 300, which is sent
                // under the key device_correction_code.
                int modulus = ((values[4] & 0xff) << 8) + (values[5] & 0xff);
                DeviceDetectionState deviceDetectionState = new DeviceDetectionState();
                deviceDetectionState.getExtraData().putInt("device_correction_code", modulus);
                deviceDetectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
                SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), snDevice, deviceDetectionState);
                // The meter's clock is synced right after the correction-code state is broadcast.
                sendTimeSync();
                break;
            case (byte) 4:
                byte[] retData = new byte[7];
                // Copies bytes 4 to 10, so a type-4 frame needs at least 11 bytes.
                System.arraycopy(values, 4, retData, 0, 7);
                // The year byte counts years since 2000.
                int year = (retData[0] & 0xff) + 2000;
                int month = retData[1] & 0xff;
                int day = retData[2] & 0xff;
                int hour = retData[3] & 0xff;
                int minute = retData[4] & 0xff;
                float result = SN_ReceiveLib.toGlucoseValue(retData[5] & 0xff, retData[6] & 0xff);

                snDataEaka.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, 0));
                snDataEaka.setGlucose(result);
                // Readings below 1.1 are flagged low and readings above 33.3 are flagged high; the
                // glucose value is kept in both cases.
                if (result < 1.1) {
                    snDataEaka.setLo(true);
                } else if (result > 33.3) {
                    snDataEaka.setHI(true);
                }

                deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                return deviceDetectionData;
            case 0x07:
                // The flag is set by onConnected and cleared here, so only the first 0x07 reply
                // after each connection counts as device info.
                if (awaitingDeviceInfo) {
                    awaitingDeviceInfo = false;
                    DeviceDetectionState state = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPDATE);
                    SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, state);
                } else {
                    SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                }
                break;
            case 0x0A:
                // Same big-endian decoding as case 3, but it reports that a test has started
                // rather than triggering a time sync.
                final int correctionCode = ((values[4] & 0xff) << 8) + (values[5] & 0xff);
                DeviceDetectionState state = new DeviceDetectionState();
                state.getExtraData().putInt("device_correction_code", correctionCode);
                state.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
                SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), snDevice, state);
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Builds a time frame from the current local time: year minus 2000, month, day, hour and
     * minute. Each value becomes one hex byte, and a one-byte checksum is appended.
     */
    private void sendTimeSync() {

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH counts from 0, so 1 is added.
        int month = today.get(Calendar.MONTH) + 1;
        int date = today.get(Calendar.DAY_OF_MONTH);
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);
        String str = ByteUtil.intToHexString(year)
                + ByteUtil.intToHexString(month)
                + ByteUtil.intToHexString(date) + ByteUtil.intToHexString(hour) + ByteUtil.intToHexString(minute);
        byte[] bytes = ByteUtil.hexToBytes("534E09000406" + str);
        int sum = 0;
        // The first two bytes are left out of the sum. Only the low 8 bits are sent, so a sum of
        // 0x1A3 gives the checksum byte A3.
        for (int i = 2; i < bytes.length; i++) {
            sum += bytes[i] & 0xff;
        }
        String hex = ByteUtil.intToHexString(sum & 0xff);

        sendCommand("534E09000406" + str + hex);
    }

    /**
     * True between connecting and the first 0x07 reply.
     */
    private boolean awaitingDeviceInfo;

    @Override
    protected void onConnected() {
        sendCommand("534E06000407000011");
        awaitingDeviceInfo = true;
    }

    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        Log.d(TAG, "send data:" + ByteUtil.bytesToHex(data));
        DeviceDetectionData detectionData = null;
        // Several frames can complete within one packet, and only the last non-null result is
        // returned.
        for (int j = 0; j < data.length; j++) {
            DeviceDetectionData deviceDetectionData = receiver.receiveByte(data[j]);
            if (deviceDetectionData != null) {
                detectionData = deviceDetectionData;
            }
        }
        return detectionData;
    }
}
