/*
 * Drives a Bluetooth LE blood-pressure monitor for a Weex JavaScript layer, reporting every event
 * as a keep-alive callback on the inherited mDataCallback. initBLE must run first, because it sets
 * up the base manager and registers the adapter and bond listeners on mClient. startScan reports
 * each found device. connect then stops scanning, watches connection status and, on success, turns
 * on indications so that each 19-byte measurement packet is decoded by parseBPMData into an
 * "onBPMData" JSON object. mAddress is the shared state: connect sets it, indicate, write and
 * disconnect use it, and disconnect clears it.
 */
package com.zennotia.blemeasure.yuwell;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.blemeasure.bioland.util.StringUtil;
import com.zennotia.blemeasure.bioland.util.ZDigitalTransTool;
import com.zennotia.blemeasure.bioland.util.ZHexUtil;
import com.zennotia.blemeasure.bioland.util.ZTimeTool;
import com.zennotia.blemeasure.common.BLEManager;
import com.zennotia.blemeasure.common.TimeTaskHandler;
import com.zennotia.blemeasure.common.util.CallbackUtil;

import java.util.UUID;

/**
 * Singleton that receives scan results itself, which is why it implements SearchResponse and
 * passes this to the base startScan.
 */
public class BLEMeasureYuwellManager extends BLEManager implements SearchResponse {
    private static BLEMeasureYuwellManager instance = null;
    private TimeTaskHandler mTaskHandler = new TimeTaskHandler();
    private static final String BPM_CHARACTERISTIC_UUID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String ICP_CHARACTERISTIC_UUID = "00002A36-0000-1000-8000-00805f9b34fb";
    public static final String BP_SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
    private boolean isConnected = false;
    private String mAddress = null;

    private BLEMeasureYuwellManager() {
    }

    /**
     * Creates the instance lazily on first call, rechecking inside the class lock so two threads
     * racing here still end up sharing one object.
     */
    public static BLEMeasureYuwellManager getInstance() {
        if (instance == null) {
            synchronized (BLEMeasureYuwellManager.class) {
                if (instance == null) {
                    instance = new BLEMeasureYuwellManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls the base setup first because the listener registrations below go through mClient.
     */
    @Override
    public void initBLE(Context context, JSCallback callback) {
        super.initBLE(context, callback);
        // 注册监听
        mClient.registerBluetoothBondListener(mBluetoothBondListener);
        mClient.registerBluetoothStateListener(mBluetoothStateListener);

    }

    /**
     * Scan results come back through onDeviceFounded on this same object.
     */
    public void startScan() {
        startScan(this);
    }

    /**
     * The address is saved before anything else because addIndicate, write and disconnect all read
     * mAddress rather than taking an address argument.
     */
    public void connect(String address) {
        mAddress = address;
        stopScan();
        // The status listener is registered before the connect attempt so that status changes
        // during connecting are already reported.
        mClient.registerConnectStatusListener(address
                , mBleConnectStatusListener);
        connect(address, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    CallbackUtil.onKeepAliveCallback("onConnectSuccess", JSON.toJSON(data), mDataCallback);
                    // Indications can only be enabled once the link is up, so they are turned on
                    // only in the success branch.
                    addIndicate();
                } else {
                    CallbackUtil.onKeepAliveCallback("onConnectFailed", null, mDataCallback);
                }

            }
        });
    }

    /**
     * Reverses connect in order: stop indications, drop the link, remove the status listener, then
     * forget the address so later writes target nothing.
     */
    public void disconnect() {
        unindicate(mAddress, getServiceUUID(), getReadCharacterUUID(), null);
        disconnect(mAddress);
        mClient.unregisterConnectStatusListener(mAddress, mBleConnectStatusListener);
        mAddress = null;
    }

    /**
     * Sends raw bytes to the write characteristic of the current mAddress; the result code is
     * ignored, so a failed write is not reported to JavaScript.
     */
    public void write(byte[] bytes) {
        write(mAddress, getServiceUUID(), getWriteCharacterUUID(), bytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
    }

    public void unInitBLE() {
        stopScan();
        disconnect();
    }

    /**
     * Skipped when no address is stored, for example after disconnect has cleared it.
     */
    private void addIndicate() {
        if (!TextUtils.isEmpty(mAddress)) {
            indicate(mAddress, getServiceUUID(), getReadCharacterUUID(), new BleNotifyResponse() {
                @Override
                public void onResponse(int code) {

                }

                @Override
                public void onNotify(UUID service, UUID character, byte[] bytes) {
                    parseBPMData(bytes);
                }
            });
        }
    }

    /**
     * Forwards every raw status code, keeps isConnected in step with the latest one, and sends an
     * extra "onDisconnect" event when the link drops.
     */
    private BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            CallbackUtil.onKeepAliveCallback("onConnectStatusChanged", status, mDataCallback);
            isConnected = status == STATUS_CONNECTED;
            if (status == STATUS_DISCONNECTED) {
                CallbackUtil.onKeepAliveCallback("onDisconnect", status, mDataCallback);
            }
        }
    };

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Asks the client directly for any address, unlike isConnected, which only reflects the events
     * seen for the connected device.
     */
    public int getConnectStatus(String address) {
        return mClient.getConnectStatus(address);
    }

