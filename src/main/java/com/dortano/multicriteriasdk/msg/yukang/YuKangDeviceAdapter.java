/*
 * Turns blood-pressure notifications into one reading by appending each notification, as hex text,
 * to a shared buffer until two marker sequences have both arrived. Three bytes after the first
 * marker are then read as systolic pressure, diastolic pressure and pulse. On connect it writes a
 * four-byte acknowledgement command, and sends it once more from a five-second timer. Outgoing
 * commands through sendCommand are ignored.
 */
package com.dortano.multicriteriasdk.msg.yukang;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.BleStep;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class YuKangDeviceAdapter extends DefaultDeviceAdapter {

    private static final String logTag = YuKangDeviceAdapter.class.getSimpleName();

    /**
     * Holds hex text across notifications, two characters per byte, so a reading split over
     * several packets can still be found. It is emptied only when a reading is returned.
     */
    private StringBuffer receiveBuffer = new StringBuffer();
    private SNDevice device;

    public YuKangDeviceAdapter(BleCenterManager bleCenterManager, SNDevice device) {
        super(bleCenterManager);
        this.device = device;
    }


    @Override
    public DeviceDetectionData onDataReceived(UUID characteristicUUID, byte[] data) {
        String snData = ByteUtil.bytesToHex(data);
        LogUtils.d(logTag, "parseData:----data-----= " + snData);

        receiveBuffer.append(snData);

        String rev = receiveBuffer.toString();

        // Both markers must be present somewhere in the accumulated text. Indexes here count hex
        // characters, not bytes.
        if (rev.contains("080bb8") && rev.contains("070bbd")) {
            int startIndex = rev.indexOf("080bb8");
            // Needs 14 characters from the marker start: 6 for the marker, 2 for the byte after
            // it, and 6 for the three values. With the marker at index 0, values sit at characters
            // 8 to 13.
            if (rev.length() < startIndex + 14) {
                return null;
            }

            DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
            SnDataBp bpData = new SnDataBp();

            String bpHex = rev.substring(startIndex + 8, startIndex + 14);
            LogUtils.d(logTag, "parseData: ---testResult=" + bpHex);
            // The masks below read each byte as unsigned 0 to 255, so 0x8C gives 140 instead of
            // -116.
            byte[] dataReal = ByteUtil.hexToBytes(bpHex);

            //           收缩压     舒张压     脉率
            bpData.setBloodMeasureHigh((dataReal[0] & 0xFF));
            bpData.setBloodMeasureLow((dataReal[1] & 0xFF));
            bpData.setCheckHeartRate((dataReal[2] & 0xFF));

            bpData.setUnit(new Unit("88"));

            bpData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
            bpData.setMac(device.getMac());
            deviceDetectionData.setSnDataBp(bpData);
            deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
            // Emptying the buffer keeps the markers just parsed from matching again on the next
            // notification.
            receiveBuffer.setLength(0);
            return deviceDetectionData;
        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000fca1-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getReadUuids() {
        return null;
    }

    @Override
    protected void onConnected() {
        sendOkCommand();
        // Fires once, five seconds after connecting, on the single-thread scheduler, and repeats
        // the acknowledgement.
        Observable.timer(5, TimeUnit.SECONDS)

                .observeOn(Schedulers.single())
                .subscribe(this::onTimeout);

    }

    private void onTimeout(Long atr) {
        sendOkCommand();
    }

    private void sendOkCommand() {
        UUID snWriteUuid = UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb");

        LogUtils.d(logTag, "cmd_ok: ");
        byte[] startA = new byte[4];

        startA[0] = 0x04;
        startA[1] = (byte) 0xB0;
        startA[2] = (byte) 0xA0;
        // The last byte is ByteUtil.checksum over bytes 0 to 2, so it must be set after the first
        // three.
        startA[3] = ByteUtil.checksum(startA, 0, 3);
        write(snWriteUuid, startA, 20, new BleStep("ok"));
    }

    @Override
    public void sendCommand(Object data) {

    }
}
