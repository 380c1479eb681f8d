/*
 * Creates KangTaiSpODeviceAdapter instances from the manager and device held by the base
 * DeviceAdapter.Factory.
 */
package com.dortano.multicriteriasdk.msg.spo;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class KangTaiSpOFactory extends DeviceAdapter.Factory {

    public static KangTaiSpOFactory create(BleCenterManager manager, SNDevice device) {
        // Static shortcut that is equivalent to the constructor.
        return new KangTaiSpOFactory(manager, device);
    }

    public KangTaiSpOFactory(BleCenterManager manager, SNDevice device) {
        super(manager, device);
    }

    @Override
    public DeviceAdapter<DeviceDetectionData> createAdapter() {
        // Each call returns a new adapter, so each one starts without a poll subscription.
        return new KangTaiSpODeviceAdapter(manager, device);
    }
}
