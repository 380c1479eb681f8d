/*
 * Keeps one receiver registered with the app-local broadcast manager and hands its broadcasts to a
 * caller's callback. setContext must run before the first registerCallback. That call creates the
 * receiver and registers it for SnAction's filter only while none exists; later calls just pass in
 * the new callback. release unregisters and drops both objects, so the next registerCallback
 * registers a fresh receiver.
 */
package com.dortano.multicriteriasdk;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.entity.SnAction;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

class BroadCastmanager {

    private static final String TAG = "BroadCastmanager";
    private LocalBroadcastManager localBroadcastManager;
    private SnDeviceReceiver receiver;

    public static BroadCastmanager getInstance() {
        if (SingletonHolder.instance == null) { //考虑第一次启动的情况
            SingletonHolder.instance = new BroadCastmanager();
        }
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static BroadCastmanager instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context;

    public void registerCallback(SnCallBack snCallBack) {
        if (receiver == null) {
            // Relies on the context set earlier through setContext.
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            receiver = new SnDeviceReceiver();
            LogUtils.d("registerReceiver 注册reg ");
            localBroadcastManager.registerReceiver(receiver, SnAction.getIntentFilter());
        }
        receiver.setCallBack(snCallBack);
    }

    public void release() {
        LogUtils.d(TAG, "finish: ");
        // Checking both lets release be called before any registration, or twice in a row, without
        // touching a missing receiver.
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver.clearCallBack();
        }
        localBroadcastManager = null;
        receiver = null;
    }

}
