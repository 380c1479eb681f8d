/*
 * Turns result frames from the portable biochemical analyzer into detection data, reporting the
 * ratio in mg/g.
 */
package com.dortano.multicriteriasdk.msg.acr;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 便携式全自动生化分析仪，结果为白蛋白/肌酐比值（mg/g）
 */
public class AcrMsgTool extends BaseBoothMsgTool {

    public AcrMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // Delegates to the base class's analyzer parsing; among the analyzer tools here, only the
        // unit text passed differs.
        return parseAnalyzerResult(frame, "mg/g");
    }
}
