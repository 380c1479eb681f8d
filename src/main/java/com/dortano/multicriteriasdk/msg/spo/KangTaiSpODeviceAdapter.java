/*
 * Talks to a pulse oximeter that uses service ff12. On connect it writes a start command to ff01
 * right away and once more after 4 seconds. It then writes a poll command every 5 seconds until
 * the device disconnects. Notifications on ff02 go through parseSpoData, which turns frames headed
 * 0xEB 0x01 into SnDataSpo readings for SpO2 and pulse rate. parseFrame is not part of this path.
 */
package com.dortano.multicriteriasdk.msg.spo;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class KangTaiSpODeviceAdapter extends DefaultDeviceAdapter {

    private static final String tag = KangTaiSpODeviceAdapter.class.getSimpleName();

    /**
     * Holds the repeating poll subscription so it can be stopped on reconnect or disconnect.
     */
    private Disposable pollDisposable;

    BleCenterManager manager;

    private SNDevice device;

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {
        return parseSpoData(uuid, data);
    }

    public KangTaiSpODeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        this.manager = manager;
        this.device = device;
    }


    public DeviceDetectionData parseSpoData(UUID uuid, byte[] data) {
        // Anything not starting with 0xEB 0x01 yields null; a matching frame must be at least five
        // bytes long.
        if (data[0] == (byte) 0xEB && data[1] == 0x01) {
            DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
            SnDataSpo snDataSpo = new SnDataSpo();
            // Bit 1 of data[2] becomes bit 7 of the rate. For example, data[2]=0x02 and
            // data[3]=0x10 give 0x80|0x10 = 144.
            int rate = ((data[2] & (0x02)) << 6) | (data[3] & 0x7F);
            // Masking to 7 bits limits spo2 to 0–127, so the check below accepts 1–126.
            int spo2 = data[4] & 0x7F;
            if (spo2 > 0 && spo2 < 127) {//spo2数据有效
                snDataSpo.setSpo2Result(String.valueOf(spo2));
                // An out-of-range rate still returns the reading, but with SpO2 only; an invalid
                // SpO2 drops the whole frame.
                if (rate > 0 && rate < 255) {//rate数据有效
                    snDataSpo.setPulseRate(String.valueOf(rate));
                }
                deviceDetectionData.setSnDataSpo(snDataSpo);
                return deviceDetectionData;
            } else {
                return null;
            }


        }
        return null;
    }


    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public void sendCommand(Object command) {

    }

    @Override
    protected void onConnected() {
        sendStartCommand();
        // The one-shot timer resends the start command 4 seconds after the first write, on the
        // single scheduler.
        Observable.timer(4, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(this::onStartDelay);
        // Disposing any earlier poll first keeps a reconnect from leaving two pollers writing at
        // once.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        // The first poll fires 5 seconds after connect, and further polls follow every 5 seconds;
        // observeOn(single) runs each write on one shared thread.
        pollDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(this::onPollTick);
    }

    private void onStartDelay(Long aLong) {
        sendStartCommand();
    }

    private void onPollTick(Long aLong) {
        sendPollCommand();
    }

    private void sendStartCommand() {
        write(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), new byte[]{(byte) 0x9B, 0x01, 0x1C});
    }

    private void sendPollCommand() {
        write(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), new byte[]{(byte) 0x9A, 0x1A});
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        super.onDisConnected(isActiveDisConnected, device, gatt, status);
        // Polling stops after the base disconnect handling; the one-shot start timer is not
        // tracked here.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] b) {
        // No frames are used here. Readings arrive through onDataReceived.
        return null;
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

}
