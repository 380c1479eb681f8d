/*
 * Maps an SNDevice's type to the message tool that handles that device's protocol. Each call
 * builds a new tool from the given context and device and returns it as a BaseBoothMsgTool.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.acr.AcrMsgTool;
import com.dortano.multicriteriasdk.msg.fer.FerMsgTool;
import com.dortano.multicriteriasdk.msg.maibobo.MaiboboMsgTool;
import com.dortano.multicriteriasdk.msg.pch.PchMsgTool;
import com.dortano.multicriteriasdk.msg.printer.PrinterMsgTool;
import com.dortano.multicriteriasdk.msg.spo.SpoMsgTool;
import com.dortano.multicriteriasdk.msg.temp.TempMsgTool;
import com.dortano.multicriteriasdk.msg.urit.UritMsgTool;
import com.dortano.multicriteriasdk.msg.wxWlone.WxWlOneMsgTool;

public class BoothMsgToolFactory {

    /**
     * Picks the message tool from the device's numeric type. Both Maibobo blood pressure types share the same tool.
     */
    public static BaseBoothMsgTool createTool(Context mcontext, SNDevice device) {
        // The device must not be null. Its type is read once and compared with the SNDevice
        // constants. The two Maibobo labels are stacked so that both reach the same case.
        switch (device.getType()) {
            case SNDevice.DEVICE_BLOOD_PRESSURE_MBB_NO_BLE:
            case SNDevice.DEVICE_BLOOD_PRESSURE_MBB_NO_BLE_RBP_9804:
                return new MaiboboMsgTool(mcontext, device);
            case SNDevice.DEVICE_PCH_100:
                return new PchMsgTool(mcontext,device);
            case SNDevice.DEVICE_GPRINT:
                return new PrinterMsgTool(mcontext,device);
            case SNDevice.DEVICE_TEMP:
                return new TempMsgTool(mcontext,device);
            case SNDevice.DEVICE_PABA:
                return new AcrMsgTool(mcontext,device);
            case SNDevice.DEVICE_URIT:
                return new UritMsgTool(mcontext,device);
            case SNDevice.DEVICE_SPO:
                return new SpoMsgTool(mcontext, device);
            case SNDevice.DEVICE_FER:
                return new FerMsgTool(mcontext,device);
            case SNDevice.DEVICE_WEIXIN_WL_ONE:
                return new WxWlOneMsgTool(mcontext,device);
        }
        // Any type without a matching case falls through to null, so callers must check the result
        // before using it as a tool.
        return null;
    }
}
