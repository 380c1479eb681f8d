/*
 * Checks CreativeHealthSdkWXModule the way the Weex host calls it: adapter control, bonded
 * devices, discovery, connecting by name, and the monitor session. The session frames are built
 * with SpotSendCMDThread.pack. setUp starts the app proxy and gives the module a WXSDKInstance
 * over a live activity. It routes the Bluetooth and spot-check callbacks into recorder lists and
 * bonds two devices. connect takes the shadow socket's streams before connecting, so feed writes
 * the monitor's replies and expectSent reads the commands the module sent. await pumps the main
 * looper until enough events arrive and returns them as fastjson values, which expect compares
 * against JSON text. tearDown stops the session and disconnects.
 */
package com.fennolor.SpotCheck;

import static com.fennolor.SpotCheck.SpotSendCMDThread.Spot_Cmd.*;
import static com.fennolor.SpotCheck.SpotSendCMDThread.pack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.valvotia.creativehealthsdkwx.CreativeHealthAppProxy;
import com.valvotia.creativehealthsdkwx.CreativeHealthSdkWXModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/** The plug-in's jobs as the host joins them; Robolectric's adapter and RFCOMM socket play the monitor. */
@RunWith(RobolectricTestRunner.class)
public class CreativeHealthTest {
    /**
     * Vector holds the recorded payloads: bt for Bluetooth events, spot for monitor events, and
     * replies for answers passed straight to a call's own callback. The module may fill them from
     * its worker threads while the test reads their sizes.
     */
    private final List<Object> bt = new Vector<>(), spot = new Vector<>(), replies = new Vector<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The names matter, because the module connects by device name.
     */
    private final BluetoothDevice monitorA = device("Monitor-A", "00:11:22:33:44:55"), other = device("Other", "00:11:22:33:44:66");
    private CreativeHealthSdkWXModule module;
    private PipedOutputStream feeder;
    private PipedInputStream sink;

    @Before
    public void setUp() {
        new CreativeHealthAppProxy().onCreate(app);
        module = new CreativeHealthSdkWXModule();
        // The module is given a WXSDKInstance over an activity that setup() has driven through its
        // start-up lifecycle.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.setBluetoothCallback(recorder(bt));
        module.setSpotCheckCallback(recorder(spot));
        // A LinkedHashSet keeps the bonding order, so the bonded list is Monitor-A first and then
        // Other.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(monitorA, other)));
    }

    @After
    public void tearDown() {
        module.Stop();
        module.disConnect();
    }

    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static JSCallback recorder(List<Object> list) {
        return new JSCallback() {
            // Both invoke forms record the payload, since the module may call either.
            public void invoke(Object data) { list.add(data); }
            public void invokeAndKeepAlive(Object data) { list.add(data); }
        };
    }

    /** Runs the main looper until the list holds n payloads; returns them as JSON. */
    private static Object await(List<Object> list, int n) throws Exception {
        // Waits at most about 3 s (300 × 10 ms). A short list is still returned and then fails the
        // JSON comparison, instead of failing as a timeout.
        for (int i = 0; i < 300 && list.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The JSON round trip turns the module's payload objects into fastjson maps and lists that
        // can equal a parsed expectation.
        return JSON.parse(JSON.toJSONString(list));
    }

    private static void expect(String json, Object actual) {
        // Both sides are parsed, so key order and the single-quoted, unquoted-key style of the
        // expected strings do not matter.
        assertEquals(JSON.parse(json), actual);
    }

    /** Connects to Monitor-A over the shadow's RFCOMM socket and starts a session. */
    private void connect() throws Exception {
        BluetoothSocket socket = monitorA.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ReflectionHelpers.setField(socket, "mDevice", monitorA);
        // The feeder and sink are taken before module.connect, from a socket of the same device
        // the module will open.
        feeder = shadowOf(socket).getInputStreamFeeder();
        sink = shadowOf(socket).getOutputStreamSink();
        module.connect("Monitor-A");
        // onConnected must be the first Bluetooth event; only then does Start begin the session.
        expect("[{type:'onConnected',data:{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'}}]", await(bt, 1));
        module.Start();
    }

    private void feed(byte[]... frames) throws Exception {
        for (byte[] frame : frames) {
            feeder.write(frame);
        }
        // A single flush after all writes lets the module's reader see the frames together.
        feeder.flush();
    }

    /** Asserts the frames the monitor receives next. */
    private void expectSent(byte[]... frames) throws Exception {
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            want.write(frame);
        }
        byte[] got = new byte[want.size()];
        // Reads until exactly the expected number of bytes has arrived or about 3 s have passed;
        // any missing tail stays zero and shows up in the printed comparison. Bytes beyond the
        // expected length stay in the sink.
        for (int n = 0, i = 0; n < got.length && i < 300; i++) {
            if (sink.available() > 0) n += sink.read(got, n, got.length - n); else Thread.sleep(10);
        }
        assertEquals(Arrays.toString(want.toByteArray()), Arrays.toString(got));
    }

