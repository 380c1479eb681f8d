/*
 * Connects a Bluetooth meter to the SDK. It exposes the ffb0 service and the ffb2 notify
 * characteristic, writes numbered command frames to ffb2, and turns notified bytes into
 * DeviceDetectionData. Incoming chunks pass byte by byte through one SN_ReceiveLib per adapter.
 * parseFrame dispatches on the frame's type byte: it either broadcasts a DeviceDetectionState
 * through SnDeviceReceiver and returns null, or returns a glucose and temperature reading.
 */
package com.dortano.multicriteriasdk.msg.anwen;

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
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Calendar;
import java.util.UUID;

/**
 * Commands from sendCommand are written to the ffb2 UUID, and incoming frames are decoded by
 * parseFrame.
 */
public class AnwenAirDeviceAdapter extends DefaultDeviceAdapter {

    private static final String logTag = "AnwenAirDeviceAdapter";

    /**
     * One instance, created with this adapter, serves every parseBytes call.
     */
    SN_ReceiveLib receiveLib;
    BleCenterManager bleCenterManager;
    private SNDevice device;

    public AnwenAirDeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.bleCenterManager = bleCenterManager;
        device = snDevice;
        receiveLib = new SN_ReceiveLib(this);
    }

    public DeviceDetectionData parseBytes(UUID uuid, byte[] bytes) {
        DeviceDetectionData detectionData = null;

        // If one chunk yields more than one result, only the last non-null one is returned; null
        // means the chunk produced no result.
        for (int i = 0; i < bytes.length; i++) {
            DeviceDetectionData data = receiveLib.receiveByte(bytes[i]);
            if (data != null) {
                detectionData = data;
            }
        }

        return detectionData;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public void sendCommand(Object designation) {
        if (designation instanceof Number) {
            // Commands 1 to 4 each write a fixed or time-based frame to ffb2; other values and
            // non-number arguments write nothing.
            switch (((Integer) designation).intValue()) {
                case 1:
                    write(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                            ByteUtil.hexToBytes("534e0800120153494e4f54"));
                    break;
                case 2:
                    write(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                            ByteUtil.hexToBytes("534E06001205" + "00001D"));
                    break;
                case 3://设置时间
                    Calendar calendar = Calendar.getInstance();
                    // The year is sent as an offset from 2000, and the month is shifted from
                    // Calendar's 0-based value to 1..12; intToHexString turns each field into hex
                    // text.
                    int year = calendar.get(Calendar.YEAR) - 2000;
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);

                    String time = ByteUtil.intToHexString(year) + ByteUtil.intToHexString(month) + ByteUtil.intToHexString(day)
                            + ByteUtil.intToHexString(hour) + ByteUtil.intToHexString(minute) + ByteUtil.intToHexString(second);

                    byte[] arr = ByteUtil.hexToBytes("534E0A001206" + time);

                    // The checksum is the sum of every byte after the first two, cut to its low 8
                    // bits; a sum of 0x1A3 appends A3. The frame is then re-encoded with this byte
                    // appended.
                    int add = 0;
                    for (int i = 2; i < arr.length; i++) {
                        add += arr[i] & 0xff;
                    }

                    writeHex("534E0A001206" + time + ByteUtil.intToHexString(add & 0xFF));
                    break;
                case 4:
                    byte[] waitBytes = ByteUtil.hexToBytes("534E06001208000020");
                    write(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), waitBytes);
                    break;
                default:
            }
        }
    }

    private void writeHex(String s) {
        write(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexToBytes(s));
    }


    @Override
    public DeviceDetectionData parseFrame(byte[] bytes) {
        // snDataEaka gets its sample type, unit and MAC up front, but only the 0x02, 0x04 and 0x05
        // branches return it. Every other type broadcasts a state or does nothing and returns
        // null.
        DeviceDetectionData detectionData = new DeviceDetectionData();

        SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setSampleType(new SampleType("0001"));
        snDataEaka.setGlucoseUnit(new Unit("00"));
        snDataEaka.setMac(device.getMac());
        detectionData.setSnDataEaka(snDataEaka);
        // bytes[3] holds the frame type, so a frame shorter than 4 bytes throws here.
        switch (bytes[3]) {
            case 0x01:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CONNECTION_SUCCESS));
                break;
            case 0x02:
                // Only bytes[4] == 1 yields a result. In bytes[5], 1 marks Hi and 2 marks Lo; any
                // other value returns a reading with neither flag and no glucose set.
                if (bytes[4] == 1) {
                    if (bytes[5] == 1)
                        //是 Hi
                        snDataEaka.setHI(true);
                    else if (bytes[5] == 2)
                        //是 Lo
                        snDataEaka.setLo(true);
                    snDataEaka.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                    detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                    return detectionData;
                }
                break;
            case 0x03:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;

            case 0x04:
                //返回测量结果
                snDataEaka = parseSnDataEaka(bytes, 4, snDataEaka);
                detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                detectionData.setSnDataEaka(snDataEaka);
                return detectionData;
            case 0x05:
                //返回历史数据
                if ((bytes[4] & 0xFF) == 0) {
                    SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_NO_HISTORY_DATA));
                    break;
                }

                snDataEaka = parseSnDataEaka(bytes, 6, snDataEaka);
                detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
                detectionData.setSnDataEaka(snDataEaka);
                return detectionData;
            case 0x06:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                break;
            case 0x08:

                //清除历史记录响应
                if ((bytes[5] & 0xFF) == 1) {
                    SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if ((bytes[5] & 0xFF) == 0) {
                    SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }

                break;
            case 0x0A:

                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));

                break;
            case 0x0B:
                SnDeviceReceiver.sendDetectionState(bleCenterManager.getContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
        }
        return null;
    }

    private SnDataEaka parseSnDataEaka(byte[] data, int start, SnDataEaka snData) {
        byte[] temp = new byte[14];
        // Needs at least start + 14 bytes, which is 18 for a live result and 20 for a history
        // record; shorter input makes arraycopy throw.
        System.arraycopy(data, start, temp, 0, 14);

        float glucose = SN_ReceiveLib.toGlucoseValue(temp[6] & 0xff, temp[7] & 0xff);
        //mmol/L
        if ((temp[13] & 0xff) == 1) {
            glucose = (float) Math.round(glucose / 18 * 10) / 10;
        }

        // Temperature is a big-endian 16-bit value in tenths, so 0x01 0x72 = 370 becomes "37.0".
        int temperature = ((temp[9] & 0xFF) << 8) + (temp[10] & 0xFF);//体温
        snData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
        snData.setTemperature(((float) (temperature / 10.0)) + "");
        snData.setGlucose(glucose);

        // The Lo and Hi limits are checked against the final value, whether or not it was
        // converted.
        if (glucose < 1.1f) {
            //是 Lo
            snData.setLo(true);
        } else if (glucose > 33.3f) {
            //是 Hi
            snData.setHI(true);
        }
        return snData;
    }


    @Override
    public UUID[] getIndicateUuids() {
        // Returns null, not an empty array, for the indicate characteristics.
        return null;
    }

    @Override
    public Object onDataReceived(UUID uuid, byte[] bytes) {
        // The UUID is passed on, but parseBytes does not use it.
        return this.parseBytes(uuid, bytes);
    }

}
