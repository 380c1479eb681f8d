/*
 * Static entry point that routes the host app's calls to the BLE, classic Bluetooth, "other" and
 * scan managers, plus HttpUtils for authentication and report upload. init must run first: it
 * stores the Application and hands it to each manager. startConnect, disConectDevice and exeCmd
 * sort every SNDevice by the description of its booth type. Both low-energy descriptions go to
 * BleCenterManager, classic goes to BlueboothManager and "other" goes to OtherBoothManager, and a
 * device matching none of these is dropped. onPause, onResume and finishAll send one call to the
 * connection managers, and finishAll also clears the shared stateHashMap.
 */
package com.dortano.multicriteriasdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceForDataBase;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager;
import com.dortano.multicriteriasdk.bluebooth.BlueboothManager;
import com.dortano.multicriteriasdk.db.SharedPreferencesUtils;
import com.dortano.multicriteriasdk.entity.BluetoothNickName;
import com.dortano.multicriteriasdk.entity.BluetoothParameters;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.ReportRequest;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.otherbooth.OtherBoothManager;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK管理类
 */

public class MulticriteriaSDKManager {
    private static final String TAG = MulticriteriaSDKManager.class.getSimpleName();
    /**
     * Set only by init; before that getApplication returns null and getString returns an empty
     * string.
     */
    private static Application mApplication;
    /**
     * Filled only by the device-list callback in getAllDevice; nothing else in this class reads
     * it.
     */
    private static List<DeviceForDataBase> forDataBase;
    /**
     * Public mutable map shared across the SDK; finishAll clears it, so entries do not survive a
     * shutdown.
     */
    public static Map<String, BoothDeviceConnectState> stateHashMap = new HashMap<>();


    /**
     * 必须调用的初始化
     */
    public static void init(Application application) {
        mApplication = application;
        // Callbacks added later by addSnCallBack or startConnect are registered with
        // BroadCastmanager, which gets the context here.
        BroadCastmanager.getInstance().setContext(application);
        BleCenterManager.getInstance().init(application);
        BlueboothManager.getInstance().init(application);
        OtherBoothManager.getInstance().init(application);
        ScanManager.getInstance().init(application);
    }


    /**
     * 初始化和认证合并
     */
    public static void initAndAuthentication(Application application, final AuthStatusListener authStatusListener) {
        // The managers are initialized before authentication starts, and the listener learns the
        // result only through HttpUtils.
        init(application);
        authentication(authStatusListener);
    }


    /**
     * 认证
     */
    public static void authentication(final AuthStatusListener authStatusListener) {
        HttpUtils.authenticate(authStatusListener);
    }

    /**
     * Parses the response data as a JSON array of DeviceForDataBase. It caches the list in shared
     * preferences only when it holds more than one entry, so a one-item or empty response leaves
     * the earlier cache in place.
     */
    private static void getAllDevice() {
        HttpUtils.requestAllDevice(new BaseCallBack() {
            @Override
            public void onSuccess(BaseHttpResult baseHttpResult) {
                JsonElement data = baseHttpResult.getData();
                forDataBase = JsonUtils.fromJsonArray(data.getAsJsonArray(), new TypeToken<List<DeviceForDataBase>>() {
                }.getType());
                if (forDataBase != null && forDataBase.size() > 1) {
                    SharedPreferencesUtils.putListData(SharedPreferencesUtils.DEVICE_INFO, forDataBase);
                }
                Log.d(TAG, "设备接口：" + data.getAsJsonArray());

            }

            @Override
            public void onError(int statusCode, String msg) {
                Log.d(TAG, "设备接口： errorCode: " + statusCode + " errorMsg: " + msg);
            }
        });
    }

    /**
     * 获取Application，有什么需要可以获取后自己使用
     */
    public static Application getApplication() {
        return mApplication;
    }


    /**
     * 获取字符串，有什么需要可以获取后自己使用
     */
    public static String getString(int resId, Object... values) {
        // Returns an empty string instead of failing when init has not been called yet.
        return mApplication != null ? mApplication.getString(resId, values) : "";
    }

    /**
     * 设置SN数据回调
     */
    public static void addSnCallBack(SnCallBack sn) {
        // Registers in the same place as the callback passed to startConnect.
        BroadCastmanager.getInstance().registerCallback(sn);
    }


    /**
     * 开始连接蓝牙和握手
     */
    public static void startConnect(final List<SNDevice> devices) {
        // Passes a null callback, so no new callback is registered and earlier registrations
        // receive the data.
        startConnect(devices, null);
    }

