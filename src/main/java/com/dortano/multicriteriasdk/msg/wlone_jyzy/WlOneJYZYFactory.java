/*
 * A factory that holds a BleCenterManager and an SNDevice and builds a WlOneJYZYDeviceAdapter for
 * them on each createAdapter call.
 */
package com.dortano.multicriteriasdk.msg.wlone_jyzy;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class WlOneJYZYFactory extends DeviceAdapter.Factory {
  /**
   * Static shorthand for the constructor.
   */
  public static WlOneJYZYFactory create(BleCenterManager manager, SNDevice device) {
    return new WlOneJYZYFactory(manager, device);
  }

  public WlOneJYZYFactory(BleCenterManager manager, SNDevice device) {
    super(manager, device);
  }

  @Override
  public DeviceAdapter<DeviceDetectionData> createAdapter() {
    // Returns a new adapter on each call; adapters share no state.
    return new WlOneJYZYDeviceAdapter(manager, device);
  }
}
