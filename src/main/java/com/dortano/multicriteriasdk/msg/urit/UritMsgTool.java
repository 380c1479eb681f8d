/*
 * Parses urine analyzer result frames into detection data holding a pH value.
 */
package com.dortano.multicriteriasdk.msg.urit;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * URIT便携式尿液分析仪，结果为尿液pH值，无单位
 */
public class UritMsgTool extends BaseBoothMsgTool {

    public UritMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // Null is passed as the unit because pH has none; the base class does the rest of the
        // parsing.
        return parseAnalyzerResult(frame, null);
    }
}
