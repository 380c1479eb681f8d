/*
 * Keeps one background task per connected ID card reader, keyed by MAC in a concurrent map.
 * connect creates a thread for each new reader, while disconnect and release tear tasks down.
 * exeCmd routes a command to one reader's task, and setPause sets every task's stopped flag. init
 * must run first, because connect hands the stored context to each new task.
 */
package com.dortano.multicriteriasdk.otherbooth;

import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 其他集成设备管理（身份证读卡器），每个设备一个任务线程
 */
public class OtherBoothManager {

    private static final String TAG = OtherBoothManager.class.getSimpleName();

    private Context mContext;
    private final Map<String, BaseOtherDeviceTask> tasks = new ConcurrentHashMap<>();
    private boolean pause;

    /**
     * Holder-class idiom: the instance is created on the first call, and class initialization
     * makes that happen only once.
     */
    public static OtherBoothManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final OtherBoothManager instance = new OtherBoothManager();
    }

    public void init(Context context) {
        mContext = context;
    }

    public void connect(List<SNDevice> snDevices) {
        for (SNDevice device : snDevices) {
            // A MAC that already has a task is skipped, so repeated connect calls never start a
            // second thread for it.
            if (tasks.containsKey(device.getMac())) {
                continue;
            }
            if (device.getType() != SNDevice.DEVICE_ID_CARD) {
                LogUtils.e(TAG, "connect: unsupported device " + device.toSimpleString());
                continue;
            }
            BaseOtherDeviceTask task = new IdCardTask(mContext, device);
            // New tasks start in the current pause state, so a reader connected while paused stays
            // stopped.
            task.setStopped(pause);
            tasks.put(device.getMac(), task);
            new Thread(task, TAG + "-" + device.getMac()).start();
        }
    }

    public void disconnect(List<SNDevice> snDevices) {
        for (SNDevice device : snDevices) {
            // Removing the task first means later exeCmd calls for this MAC find nothing and are
            // ignored.
            BaseOtherDeviceTask task = tasks.remove(device.getMac());
            if (task != null) {
                task.disconnect();
            }
        }
    }

    public void exeCmd(SNDevice device, Object cmd) {
        BaseOtherDeviceTask task = tasks.get(device.getMac());
        if (task != null) {
            task.onMessage(cmd);
        }
    }

    public void setPause(boolean pause) {
        // Remembered so that readers connected later start in the same state.
        this.pause = pause;
        for (BaseOtherDeviceTask task : tasks.values()) {
            task.setStopped(pause);
        }
    }

    public void release() {
        for (BaseOtherDeviceTask task : tasks.values()) {
            task.disconnect();
        }
        // The context from init is kept, so connect works again after release.
        tasks.clear();
    }
}
