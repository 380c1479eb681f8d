/*
 * Builds a YunKangBaoDeviceAdapter for a given manager and device. create is a static shortcut for
 * the constructor. createAdapter uses the manager and device kept by the DeviceAdapter.Factory
 * superclass.
 */
package com.dortano.multicriteriasdk.msg.weight;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class YunKangBaoFactory extends DeviceAdapter.Factory {
    public static YunKangBaoFactory create(BleCenterManager manager, SNDevice device) {
        return new YunKangBaoFactory(manager, device);
    }

    public YunKangBaoFactory(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager, snDevice);
    }

    @Override
    public DeviceAdapter<DeviceDetectionData> createAdapter() {
        // A new adapter is made on every call, so its divisor starts again at 10.
        return new YunKangBaoDeviceAdapter(this.manager, this.device);
    }

}
