/*
 * Turns glycated hemoglobin analyzer result frames into detection data, with results labelled in
 * percent.
 */
package com.dortano.multicriteriasdk.msg.pch;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 便携式糖化血红蛋白分析仪，结果为HbA1c（%）
 */
public class PchMsgTool extends BaseBoothMsgTool {

    public PchMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // Delegates to the base class's analyzer parsing; among the analyzer tools here, only the
        // unit text passed differs.
        return parseAnalyzerResult(frame, "%");
    }
}
