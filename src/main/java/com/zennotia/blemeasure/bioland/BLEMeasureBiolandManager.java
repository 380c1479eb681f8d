/*
 * Drives a single BLE thermometer connection through a shared singleton, and every outcome goes
 * back to JavaScript as a named event on mDataCallback. On a successful connect, the GATT services
 * decide which of two UUID sets is used and notifications are enabled on the read characteristic.
 * 500 ms after that, a command frame stamped with the current time is written. Incoming
 * notifications go to showContent, which keeps only measurement frames and turns them into
 * onTemperature events. The fields mAddress and mThermoModel are shared state read by the UUID
 * getters, write and disconnect.
 */
package com.zennotia.blemeasure.bioland;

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
import com.inuker.bluetooth.library.model.BleGattService;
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

import java.util.List;
import java.util.UUID;

/**
 * The manager is itself the SearchResponse passed to the base startScan, so scan results arrive in
 * the callbacks below.
 */
public class BLEMeasureBiolandManager extends BLEManager implements SearchResponse {

    /**
     * There are two UUID sets: the NEW1 set is chosen when setThermoModel finds the ffb0 service,
     * and the plain set otherwise.
     */
    public static String CHARACTERISTIC_READABLE = "00001002-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_READABLENEW1 = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WRITEABLENEW1 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
    public static String GATT_SERVICE_PRIMARYNEW1 = "0000ffb0-0000-1000-8000-00805f9b34fb";

    private static BLEMeasureBiolandManager instance;

    /**
     * The module and all connection state use this one lazily created instance, so only one device
     * address is tracked at a time.
     */
    public static BLEMeasureBiolandManager getInstance() {
        if (null == instance) {
            synchronized (BLEMeasureBiolandManager.class) {
                if (null == instance) {
                    instance = new BLEMeasureBiolandManager();
                }
            }
        }
        return instance;
    }

    private BLEMeasureBiolandManager() {}

    /**
     * Runs the delayed first write after the notification subscription succeeds.
     */
    private TimeTaskHandler mTaskHandler = new TimeTaskHandler();

    /**
     * Set only by mBleConnectStatusListener, not by the connect response.
     */
    private boolean isConnected = false;
    private String mAddress = null;
    /**
     * 0 selects the plain UUID set and 1 the NEW1 set. Disconnect does not reset it; the next
     * successful connect recomputes it.
     */
    private int mThermoModel = 0;

    @Override
    public void initBLE(Context context, JSCallback jsCallback) {
        // Base setup runs first; the bond and adapter-state listeners added here are removed again
        // in unInitBLE.
        super.initBLE(context, jsCallback);
        mClient.registerBluetoothBondListener(mBluetoothBondListener);
        mClient.registerBluetoothStateListener(mBluetoothStateListener);
    }

    public void startScan() {
        this.startScan(this);
    }

