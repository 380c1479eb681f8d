/*
 * Bridges a Bluetooth health-device SDK to Weex JavaScript. init creates the BluetoothOpertion
 * with this object as its listener. A successful connection stores the socket and builds a
 * SpotCheck over its streams. Every SDK callback is flattened into a fastjson object of the form
 * {type, data} and posted to mHandler. The handler passes Bluetooth events to mBluetoothCallback
 * and SpotCheck events to mSpotCheckCallback, and drops any event whose callback is unset when the
 * message is handled.
 */
package com.valvotia.creativehealthsdkwx;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennolor.SpotCheck.ISpotCheckCallBack;
import com.fennolor.SpotCheck.SpotCheck;
import com.fennolor.base.BaseDate;
import com.fennolor.base.InputStreamReader;
import com.fennolor.base.OutputStreamSender;
import com.fennolor.bluetooth.BluetoothOpertion;
import com.fennolor.bluetooth.IBluetoothCallBack;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CreativeHealthManager implements IBluetoothCallBack, ISpotCheckCallBack {

    /**
     * Created lazily by getInstance. The mHandler field is built inside the constructor, so it
     * binds to the Looper of whichever thread first calls getInstance.
     */
    private static CreativeHealthManager instance = null;
    /**
     * Null until init succeeds. It stays null if the BluetoothOpertion constructor throws, and
     * getBluetoothOpertion then returns null.
     */
    private BluetoothOpertion mBO = null;
    /**
     * Assigned only by onConnected and cleared by disConnect. setupSpotCheck reads this field, so
     * it must be set before that call.
     */
    private BluetoothSocket mBluetoothSocket = null;
    /**
     * Null until the first connection whose streams could be wrapped; each later successful setup
     * replaces it.
     */
    private SpotCheck mSpotCheck = null;

    /**
     * Read when a message is handled, not when it is posted. Replacing it therefore redirects
     * events already queued, and a null value drops them.
     */
    private JSCallback mBluetoothCallback = null;
    private JSCallback mSpotCheckCallback = null;

    private CreativeHealthManager() {
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists. The
     * second test inside the lock stops two threads that both saw null from creating two managers.
     */
    public static CreativeHealthManager getInstance() {
        if (instance == null) {
            synchronized (CreativeHealthManager.class) {
                if (instance == null) {
                    instance = new CreativeHealthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this object as the SDK's Bluetooth listener, so discovery and connection events
     * arrive in the methods below. A failure is only printed, and calling init again replaces mBO.
     */
    public void init(Context context) {
        try {
            mBO = new BluetoothOpertion(context, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces any earlier callback; passing null stops delivery on the Bluetooth channel.
     */
    public void setBluetoothCallback(JSCallback callback) {
        mBluetoothCallback = callback;
    }

    public void setSpotCheckCallback(JSCallback callback) {
        mSpotCheckCallback = callback;
    }

    public BluetoothOpertion getBluetoothOpertion() {
        return mBO;
    }

    /**
     * Null before the first successful connection, and also if building the SpotCheck threw.
     */
    public SpotCheck getSpotCheck() {
        return mSpotCheck;
    }

    /**
     * Does nothing when no socket is held. Clearing the field afterwards makes a repeated call a
     * no-op.
     */
    public void disConnect() {
        if (mBluetoothSocket != null) {
            mBO.disConnect(mBluetoothSocket);
            mBluetoothSocket = null;
        }
    }

    /**
     * Wraps the connected socket's input and output streams in the SDK reader and sender, and
     * hands them to a new SpotCheck with this object as its callback. If reading the device or the
     * streams throws, the exception is printed and mSpotCheck keeps its previous value.
     */
    private void setupSpotCheck() {
        if (mBluetoothSocket != null) {
            try {
                String mBluetoothName = mBluetoothSocket.getRemoteDevice().getName();
                InputStreamReader mInputStreamReader = new InputStreamReader(mBluetoothSocket.getInputStream());
                OutputStreamSender mOutputStreamSender = new OutputStreamSender(mBluetoothSocket.getOutputStream());
                mSpotCheck = new SpotCheck(mInputStreamReader, mOutputStreamSender, this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds {"type": type, "data": data} and leaves out "data" when it is null. Message code 1
     * routes the result to the Bluetooth callback.
     */
    private void onBluetoothCallback(String type, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        if (data != null) {
            jsonObject.put("data", data);
        }

        // Posting through mHandler moves delivery off whatever thread the SDK called from and onto
        // the Handler's Looper thread.
        Message message = new Message();
        message.what = 1;
        message.obj = jsonObject;
        mHandler.sendMessage(message);
    }

    /**
     * Same payload shape as onBluetoothCallback, but with message code 2 so it reaches
     * mSpotCheckCallback. For example, NIBP_StartStaticAdjusting passes null and sends only
     * {"type":"NIBP_StartStaticAdjusting"}.
     */
    private void onSpotCheckCallback(String type, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        if (data != null) {
            jsonObject.put("data", data);
        }

        Message message = new Message();
        message.what = 2;
        message.obj = jsonObject;
        mHandler.sendMessage(message);
    }

    // Delivers results to the JS callbacks: what 1 = bluetooth events, what 2 = spot check events
    private Handler mHandler = new Handler() {

        // Codes other than 1 and 2 are ignored. invokeAndKeepAlive leaves the JS callback usable,
        // so one registration receives every later event.
        @Override
        public void handleMessage(Message msg) {

            JSONObject jsonObject = (JSONObject) msg.obj;
            if (msg.what == 1) {
                if (mBluetoothCallback != null) {
                    mBluetoothCallback.invokeAndKeepAlive(jsonObject);
                }
            } else if (msg.what == 2) {
                if (mSpotCheckCallback != null) {
                    mSpotCheckCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        }
    };

    // 蓝牙搜索到设备回调接口
    @Override
    public void onFindDevice(BluetoothDevice device) {
        Object data = CHConverter.convertBluetoothDevice(device);
        onBluetoothCallback("onFindDevice", data);
    }

    // 蓝牙搜索完成回调接口
    @Override
    public void onDiscoveryCompleted(List<BluetoothDevice> lstBD) {
        // The whole device list is converted and sent as a single event.
        Object data = CHConverter.convertBluetoothDevices(lstBD);
        onBluetoothCallback("onDiscoveryCompleted", data);
    }

    // 蓝牙已连接回调接口
    @Override
    public void onConnected(BluetoothSocket mBluetoothSocket) {
        // The parameter shadows the field, which is why this. is needed. The SpotCheck is built
        // before the event is posted, so when JS sees onConnected, getSpotCheck is already
        // non-null unless its setup failed.
        this.mBluetoothSocket = mBluetoothSocket;
        setupSpotCheck();

        Object data = CHConverter.convertBluetoothDevice(mBluetoothSocket.getRemoteDevice());
        onBluetoothCallback("onConnected", data);
    }

    // 蓝牙连接失败回调接口
    @Override
    public void onConnectFail(String strFailMsg) {
        // The failure text is sent directly as data.
        onBluetoothCallback("onConnectFail", strFailMsg);
    }

    // 蓝牙连接异常
    @Override
    public void onException(int nTypeCode) {
        // The integer code is sent unchanged as data.
        onBluetoothCallback("onException", nTypeCode);
    }

    // 连接到本地设备
    @Override
    public void onConnectLocalDevice(BluetoothSocket mBluetoothSocket) {
        // Only reports the remote device: unlike onConnected, this socket is not stored and no
        // SpotCheck is built from it.
        Object data = CHConverter.convertBluetoothDevice(mBluetoothSocket.getRemoteDevice());
        onBluetoothCallback("onConnectLocalDevice", data);
    }

    // 设备ID
    @Override
    public void OnGetDeviceID(String strDeviceID) {
        onSpotCheckCallback("OnGetDeviceID", strDeviceID);
    }

    @Override
    public void OnGetDeviceVer(int nHWMajor, int nHWMinor, int nSWMajor, int nSWMinor, int nPower, int nBattery) {
        // Each parameter becomes a key of the same name, so JS reads, for example, data.nBattery.
        // The object-building handlers below follow the same pattern.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);
        jsonObject.put("nPower", nPower);
        jsonObject.put("nBattery", nBattery);

        onSpotCheckCallback("OnGetDeviceVer", jsonObject);
    }

    @Override
    public void OnGetNIBPMode(int nNIBPMode) {
        // Single-value events put the int directly under data instead of wrapping it in an object.
        onSpotCheckCallback("OnGetNIBPMode", nNIBPMode);
    }

    @Override
    public void OnGetECGVer(int nHWMajor, int nHWMinor, int nSWMajor, int nSWMinor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);

        onSpotCheckCallback("OnGetECGVer", jsonObject);
    }

    // 血氧状态
    @Override
    public void OnGetSpO2Action(int nAction) {
        onSpotCheckCallback("OnGetSpO2Action", nAction);
    }

    @Override
    public void OnGetSpO2Param(int nSpO2, int nPR, float nPI, boolean bProbe, int nMode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nSpO2", nSpO2);
        jsonObject.put("nPR", nPR);
        jsonObject.put("nPI", nPI);
        jsonObject.put("bProbe", bProbe);
        jsonObject.put("nMode", nMode);

        onSpotCheckCallback("OnGetSpO2Param", jsonObject);
    }

    @Override
    public void OnGetSpO2Wave(List<BaseDate.Wave> waveList) {
        // A null or empty list still sends an empty array, so data is present for this event.
        // fastjson's bean conversion turns each Wave into a JSON object.
        JSONArray jsonArray = new JSONArray();
        if (waveList != null && waveList.size() > 0) {
            for (BaseDate.Wave wave : waveList) {
                jsonArray.add(JSON.toJSON(wave));
            }
        }

        onSpotCheckCallback("OnGetSpO2Wave", jsonArray);
    }

    /*
            参数说明：
            bHeartbeat：是否心跳
            nBldPrs：压力值
        */
    @Override
    public void OnGetNIBPRealTime(boolean bHeartbeat, int nBldPrs) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bHeartbeat", bHeartbeat);
        jsonObject.put("nBldPrs", nBldPrs);

        onSpotCheckCallback("OnGetNIBPRealTime", jsonObject);
    }

    @Override
    public void OnGetNIBPResult(boolean bHR, int nPR, int nMAP, int nSYS, int nDIA, int nGrade, int nBPErr) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bHR", bHR);
        jsonObject.put("nPR", nPR);
        jsonObject.put("nMAP", nMAP);
        jsonObject.put("nSYS", nSYS);
        jsonObject.put("nDIA", nDIA);
        jsonObject.put("nGrade", nGrade);
        jsonObject.put("nBPErr", nBPErr);

        onSpotCheckCallback("OnGetNIBPResult", jsonObject);
    }

    @Override
    public void NIBP_StartStaticAdjusting() {
        // No payload: the event carries only its type.
        onSpotCheckCallback("NIBP_StartStaticAdjusting", null);
    }

    /*
            参数说明：
            ecgData：心电数据
            nHR：心率值
            bLeadoff：是否脱落
            nMax：增益
        */
    @Override
    public void OnGetECGRealTime(BaseDate.ECGData ecgData, int nHR, boolean bLeadoff, int nMax) {
        JSONObject jsonObject = new JSONObject();
        // The SDK object is converted to a fastjson value up front, so the payload holds plain
        // JSON rather than the SDK instance.
        jsonObject.put("ecgData", JSON.toJSON(ecgData));
        jsonObject.put("nHR", nHR);
        jsonObject.put("bLeadoff", bLeadoff);
        jsonObject.put("nMax", nMax);

        onSpotCheckCallback("OnGetECGRealTime", jsonObject);
    }

    /**
     * 增益返回
     *
     * @param hGain  增益1
     * @param dGain  增益2
     */
    @Override
    public void onGetECGGain(int hGain, int dGain) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hGain", hGain);
        jsonObject.put("dGain", dGain);

        onSpotCheckCallback("onGetECGGain", jsonObject);
    }

    // 心电检测结果
    @Override
    public void OnGetECGResult(int nResult, int nHR) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nResult", nResult);
        jsonObject.put("nHR", nHR);

        onSpotCheckCallback("OnGetECGResult", jsonObject);
    }

    /*
            参数说明：
            bManualStart：是否手动启动
            bProbeOff：探头是否脱落
            fTmp：体温值
            nTmpStatus：相关体温状态
            nResultStatus：测量体温结果状态
        */
    @Override
    public void OnGetTmp(boolean bManualStart, boolean bProbeOff, float fTmp, int nTmpStatus, int nResultStatus) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bManualStart", bManualStart);
        jsonObject.put("bProbeOff", bProbeOff);
        jsonObject.put("fTmp", fTmp);
        jsonObject.put("nTmpStatus", nTmpStatus);
        jsonObject.put("nResultStatus", nResultStatus);

        onSpotCheckCallback("OnGetTmp", jsonObject);
    }

    /*
            参数说明：
            fGlu：血糖值
            nGluStatus：血糖数据状态
            unit：单位
        */
    @Override
    public void OnGetGlu(float fGlu, int nGluStatus, int unit) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fGlu", fGlu);
        jsonObject.put("nGluStatus", nGluStatus);
        jsonObject.put("unit", unit);

        onSpotCheckCallback("OnGetGlu", jsonObject);
    }

    // 尿酸结果回调
    @Override
    public void OnGetUA(float fUA, int unit) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fUA", fUA);
        jsonObject.put("unit", unit);

        onSpotCheckCallback("OnGetUA", jsonObject);
    }

    // 胆固醇结果回调
    @Override
    public void OnGetCHOL(float fCHOL, int unit) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fCHOL", fCHOL);
        jsonObject.put("unit", unit);

        onSpotCheckCallback("OnGetCHOL", jsonObject);
    }

    // Get NIBP Device Status and Ver
    @Override
    public void OnGetNIBPStatus(int nStatus, int nHWMajor, int nHWMinor,
                                int nSWMajor, int nSWMinor) {
        // Each of the four status handlers sends the same five keys. They differ only in the type
        // string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nStatus", nStatus);
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);

        onSpotCheckCallback("OnGetNIBPStatus", jsonObject);
    }

    // Get SpO2 Device Status and Ver
    @Override
    public void OnGetSpO2Status(int nStatus, int nHWMajor, int nHWMinor,
                                int nSWMajor, int nSWMinor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nStatus", nStatus);
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);

        onSpotCheckCallback("OnGetSpO2Status", jsonObject);
    }

    // Get Glu Device Status and Ver
    @Override
    public void OnGetGluStatus(int nStatus, int nHWMajor, int nHWMinor,
                               int nSWMajor, int nSWMinor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nStatus", nStatus);
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);

        onSpotCheckCallback("OnGetGluStatus", jsonObject);
    }

    // Get Tmp Device Status and Ver
    @Override
    public void OnGetTmpStatus(int nStatus, int nHWMajor, int nHWMinor,
                               int nSWMajor, int nSWMinor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nStatus", nStatus);
        jsonObject.put("nHWMajor", nHWMajor);
        jsonObject.put("nHWMinor", nHWMinor);
        jsonObject.put("nSWMajor", nSWMajor);
        jsonObject.put("nSWMinor", nSWMinor);

        onSpotCheckCallback("OnGetTmpStatus", jsonObject);
    }

    // NIBP状态
    @Override
    public void OnGetNIBPAction(int nAction) {
        onSpotCheckCallback("OnGetNIBPAction", nAction);
    }

    // GLU状态
    @Override
    public void OnGetGLUAction(int nAction) {
        onSpotCheckCallback("OnGetGLUAction", nAction);
    }

    // GLU设备类型
    @Override
    public void OnGetGLU_DeviceType(int mDeviceType) {
        onSpotCheckCallback("OnGetGLU_DeviceType", mDeviceType);
    }

    // Tmp状态
    @Override
    public void OnGetTMPAction(int nAction) {
        onSpotCheckCallback("OnGetTMPAction", nAction);
    }

    // ECG Action
    @Override
    public void OnGetECGAction(int nAction) {
        onSpotCheckCallback("OnGetECGAction", nAction);
    }

    @Override
    public void OnGetPowerOff() {
        // Sent with type only, since data is null.
        onSpotCheckCallback("OnGetPowerOff", null);
    }

    @Override
    public void OnConnectLose() {
        // Sent on the SpotCheck channel with no data. The stored socket is not cleared here, so
        // disConnect still has a socket to act on.
        onSpotCheckCallback("OnConnectLose", null);
    }

    // 固件更新版本检测
    @Override
    public void onIAP_version(int hwVersion, int swVersion, byte state) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hwVersion", hwVersion);
        jsonObject.put("swVersion", swVersion);
        // state arrives as a byte and fastjson stores it as a number.
        jsonObject.put("state", state);

        onSpotCheckCallback("onIAP_version", jsonObject);
    }

}