    private BluetoothBondListener mBluetoothBondListener = new BluetoothBondListener() {
        @Override
        public void onBondStateChanged(String mac, int bondState) {
            CallbackUtil.onKeepAliveCallback("onBondStateChanged", bondState, mDataCallback);
        }
    };

    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            CallbackUtil.onKeepAliveCallback("onBluetoothStateChanged", openOrClosed, mDataCallback);
        }
    };

    @Override
    public void onSearchStarted() {

    }

    /**
     * Called once per scan result. Only name and address are forwarded, and repeated sightings of
     * a device are reported each time.
     */
    @Override
    public void onDeviceFounded(SearchResult device) {
        JSONObject reJSON = new JSONObject();
        reJSON.put("name", device.getName());
        reJSON.put("address", device.getAddress());
        CallbackUtil.onKeepAliveCallback("onDeviceFounded", reJSON, mDataCallback);
    }

    @Override
    public void onSearchStopped() {

    }

    @Override
    public void onSearchCanceled() {
    }

    /**
     * Builds a command frame stamped with the phone's clock. Each field of a yy-MM-dd-HH-mm-ss
     * string becomes one byte after the header bytes 0x5a, 0x0a and the command byte. If the
     * formatted time does not split into six parts, an empty string is returned.
     */
    public static String getSendHex(int command) {
        String datetime = ZTimeTool.getCurrentDateTime("yy-MM-dd-HH-mm-ss");
        String[] arrayStr = datetime.split("-");
        if (arrayStr.length == 6) {
            int year = Integer.parseInt(arrayStr[0]);
            int month = Integer.parseInt(arrayStr[1]);
            int day = Integer.parseInt(arrayStr[2]);
            int hour = Integer.parseInt(arrayStr[3]);
            int minute = Integer.parseInt(arrayStr[4]);
            int second = Integer.parseInt(arrayStr[5]);
            // Checksum, for example with command 1 at 24-03-05 10:20:30: 0x64 (100) + 1 + 24 + 3 +
            // 5 + 10 + 20 + 30 + 2 = 195. That is not over 255, so total stays 195. A sum of 300
            // would become 300 % 255 = 45.
            int add = 0x64 + command + year + month + day + hour + minute + second + 2;
            int total;
            if (add > 255) {
                total = add % 255;
            } else {
                total = add;
            }
            byte[] arrayByte2 = new byte[]
                    {0x5a, 0xa, (byte) command, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second};

            String codeOne = ZHexUtil.encodeHexStr(arrayByte2);
            String codeTwo = ZHexUtil.encodeHexStr(new byte[]{(byte) total});
            // Only the last two hex characters of the checksum byte are appended after the nine
            // frame bytes, and the whole string is upper-cased.
            int length = codeTwo.length();
            String codeThree = codeTwo.substring(length - 2, length);

            return String.format("%s%s", codeOne, codeThree).toUpperCase();
        } else {
            return "";
        }
    }

    private String getReadCharacterUUID() {
        return BPM_CHARACTERISTIC_UUID;
    }

    private String getServiceUUID() {
        return BP_SERVICE_UUID;
    }

    private String getWriteCharacterUUID() {
        return "00002A52-0000-1000-8000-00805f9b34fb";
    }

    private void getVersion(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        int len = bytes.length;
        if (bytes[0] != 0x55) {
            return;
        }
        byte statu = bytes[2];
    }

    private void getBleInfo(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        if (bytes.length != 0x12 && bytes.length != 0xf) {
            return;
        }
        if (bytes[0] != 0x55) {
            return;
        }
        if (bytes[2] != 0) {
            return;
        }
        byte[] bytes2 = new byte[9];
        System.arraycopy(bytes, 8, bytes2, 0, 9);
        String bleMac = ZDigitalTransTool.bytetoString(bytes2);

        byte battery = bytes[4];

    }

    /**
     * Accepts only 19-byte packets; anything else is dropped silently. Byte 0 is a flag byte: bit
     * 0 is copied out as "unit", and bits 1 to 4 decide which optional groups at fixed offsets 7
     * to 18 are read.
     */
    private void parseBPMData(byte[] bytes) {
        if (bytes == null || bytes.length != 19) {
            return;
        }
        JSONObject reJSON = new JSONObject();
        int transmitConf = getData(bytes, 0);
        int value0 = transmitConf & 1;
        reJSON.put("unit", value0);

        // The 16-bit values are little-endian, with the low byte first. For example, bytes 0x78
        // and 0x00 give ssy = (0 << 8) + 120 = 120.
        int v1 = getData(bytes, 1);
        int v2 = getData(bytes, 2);
        int ssy = (v2 << 8) + v1;
        reJSON.put("ssy", ssy);

        int v3 = getData(bytes, 3);
        int v4 = getData(bytes, 4);
        int szy = (v4 << 8) + v3;
        reJSON.put("szy", szy);

        int v5 = getData(bytes, 5);
        int v6 = getData(bytes, 6);
        int pjdmy = (v6 << 8) + v5;
        reJSON.put("pjdmy", pjdmy);

        // "datetime" is always the phone's receive time. "basetime" below is present only when the
        // packet carries its own timestamp.
        String datetime = ZTimeTool.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
        reJSON.put("datetime", datetime);
        if (((transmitConf & 2) / 2) == 1) {
            int y1 = getData(bytes, 7);
            int y2 = getData(bytes, 8);
            // The year takes two bytes, for example 0xE8 and 0x07 give 7 * 256 + 232 = 2024, while
            // month through second take one byte each.
            int year = (y2 << 8) + y1;
            int month = getData(bytes, 9);
            int day = getData(bytes, 10);
            int hour = getData(bytes, 11);
            int minute = getData(bytes, 12);
            int second = getData(bytes, 13);
            reJSON.put("basetime", String.format("%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second));
        }

        if (((transmitConf & 4) / 4) == 1) {
            int m1 = getData(bytes, 14);
            int m2 = getData(bytes, 15);
            int mb = (m2 << 8) + m1;
            reJSON.put("mb", mb);
        }

        if (((transmitConf & 8) / 8) == 1) {
            int value = getData(bytes, 16);
            reJSON.put("userid", value);
        }

        // Bit 4 of the flags marks a two-byte status word, and each output field is one of its
        // bits shifted down to 0 or 1.
        if (((transmitConf & 0x10) / 16) == 1) {
            int s1 = getData(bytes, 17);
            int s2 = getData(bytes, 18);
            int status = (s2 << 8) + s1;
            reJSON.put("bodyMovement", status & 1);//体动标志
            reJSON.put("cuffFit", (status & 2) / 2);//袖带松紧标志
            reJSON.put("irregularPuls", (status & 4) / 4);//不规则标志
            // Combines status bits 3 and 4 into 0 to 3. For example, status 0x18 gives 8 / 8 + 16
            // / 8 = 1 + 2 = 3.
            reJSON.put("pulseRate",  (status & 8) / 8 + (status & 0x10) / 8);//脉率范围失常标志
            reJSON.put("measurementPosition",  (status & 0x20) / 0x20);//测量位置检测标志
        }

        CallbackUtil.onKeepAliveCallback("onBPMData", reJSON, mDataCallback);
    }

    /**
     * Reads a byte as unsigned 0 to 255, so 0xFF becomes -1 + 256 = 255. A null array or an
     * out-of-range index yields 0 instead of throwing.
     */
    private int getData(byte[] bytes, int index) {
        int value = 0;
        if (bytes == null || index < 0 || index >= bytes.length) {
            return value;
        }
        value = bytes[index];
        if (value < 0) {
            value = value + 256;
        }
        return value;
    }

    private void showContent(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        if (bytes[0] != 0x55) {
            return;
        }
        if (bytes[2] == 3) {
            byte Ack = bytes[3];
            byte Fun = bytes[4];
            byte ID = bytes[5];
            byte Msg = bytes[6];

            byte Res = bytes[7];

            byte high = bytes[10];
            byte low = bytes[9];
            byte[] arrayTemp = {high, low};
            String encodeHexStr = ZHexUtil.encodeHexStr(arrayTemp);
            int value = Integer.valueOf(encodeHexStr, 16);
            Log.e("zdw", "value --" + value);
            double cv = value;
            cv = cv / 100;
            String buffer = StringUtil.formatTo1ROUNDDOWN(cv);
            String datetime = ZTimeTool.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");

            JSONObject reJSON = new JSONObject();
            reJSON.put("temperature", buffer);
            reJSON.put("datetime", datetime);
            CallbackUtil.onKeepAliveCallback("onTemperature", reJSON, mDataCallback);
        }
    }
}