    @Test
    public void bluetoothIsOpenOpenClose() throws Exception {
        // With the adapter off, the answers run: isOpen false, open true, isOpen true, close true,
        // isOpen false.
        shadowOf(adapter).setEnabled(false);
        JSCallback cb = recorder(replies);
        module.isOpen(cb);
        module.open(cb);
        module.isOpen(cb);
        module.close(cb);
        module.isOpen(cb);
        assertEquals("[false, true, true, true, false]", replies.toString());
    }

    @Test
    public void bondedDevices() throws Exception {
        module.getBondedDevices(recorder(replies));
        expect("[[{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'},{name:'Other',type:0,address:'00:11:22:33:44:66'}]]", await(replies, 1));
    }

    @Test
    public void discoveryFindsDevicesOnce() throws Exception {
        module.discovery();
        assertTrue(adapter.isDiscovering());
        // Other is announced twice, but it must be reported once; the completed list keeps the
        // order of first discovery, and getDeviceList returns the same list.
        for (BluetoothDevice device : Arrays.asList(other, monitorA, other)) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        module.stopDiscovery();
        assertFalse(adapter.isDiscovering());
        String both = "[{name:'Other',type:0,address:'00:11:22:33:44:66'},{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'}]";
        expect("[{type:'onFindDevice',data:{name:'Other',type:0,address:'00:11:22:33:44:66'}},"
                + "{type:'onFindDevice',data:{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'}},"
                + "{type:'onDiscoveryCompleted',data:" + both + "}]", await(bt, 3));
        module.getDeviceList(recorder(replies));
        expect("[" + both + "]", await(replies, 1));
    }