    public void connect(String address) {
        mAddress = address;
        stopScan();
        // Registered before connecting so that status changes during the attempt are already
        // reported; disconnect unregisters it for the same address.
        mClient.registerConnectStatusListener(address, mBleConnectStatusListener);
        connect(address, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    CallbackUtil.onKeepAliveCallback("onConnectSuccess"
                            , JSON.toJSON(data)
                            , mDataCallback);
                    // setThermoModel must run before subscribeNotify, because the service and
                    // characteristic UUIDs used there depend on mThermoModel.
                    setThermoModel(data.getServices());
                    subscribeNotify();
                } else {
                    CallbackUtil.onKeepAliveCallback("onConnectFailed", null, mDataCallback);
                }
            }
        });
    }

    public void disconnect() {
        // Notifications are switched off with the same UUID set they were enabled with, before the
        // link is dropped. mAddress is cleared last because these calls still need it.
        unnotify(mAddress, getServiceUUID(), getReadCharacterUUID(), null);
        disconnect(mAddress);
        mClient.unregisterConnectStatusListener(mAddress, mBleConnectStatusListener);
        mAddress = null;
    }

    public void write(byte[] value) {
        // The write result code is ignored, so a failed write raises no event.
        write(mAddress, getServiceUUID(), getWriteCharacterUUID(), value, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    public void unInitBLE() {
        // Stops any scan and tears down the current connection, then removes the adapter listeners
        // added by initBLE.
        stopScan();
        disconnect();
        mClient.unregisterBluetoothBondListener(mBluetoothBondListener);
        mClient.unregisterBluetoothStateListener(mBluetoothStateListener);
    }

    private void setThermoModel(List<BleGattService> services) {
        // Reset first so that a device without the ffb0 service falls back to model 0, even right
        // after a NEW1 device.
        mThermoModel = 0;
        for (BleGattService service : services) {
            // Java's UUID.toString yields lowercase hex, which is why the lowercase constant can
            // be compared with equals.
            if (service.getUUID().toString().equals(GATT_SERVICE_PRIMARYNEW1)) {
                mThermoModel = 1;
                break;
            }
        }
    }

    private String getServiceUUID() {
        return mThermoModel == 1 ? GATT_SERVICE_PRIMARYNEW1 : GATT_SERVICE_PRIMARY;
    }

    private String getReadCharacterUUID() {
        return mThermoModel == 1 ? CHARACTERISTIC_READABLENEW1 : CHARACTERISTIC_READABLE;
    }

    private String getWriteCharacterUUID() {
        return mThermoModel == 1 ? CHARACTERISTIC_WRITEABLENEW1 : CHARACTERISTIC_WRITEABLE;
    }

    private void subscribeNotify() {
        // With no address (before connect or after disconnect), nothing is subscribed.
        if (!TextUtils.isEmpty(mAddress)) {
            notify(mAddress, getServiceUUID(), getReadCharacterUUID(), new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    // Every notified value is handed to showContent, which filters it.
                    showContent(value);
                }

                @Override
                public void onResponse(int code) {
                    // Only after the subscription is confirmed does it wait 500 ms and send
                    // getSendHex(0). Any other code sends nothing.
                    if(code == REQUEST_SUCCESS) {
                        mTaskHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String str = getSendHex(0);
                                byte[] value = ZHexUtil.hexStringToBytes(str);
                                write(value);
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    public int getConnectStatus(String address) {
        return mClient.getConnectStatus(address);
    }

    private BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            CallbackUtil.onKeepAliveCallback(
                    "onConnectStatusChanged"
                    , status
                    , mDataCallback);
            // Every status other than connected clears the flag, not only a disconnect.
            isConnected = status == STATUS_CONNECTED;
            // A disconnect therefore produces two events: onConnectStatusChanged and then
            // onDisconnect.
            if (status == STATUS_DISCONNECTED) {
                CallbackUtil.onKeepAliveCallback(
                        "onDisconnect"
                        , status
                        , mDataCallback);
            }
        }
    };

    private BluetoothBondListener mBluetoothBondListener = new BluetoothBondListener() {
        @Override
        public void onBondStateChanged(String mac, int bondState) {
            CallbackUtil.onKeepAliveCallback(
                    "onBondStateChanged"
                    , bondState
                    , mDataCallback);
        }
    };

    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            CallbackUtil.onKeepAliveCallback(
                    "onBluetoothStateChanged"
                    , openOrClosed
                    , mDataCallback);
        }
    };

    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onDeviceFounded(SearchResult result) {
        // Only the name and address of each found device are passed on.
        JSONObject object = new JSONObject();
        object.put("name", result.getName());
        object.put("address", result.getAddress());
        CallbackUtil.onKeepAliveCallback(
                "onDeviceFounded"
                , object
                , mDataCallback);
    }

    @Override
    public void onSearchStopped() {
    }

    @Override
    public void onSearchCanceled() {
    }

    /**
     * Builds the hex command frame carrying the current date and time, followed by a checksum byte.
     */
    public static String getSendHex(int command) {
        // Frame layout: 0x5A, 10, command, then yy MM dd HH mm ss each as its plain numeric value
        // (minute 33 becomes 0x21), then one checksum byte. That makes 10 bytes, or 20 uppercase
        // hex characters.
        String currentTime = ZTimeTool.getCurrentDateTime("yy-MM-dd-HH-mm-ss");
        String[] split = currentTime.split("-");
        if (split.length == 6) {
            int year = Integer.parseInt(split[0]);
            int month = Integer.parseInt(split[1]);
            int day = Integer.parseInt(split[2]);
            int hour = Integer.parseInt(split[3]);
            int min = Integer.parseInt(split[4]);
            int second = Integer.parseInt(split[5]);
            // 0x5A (90) plus 10 account for the 100, and 2 is added on top, so the check value is
            // the sum of the nine frame bytes plus 2. Example: command 0 with time fields summing
            // to 150 gives 252, which is kept as is.
            int checkValue = 100 + command + year + month + day + hour + min + second + 2;
            // Above 255 the value is reduced modulo 0xff (255), not 256. Example: fields summing
            // to 200 give 302, and 302 % 255 = 47, or 0x2F.
            if (checkValue > 0xff) {
                checkValue = checkValue % 0xff;
            }
            byte[] temp = new byte[]{(byte) 0x5a, (byte) 10, (byte) command, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) min, (byte) second};
            String send1 = ZHexUtil.encodeHexStr(temp);
            String s = ZHexUtil.encodeHexStr(new byte[]{(byte) checkValue});
            int length = s.length();
            // Only the last two hex digits of the check byte's encoding are appended, and the
            // whole frame is uppercased.
            return String.format("%s%s", send1, s.substring(length - 2, length)).toUpperCase();
        } else {
            // An empty string comes back when the formatted time does not split into six parts.
            return "";
        }
    }

    private void getVersion(byte[] mVersion) {
        if (mVersion == null) {
            return;
        }
        int len = mVersion.length;
        // Only frames whose first byte is 0x55 are examined further.
        if (mVersion[0] != (byte) 0x55) {
            return;
        }
        byte commandType = mVersion[2];
    }

    private void getBleInfo(byte[] macBytes) {
        if (macBytes == null) {
            return;
        }
        // Only 15- or 18-byte frames that start with 0x55 and carry command byte 0x00 pass these
        // checks.
        if (macBytes.length != 18 && macBytes.length != 15) {
            return;
        }

        if (macBytes[0] != (byte) 0x55) {
            return;
        }

        if (macBytes[2] != 0x00) {
            return;
        }
        byte[] temp = new byte[9];
        System.arraycopy(macBytes, 8, temp, 0, 9);
        String s = ZDigitalTransTool.bytetoString(temp);
        byte btChargle = macBytes[4];
    }

    private void showContent(byte[] content) {
        if (content == null) {
            return;
        }

        // Frames that do not start with 0x55, or whose command byte at index 2 is not 0x03, are
        // dropped without any event.
        if (content[0] != (byte) 0x55) {
            return;
        }

        byte commandType = content[2];
        if (commandType != 0x03) {
            return;
        }
        byte substate = content[3];
        byte maxTemperature = content[4];
        byte btChargle = content[5];
        byte btPower = content[6];
        byte btSignal = content[7];
        // measurement frame: temperature in little-endian at bytes 9..10, in hundredths of a degree
        byte[] temp = new byte[2];
        // Byte 10 goes first, so the hex string reads high byte first. Example: bytes 9 and 10 of
        // 0x6E and 0x0E give "0E6E", which is 3694, or 36.94 after division.
        temp[0] = content[10];
        temp[1] = content[9];
        String hex = ZHexUtil.encodeHexStr(temp);
        int value = Integer.valueOf(hex, 16);
        Log.e("zdw", "value --" + value);
        // Dividing by the double 100.00 keeps the hundredths; the result is then formatted by
        // StringUtil.formatTo1ROUNDDOWN.
        double degree = value / 100.00;
        String temperature = StringUtil.formatTo1ROUNDDOWN(degree);

        // The timestamp is the phone's clock when the frame arrives, not a time taken from the
        // frame.
        String result = ZTimeTool.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
        JSONObject object = new JSONObject();
        object.put("temperature", temperature);
        object.put("datetime", result);
        CallbackUtil.onKeepAliveCallback(
                "onTemperature"
                , object
                , mDataCallback);
    }
}
