/*
 * Turns ferritin analyzer result frames into detection data, with results labelled in ng/mL.
 */
package com.dortano.multicriteriasdk.msg.fer;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * GT2016铁蛋白分析仪，结果单位ng/mL
 */
public class FerMsgTool extends BaseBoothMsgTool {

    public FerMsgTool(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    public DeviceDetectionData parseFrame(byte[] frame) {
        // Delegates to the base class's analyzer parsing; among the analyzer tools here, only the
        // unit text passed differs.
        return parseAnalyzerResult(frame, "ng/mL");
    }
}