    @Test
    public void connectByNameAndDisconnect() throws Exception {
        module.connect("Nobody");
        // An unknown name fails with the module's not-found message; bt is cleared so that the
        // following awaits count from zero.
        expect("[{type:'onConnectFail',data:'未找到设备：Nobody'}]", await(bt, 1));
        bt.clear();
        connect();
        // Connecting again to the already connected Monitor-A gives onConnectLocalDevice after the
        // first onConnected.
        module.connect("Monitor-A");
        expect("[{type:'onConnected',data:{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'}},"
                + "{type:'onConnectLocalDevice',data:{name:'Monitor-A',type:0,address:'00:11:22:33:44:55'}}]", await(bt, 2));
        // An ACL-disconnected broadcast for the monitor must come out as a third event, of type
        // onException.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, monitorA));
        assertEquals("onException", JSON.parseArray(JSON.toJSONString(await(bt, 3))).getJSONObject(2).getString("type"));
        module.disConnect();
        assertFalse(monitorA.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
    }

    @Test
    public void sessionStartPauseContinueStop() throws Exception {
        // Before connect there is no session, so this query must not reach the sink; the following
        // expectSent sees a single spo2Status frame.
        module.QuerySpO2Status();
        connect();
        module.QuerySpO2Status();
        expectSent(pack(spo2Status));
        // The two ECG wave samples fed before the pause do not turn up in the later real-time
        // data, which ends up empty.
        feed(pack(ecgWave, 1, 2), pack(spo2Action, 0));
        await(spot, 1);
        // While paused, the fed spo2Action 1 must give no event; the 200 ms sleep gives the reader
        // time to take and drop it.
        module.Pause();
        feed(pack(spo2Action, 1));
        Thread.sleep(200);
        module.Continue();
        feed(pack(ecgRealTime, 70, 0, 1));
        expect("[{type:'OnGetSpO2Action',data:0},{type:'OnGetECGRealTime',data:{ecgData:{data:[]},nHR:70,bLeadoff:false,nMax:1}}]", await(spot, 3));
        // After Stop, a query sends nothing, and a fed spo2Action 2 gives no event; counting
        // "type" keys in the JSON text shows the event count stays at 2.
        module.Stop();
        module.QuerySpO2Status();
        feed(pack(spo2Action, 2));
        Thread.sleep(200);
        assertEquals(2, await(spot, 3).toString().split("type").length - 1);
        assertEquals(0, sink.available());
    }

    @Test
    public void spo2() throws Exception {
        connect();
        // The perfusion index arrives in hundredths (250 → 2.5), probe flag 1 reads as true, and
        // the wave frame carries (value, flag) pairs.
        feed(pack(spo2Action, 1), pack(spo2Param, 98, 72, 250, 1, 0), pack(spo2Wave, 50, 1, 60, 0), pack(spo2Status, 1, 2, 3, 4, 5));
        expect("[{type:'OnGetSpO2Action',data:1},{type:'OnGetSpO2Param',data:{nSpO2:98,nPR:72,nPI:2.5,bProbe:true,nMode:0}},"
                + "{type:'OnGetSpO2Wave',data:[{data:50,flag:1},{data:60,flag:0}]},"
                + "{type:'OnGetSpO2Status',data:{nStatus:1,nHWMajor:2,nHWMinor:3,nSWMajor:4,nSWMinor:5}}]", await(spot, 4));
    }

    @Test
    public void nibp() throws Exception {
        connect();
        module.SetNIBPAction(true);
        module.SetNIBPMode(2);
        module.QueryNIBPStatus();
        module.SetNIBPAction(false);
        expectSent(pack(nibpAction, 1), pack(nibpMode, 2), pack(nibpStatus), pack(nibpAction, 0));
        // Real-time 1,165 reads as a heartbeat plus a pressure of 165; the empty nibpAdjusting
        // frame gives an event with no data.
        feed(pack(nibpAction, 1), pack(nibpMode, 2), pack(nibpStatus, 1, 1, 0, 2, 0), pack(nibpRealTime, 1, 165),
                pack(nibpAdjusting), pack(nibpResult, 1, 72, 93, 121, 79, 1, 0));
        expect("[{type:'OnGetNIBPAction',data:1},{type:'OnGetNIBPMode',data:2},"
                + "{type:'OnGetNIBPStatus',data:{nStatus:1,nHWMajor:1,nHWMinor:0,nSWMajor:2,nSWMinor:0}},"
                + "{type:'OnGetNIBPRealTime',data:{bHeartbeat:true,nBldPrs:165}},{type:'NIBP_StartStaticAdjusting'},"
                + "{type:'OnGetNIBPResult',data:{bHR:true,nPR:72,nMAP:93,nSYS:121,nDIA:79,nGrade:1,nBPErr:0}}]", await(spot, 6));
    }

    @Test
    public void ecg() throws Exception {
        connect();
        module.SetECGAction(true);
        module.QueryECGVer();
        module.SetECGAction(false);
        expectSent(pack(ecgAction, 1), pack(ecgVer), pack(ecgAction, 0));
        // Wave frames accumulate, so the next real-time frame carries all three samples, 2048,
        // 2100 and 1990.
        feed(pack(ecgAction, 1), pack(ecgVer, 1, 0, 2, 3), pack(ecgWave, 2048, 2100), pack(ecgWave, 1990),
                pack(ecgRealTime, 75, 0, 2), pack(ecgGain, 1, 2), pack(ecgResult, 0, 75));
        expect("[{type:'OnGetECGAction',data:1},{type:'OnGetECGVer',data:{nHWMajor:1,nHWMinor:0,nSWMajor:2,nSWMinor:3}},"
                + "{type:'OnGetECGRealTime',data:{ecgData:{data:[2048,2100,1990]},nHR:75,bLeadoff:false,nMax:2}},"
                + "{type:'onGetECGGain',data:{hGain:1,dGain:2}},{type:'OnGetECGResult',data:{nResult:0,nHR:75}}]", await(spot, 5));
    }

    @Test
    public void glucoseUricAcidCholesterol() throws Exception {
        connect();
        module.QueryGluStatus();
        expectSent(pack(gluStatus));
        // Results arrive in hundredths: 560 → 5.6 glucose, 35 → 0.35 uric acid, and 420 → 4.2
        // cholesterol.
        feed(pack(gluStatus, 0, 1, 0, 1, 2), pack(gluDeviceType, 1), pack(gluAction, 1), pack(gluResult, 560, 0, 1),
                pack(uaResult, 35, 1), pack(cholResult, 420, 1));
        expect("[{type:'OnGetGluStatus',data:{nStatus:0,nHWMajor:1,nHWMinor:0,nSWMajor:1,nSWMinor:2}},"
                + "{type:'OnGetGLU_DeviceType',data:1},{type:'OnGetGLUAction',data:1},{type:'OnGetGlu',data:{fGlu:5.6,nGluStatus:0,unit:1}},"
                + "{type:'OnGetUA',data:{fUA:0.35,unit:1}},{type:'OnGetCHOL',data:{fCHOL:4.2,unit:1}}]", await(spot, 6));
    }

    @Test
    public void temperatureAndWrongCrcDropped() throws Exception {
        connect();
        module.QueryTmpStatus();
        expectSent(pack(tmpStatus));
        byte[] bad = pack(tmpResult, 0, 0, 4100, 0, 0);
        // Raising the last byte breaks the frame's check, so the 4100 reading must be dropped,
        // while the later 3650 arrives as 36.5.
        bad[bad.length - 1]++;
        feed(pack(tmpStatus, 0, 1, 0, 1, 0), bad, pack(tmpAction, 1), pack(tmpResult, 0, 0, 3650, 0, 1));
        expect("[{type:'OnGetTmpStatus',data:{nStatus:0,nHWMajor:1,nHWMinor:0,nSWMajor:1,nSWMinor:0}},{type:'OnGetTMPAction',data:1},"
                + "{type:'OnGetTmp',data:{bManualStart:false,bProbeOff:false,fTmp:36.5,nTmpStatus:0,nResultStatus:1}}]", await(spot, 3));
    }

    @Test
    public void deviceIdAndVersionEndTheQueryLoop() throws Exception {
        connect();
        module.QueryDeviceVer();
        expectSent(pack(deviceID));
        // Each 16-bit value holds two ID characters, high byte first, so 'C','H' and '0','1' read
        // as "CH01".
        feed(pack(deviceID, 'C' << 8 | 'H', '0' << 8 | '1'), pack(deviceVer, 1, 2, 3, 4, 1, 80), pack(iapVer, 1, 2, 1));
        expect("[{type:'OnGetDeviceID',data:'CH01'},{type:'OnGetDeviceVer',data:{nHWMajor:1,nHWMinor:2,nSWMajor:3,nSWMinor:4,nPower:1,nBattery:80}},"
                + "{type:'onIAP_version',data:{hwVersion:1,swVersion:2,state:1}}]", await(spot, 3));
        // Once answered, the query must not be sent again: the sink is drained, and no new bytes
        // may appear in the next 300 ms.
        Thread.sleep(150);
        sink.skip(sink.available());
        Thread.sleep(300);
        assertEquals(0, sink.available());
    }

    @Test
    public void powerOffAndConnectionLost() throws Exception {
        connect();
        feed(pack(powerOff));
        await(spot, 1);
        // Closing the feeder ends the monitor's input stream, which must give OnConnectLose after
        // OnGetPowerOff.
        feeder.close();
        expect("[{type:'OnGetPowerOff'},{type:'OnConnectLose'}]", await(spot, 2));
    }
}
