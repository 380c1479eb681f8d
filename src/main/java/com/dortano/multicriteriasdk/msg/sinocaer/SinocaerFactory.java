/*
 * Creates DortanoDeviceAdapter instances from the manager and device that are handed to the base
 * DeviceAdapter.Factory constructor.
 */
package com.dortano.multicriteriasdk.msg.sinocaer;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * Factory that creates DortanoDeviceAdapter instances for one manager and device.
 */
public class SinocaerFactory extends DeviceAdapter.Factory {

    public static SinocaerFactory create(BleCenterManager manager, SNDevice device) {
        // Same as calling the constructor; it exists for call-site symmetry with the other
        // factories.
        return new SinocaerFactory(manager, device);
    }

    public SinocaerFactory(BleCenterManager manager, SNDevice device) {
        super(manager, device);
    }

    @Override
    public DeviceAdapter<DeviceDetectionData> createAdapter() {
        // Each call builds a new adapter from the factory's inherited manager and device fields.
        return new DortanoDeviceAdapter(manager, device);
    }
}
