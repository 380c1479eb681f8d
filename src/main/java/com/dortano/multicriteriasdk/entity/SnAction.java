/*
 * Names the three broadcast actions. getIntentFilter builds a filter matching all three, so one
 * registered receiver gets connect state, data and detection state.
 */
package com.dortano.multicriteriasdk.entity;

import android.content.IntentFilter;

/**
 * SnDeviceReceiver发送的广播
 */
public class SnAction {
    public static final String SN_ACTION_DEVICE_CONNECT_STATE = "sn_action_device_connect_status";
    public static final String SN_ACTION_DEVICE_DATA = "sn_action_device_data";
    public static final String SN_ACTION_DEVICE_DEVICE_DETECTION_STATE = "sn_action_device_detection_status";

    /**
     * A new filter is returned on each call, so callers may add actions without affecting others.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SN_ACTION_DEVICE_CONNECT_STATE);
        filter.addAction(SN_ACTION_DEVICE_DATA);
        filter.addAction(SN_ACTION_DEVICE_DEVICE_DETECTION_STATE);
        return filter;
    }
}