    /**
     * 开始连接蓝牙和握手
     */
    public static void startConnect(SnCallBack snCallBack, final List<BluetoothParameters> bluetoothParameterses) {
        // The list must not be null, because this overload has no try block. Null entries are
        // skipped, a nickname containing the BDE_WEIXIN_TTM nickname becomes
        // DEVICE_DORTANO_BLUETOOTH, and any other nickname is mapped through getTypeByNickName.
        List<SNDevice> devices = new ArrayList<>();
        for (BluetoothParameters bluetoothParameter : bluetoothParameterses) {
            if (bluetoothParameter == null) {
                continue;
            }
            if (bluetoothParameter.getNickName().contains(BluetoothNickName.BDE_WEIXIN_TTM.getNickName())) {
                devices.add(new SNDevice(SNDevice.DEVICE_DORTANO_BLUETOOTH, bluetoothParameter.getMac()));
            } else {
                int type = BluetoothNickName.getTypeByNickName(bluetoothParameter.getNickName());
                devices.add(new SNDevice(type, bluetoothParameter.getMac()));
            }
        }
        // If every entry was null or the list was empty, nothing connects and snCallBack is not
        // registered either.
        if (devices.size() > 0) {
            startConnect(devices, snCallBack);
        }
    }

    /**
     * 开始连接蓝牙和握手
     */
    public static void startConnect(final List<SNDevice> devices, SnCallBack snCallBack) {
        try {
            //注册回调
            if (snCallBack != null) {
                BroadCastmanager.getInstance().registerCallback(snCallBack);
            }
            //判空
            if (devices == null || devices.size() == 0) {
                return;
            }
            //分类设备
            List<SNDevice> bleDevice = new ArrayList<>(), classicDevice = new ArrayList<>(), otherSnDevices = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                SNDevice device = devices.get(i);
                // A device whose description matches none of the three branches is dropped without
                // a log entry, although the counts logged below exclude it.
                String desc = device.getSnBoothType().getDesc();
                if ("低功耗蓝牙".equals(desc) || "无需连接的低功耗蓝牙".equals(desc)) {
                    bleDevice.add(device);
                } else if ("经典蓝牙".equals(desc)) {
                    classicDevice.add(device);
                } else if ("其他集成".equals(desc)) {
                    otherSnDevices.add(device);
                }
            }
            LogUtils.i(TAG, "待连接的BLE设备数：" + bleDevice.size() + "\n" +
                    "经典蓝牙设备数：" + classicDevice.size() + "\n" +
                    "其它蓝牙设备数：" + otherSnDevices.size());

            //连接
            BleCenterManager.getInstance().connect(bleDevice);
            BlueboothManager.getInstance().connect(classicDevice);
            OtherBoothManager.getInstance().connect(otherSnDevices);
            // The scanner is given the BLE manager before startScan, and the scan starts even when
            // bleDevice is empty.
            ScanningForConnectManager.getInstance().setBleCenterManager(BleCenterManager.getInstance());
            ScanningForConnectManager.getInstance().startScan();
        } catch (Exception e) {
            // Any exception, such as from a null device in the list, is logged and swallowed. The
            // caller gets no failure signal, and managers that already ran keep their new
            // connections.
            e.printStackTrace();
            LogUtils.e(TAG, "startConnect: ----error-----" + e.toString());
        }
    }

    /**
     * 断开连接蓝牙
     */
    public static void disConectDevice(final List<SNDevice> devices) {
        // Uses the same classification as startConnect, but it leaves callbacks and the connect
        // scanner untouched.
        try {
            if (devices == null || devices.size() == 0) {
                return;
            }
            //分类设备
            List<SNDevice> bleDevice = new ArrayList<>(), classicDevice = new ArrayList<>(), otherSnDevices = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                SNDevice device = devices.get(i);
                String desc = device.getSnBoothType().getDesc();
                if ("低功耗蓝牙".equals(desc) || "无需连接的低功耗蓝牙".equals(desc)) {
                    bleDevice.add(device);
                } else if ("经典蓝牙".equals(desc)) {
                    classicDevice.add(device);
                } else if ("其他集成".equals(desc)) {
                    otherSnDevices.add(device);
                }
            }

            //断开
            BleCenterManager.getInstance().disconnect(bleDevice);
            BlueboothManager.getInstance().disconnect(classicDevice);
            OtherBoothManager.getInstance().disconnect(otherSnDevices);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "startConnect: ----error-----" + e.toString());
        }
    }

    /**
     * 断开连接蓝牙
     */
    public static void disConectBleDevice(final List<BluetoothParameters> bluetoothParameterses) {
        try {
            if (bluetoothParameterses == null || bluetoothParameterses.size() == 0) {
                return;
            }

            //分类设备
            List<SNDevice> bleDevice = new ArrayList<>();
            for (BluetoothParameters bluetoothParameter : bluetoothParameterses) {
                if (bluetoothParameter == null) {
                    continue;
                }
                // Every entry becomes DEVICE_DORTANO_BLUETOOTH whatever its nickname, and only
                // BleCenterManager is asked to disconnect, unlike the nickname mapping in
                // startConnect.
                bleDevice.add(new SNDevice(SNDevice.DEVICE_DORTANO_BLUETOOTH, bluetoothParameter.getMac()));
            }
            if (bleDevice.size() > 0) {
                BleCenterManager.getInstance().disconnect(bleDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "startConnect: ----error-----" + e.toString());
        }
    }

    /**
     * 发送命令
     */
    public static void exeCmd(SNDevice sn, Object o) {
        try {
            // A null device is ignored. Otherwise the command object goes unchanged to the manager
            // for its booth type, and an unmatched type drops it silently.
            if (sn==null){return;}
            String desc = sn.getSnBoothType().getDesc();
            if ("低功耗蓝牙".equals(desc) || "无需连接的低功耗蓝牙".equals(desc)) {
                BleCenterManager.getInstance().exeCmd(sn, o);
            } else if ("经典蓝牙".equals(desc)) {
                BlueboothManager.getInstance().exeCmd(sn, o);
            } else if ("其他集成".equals(desc)) {
                OtherBoothManager.getInstance().exeCmd(sn, o);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "exeCmd: ----error-----" + e.toString());
        }
    }


    /**
     * 关闭所有
     */
    public static void finishAll() {
        try {
            // All releases share one try block, so if one throws, the later releases and the
            // stateHashMap clear are skipped.
            BroadCastmanager.getInstance().release();
            BleCenterManager.getInstance().release();
            BlueboothManager.getInstance().release();
            OtherBoothManager.getInstance().release();
            ScanningForConnectManager.getInstance().release();
            ScanManager.getInstance().release();
            stateHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "finishAll: ----error-----" + e.toString());
        }
    }


    public static void main(String[] args) {
    }


    /**
     * 扫描蓝牙设备
     */
    public static void scanDevice(Context context, String name, boolean scanningForever, int timeSecond, ScanCallBack scanCallBack) {
        // Note the argument order: scanningForever comes before name when forwarding to
        // ScanManager, with null as the fifth argument.
        ScanManager.getInstance().startScan(context, scanningForever, name, timeSecond, null, scanCallBack);
    }

    /**
     * 停止扫描
     */
    public static void stopScan() {
        LogUtils.i(TAG, "stopScan-----");
        ScanManager.getInstance().stopScan();
    }

    /**
     * 设置日志监听
     */
    public static void setLogHandler(LogUtils.LogListener logListener) {
        // A static field, so the last listener set replaces any earlier one for the whole SDK.
        LogUtils.mLogListener = logListener;
    }


    /**
     * 暂停需要在当前页面的时候
     */
    public static void onPause() {
        LogUtils.i(TAG, "暂停所有蓝牙连接");
        // ScanManager is not paused here, so a scan started by scanDevice keeps running; onResume
        // mirrors this set of managers.
        BleCenterManager.getInstance().setPause(true);
        BlueboothManager.getInstance().setPause(true);
        OtherBoothManager.getInstance().setPause(true);
        ScanningForConnectManager.getInstance().setPause(true);
    }

    /**
     * 恢复页面
     */
    public static void onResume() {
        LogUtils.i(TAG, "恢复所有蓝牙连接");
        BleCenterManager.getInstance().setPause(false);
        BlueboothManager.getInstance().setPause(false);
        OtherBoothManager.getInstance().setPause(false);
        ScanningForConnectManager.getInstance().setPause(false);
    }

    /**
     * 数据上传生成报告
     */
    public static void generateReport(ReportRequest request, BaseCallBack baseCallBack) {
        // A null request returns without calling baseCallBack, so the caller is never notified.
        if (request == null) {
            return;
        }
        // Serializes the request to JSON and then takes the same path as a caller-built JSON
        // string.
        generateReport(JsonUtils.toJson(request), baseCallBack);
    }

    /**
     * 数据上传生成报告
     */
    public static void generateReport(String request, BaseCallBack baseCallBack) {
        HttpUtils.generateReport(request, baseCallBack);
    }
}
