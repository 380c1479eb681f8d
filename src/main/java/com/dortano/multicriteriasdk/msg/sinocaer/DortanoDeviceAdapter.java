/*
 * Reads BLE notifications from service ffb0 / characteristic ffb2 and reassembles them into frames
 * one byte at a time through an SN_ReceiveLib built with this adapter. parseFrame routes each
 * complete frame by its byte b[2] to a device-specific adapter, either AnwenAirDeviceAdapter or
 * UG_11DeviceAdapter, and returns that adapter's result. The chosen adapter and the inherited
 * snDevice are shared state. They are replaced together whenever a frame asks for a different
 * device type than the one currently bound.
 */
package com.dortano.multicriteriasdk.msg.sinocaer;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.anwen.AnwenAirDeviceAdapter;
import com.dortano.multicriteriasdk.msg.ug_11.UG_11DeviceAdapter;

import java.util.UUID;

public class DortanoDeviceAdapter extends DefaultDeviceAdapter {

    private static final String tag = DortanoDeviceAdapter.class.getSimpleName();

    /**
     * Kept so that delegates are built with the same manager as this adapter.
     */
    BleCenterManager manager;

    /**
     * Supplies the MAC for the SNDevice that bindAdapter creates.
     */
    private SNDevice device;

    SN_ReceiveLib receiver;

    /**
     * Current type-specific parser; it is null until the first routed frame arrives.
     */
    private DefaultDeviceAdapter delegate;

    @Override
    public Object onDataReceived(UUID uuid, byte[] data) {
        return parseData(uuid, data);
    }

    public DortanoDeviceAdapter(BleCenterManager manager, SNDevice device) {
        super(manager);
        this.device = device;
        this.manager = manager;
        this.receiver = new SN_ReceiveLib(this);
    }


    // Feeds the bytes one by one into the frame receiver and keeps the last complete result
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        DeviceDetectionData temp = null;
        // If one chunk completes two frames, only the later result is returned; if none completes,
        // the result is null.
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

    }

    @Override
    protected boolean isNotifyEnabled() {
        return true;
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] b) {

        // Any command other than 18, 32 or 36 gives null, and the delegate is left as it was.
        int cmdType = b[2];
        // command 18: handled by the Anwen air adapter (device type 25)
        if (cmdType == 18) {
            if (needsAdapterFor(SNDevice.DEVICE_ANWEN_AIR)) {
                delegate = new AnwenAirDeviceAdapter(manager, device);
                bindAdapter(delegate, SNDevice.DEVICE_ANWEN_AIR);
            }
            // For example, frames 32, 36 and then 18 create a UG_11 adapter, reuse it for 36, and
            // then replace it with an Anwen one.
            return delegate.parseFrame(b);
        }
        // commands 32 and 36: handled by the UG_11 adapter (device type 26)
        if (cmdType == 32 || cmdType == 36) {
            if (needsAdapterFor(SNDevice.DEVICE_UG_11)) {
                delegate = new UG_11DeviceAdapter(manager, device);
                bindAdapter(delegate, SNDevice.DEVICE_UG_11);
            }
            return delegate.parseFrame(b);
        }
        return null;
    }

    private boolean needsAdapterFor(int type) {
        // The null test comes first, so snDevice's type is only read once a delegate has been
        // bound.
        return delegate == null || snDevice.getType() != type;
    }

    private void bindAdapter(DefaultDeviceAdapter delegate, int type) {
        // Replaces this adapter's snDevice with one of the new type, which makes later
        // needsAdapterFor calls compare against it.
        snDevice = new SNDevice(type, device.getMac());
        delegate.setSnDevice(snDevice);
    }

    @Override
    public UUID[] getIndicateUuids() {
        // No indicate characteristics are used; data comes only from notifications.
        return null;
    }

}
