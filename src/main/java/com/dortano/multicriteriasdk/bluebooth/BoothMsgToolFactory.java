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
     * Picks the message tool from the device's numeric type. Types 5 and 32 share the same tool.
     */
    public static BaseBoothMsgTool createTool(Context mcontext, SNDevice device) {
        switch (device.getType()) {
            case 5:
            case 32:
                return new MaiboboMsgTool(mcontext, device);
            case 4:
                return new PchMsgTool(mcontext,device);
            case 11:
                return new PrinterMsgTool(mcontext,device);
            case 12:
                return new TempMsgTool(mcontext,device);
            case 14:
                return new AcrMsgTool(mcontext,device);
            case 15:
                return new UritMsgTool(mcontext,device);
            case 17:
                return new SpoMsgTool(mcontext, device);
            case 19:
                return new FerMsgTool(mcontext,device);
            case 42:
                return new WxWlOneMsgTool(mcontext,device);
        }
        // Any type not listed above returns null, so callers must check for null before using the
        // tool.
        return null;
    }
}
