/*
 * Receives, per SNDevice, measurement data, connection-state changes and detection-state changes;
 * complete() takes no arguments and signals the end of a sequence of these callbacks.
 */
package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * SN设备数据回调
 */
public interface SnCallBack {

    /**
     * 设备测量数据
     */
    void onDataComing(SNDevice snDevice, DeviceDetectionData deviceDetectionData);

    /**
     * 设备连接状态
     */
    void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState);

    /**
     * 设备测量状态
     */
    void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState deviceDetectionState);

    void complete();
}
