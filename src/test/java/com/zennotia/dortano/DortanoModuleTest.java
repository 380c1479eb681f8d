/*
 * Robolectric tests for DortanoModule and the DortanoAppProxy hook, run against a loopback
 * DortanoServer that is started once for the class and stopped after it. Before each test there is
 * a fresh Activity, both Bluetooth permissions are granted, the adapter is enabled, and a new
 * module is bound to a WXSDKInstance on that Activity. Callback payloads collect in one list, in
 * arrival order. The tests cover the licence check's answers, the refused licence blocking auth,
 * scan and connect, the permission replies, and the activity events stopping and restarting the
 * SDK's LE scans.
 */
package com.zennotia.dortano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.ScanManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.dortano.http.CheckManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.DortanoServer;

/** The plug-in's jobs from its hook and JS methods, with the licence stand-in refusing. */
@RunWith(RobolectricTestRunner.class)
public class DortanoModuleTest {
    private static final String MAC = "11:22:33:44:55:66";
    /**
     * Both invoke kinds append here, so a test can compare every payload, in order, as one JSON
     * array. The list is synchronized so that adds from another thread are not lost.
     */
    private final List<Object> replies = Collections.synchronizedList(new ArrayList<>());
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            replies.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            replies.add(data);
        }
    };
    private Application app;
    private Activity activity;
    private DortanoModule module;

    @BeforeClass
    public static void startServer() throws Exception {
        DortanoServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DortanoServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With permissions granted and the adapter on, a scan or connect that does not happen
        // cannot be blamed on either of them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MulticriteriaSDKManager.finishAll();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new DortanoModule();
        // The instance's context is the Activity, so any permission request the module makes is
        // recorded by shadowOf(activity).
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * Each running LE scan holds one callback in the shadow scanner, so the set's size counts the
     * running scans.
     */
    private static Set<?> leScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    @Test
    public void startInitsSdkAndStoresTheLicenceRefusal() throws Exception {
        // as if an earlier check had said yes: the one at start must take it back
        CheckManager.enable = true;
        new DortanoAppProxy().onCreate(app);
        assertEquals(app, MulticriteriaSDKManager.getApplication());
        // The check answers on another thread, so this polls every 50 ms for at most 100 rounds (5
        // seconds) and stops as soon as enable turns false.
        for (int i = 0; i < 100 && CheckManager.enable; i++) Thread.sleep(50);
        assertFalse(CheckManager.enable);
    }

    @Test
    public void licenceCheckAnswersRefusedEvenWithoutServer() throws Exception {
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        // Counts down once for each of the two check calls below.
        final CountDownLatch done = new CountDownLatch(2);
        CheckManager.OnResultListener listener = new CheckManager.OnResultListener() {
            @Override
            public void onResult(boolean enable, String message) {
                results.add(enable + " " + message);
                done.countDown();
            }
        };
        CheckManager.check(app, listener);
        // Waits up to 200 × 50 ms (10 seconds) for the first answer, so that it arrives while the
        // server is still up.
        for (int i = 0; i < 200 && done.getCount() == 2; i++) Thread.sleep(50);
        DortanoServer.stop();
        try {
            CheckManager.check(app, listener);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // Restarting in finally leaves the server running for later tests and for stopServer.
            DortanoServer.start();
        }
        assertEquals("false licence not granted", results.get(0));
        // Without a server the answer is still false, but its message must differ from the
        // refusal's.
        assertTrue(results.get(1), results.get(1).startsWith("false ") && !results.get(1).equals(results.get(0)));
    }

    @Test
    public void refusedLicenceStopsAuthScanAndConnect() {
        assertFalse(CheckManager.enable);
        module.setEventCallback(callback);
        module.auth(callback);
        module.startScan(new JSONObject());
        module.startConnect(JSON.parseArray("[{\"type\":1,\"address\":\"" + MAC + "\"}]"));
        // Runs everything posted to the main looper, so work the calls queued has happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(ScanManager.getInstance().isScanning());
        assertTrue(leScans().isEmpty());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void checkPermissionsAnswersDeniedThenGranted() {
        module.checkPermissions(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the first request with three denied results (-1); the second answer reuses the
        // same request code with three granted results (0).
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        module.checkPermissions(callback);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        assertEquals("[{\"code\":-1,\"data\":\"\"},{\"code\":0,\"data\":\"\"}]", JSON.toJSONString(replies));
    }

    @Test
    public void ungatedCallsReachTheSdk() {
        // Calls the SDK directly with the module as its listener, bypassing the module's JS
        // methods.
        MulticriteriaSDKManager.scanDevice(activity, "", false, 10, module);
        assertTrue(ScanManager.getInstance().isScanning());
        module.stopScan();
        assertFalse(ScanManager.getInstance().isScanning());

        MulticriteriaSDKManager.startConnect(Collections.singletonList(new SNDevice(SNDevice.DEVICE_EA_12, MAC)));
        // One device to connect gives one LE scan.
        assertEquals(1, leScans().size());
        module.onActivityPause();
        assertTrue(leScans().isEmpty());
        module.onActivityResume();
        assertEquals(1, leScans().size());
        // Adds an entry so that the emptiness check after destroy proves the map was cleared.
        MulticriteriaSDKManager.stateHashMap.put(MAC, null);
        module.onActivityDestroy();
        assertTrue(leScans().isEmpty());
        assertTrue(MulticriteriaSDKManager.stateHashMap.isEmpty());
    }
}
