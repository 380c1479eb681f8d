/*
 * Runs the SDK's authentication, reading delivery and report calls against the local
 * DortanoServer, which is started once before all tests and stopped after them, so every test
 * shares its recorded readings. Before each test the SDK manager is re-initialised with
 * Robolectric's application. Answer turns the asynchronous BaseCallBack into a latch the test can
 * wait on, and readingsOf polls the server until an upload has arrived. A report request is sent
 * only after that poll, so the server already holds the reading the report must return.
 */
package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.db.SharedPreferencesUtils;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.ReportRequest;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.dortano.multicriteriasdk.utils.SinoSharedPreferences;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.DortanoServer;

/** The SDK's server calls behind the licence check, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkServerCallsTest {
    private Application app;

    /**
     * The server lives for the whole class rather than per test, so a reading uploaded in one test
     * stays visible to later ones.
     */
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
        // Each test may get a fresh application object, so the manager is bound to the current one
        // before every test.
        MulticriteriaSDKManager.init(app);
    }

    /**
     * Records whichever branch of the callback fires first; the latch starts at 1, so either
     * onSuccess or onError releases await. After a success, code stays 0 and msg null; after an
     * error, data stays null.
     */
    static class Answer implements BaseCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        JsonObject data;
        int code;
        String msg;

        @Override
        public void onSuccess(BaseHttpResult baseHttpResult) {
            // getAsJsonObject throws if the result data is not a JSON object, and countDown is
            // then never reached, so await fails after its timeout.
            data = baseHttpResult.getData().getAsJsonObject();
            done.countDown();
        }

        @Override
        public void onError(int statusCode, String msg) {
            this.code = statusCode;
            this.msg = msg;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // A missing answer fails the test after 10 seconds instead of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    static class DeviceReport extends ReportRequest {
        String mac;
    }

    private static DeviceDetectionData glucose(float value) {
        SnDataEaka eaka = new SnDataEaka();
        eaka.setGlucose(value);
        DeviceDetectionData data = new DeviceDetectionData();
        data.setSnDataEaka(eaka);
        return data;
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, about 5 s, and stops after the first pass that
     * finds any reading whose device.mac matches. Each pass rescans every reading the server
     * holds, and an empty list comes back if none arrives in time.
     */
    private static List<JsonObject> readingsOf(String mac) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            for (JsonObject reading : DortanoServer.readings()) {
                if (mac.equals(reading.getAsJsonObject("device").get("mac").getAsString())) found.add(reading);
            }
        }
        return found;
    }

    @Test
    public void authenticationAnswersTheRefusal() throws Exception {
        // A one-element array lets the anonymous listener hand its result back to the test thread.
        final AuthStatus[] status = new AuthStatus[1];
        final CountDownLatch done = new CountDownLatch(1);
        MulticriteriaSDKManager.authentication(new AuthStatusListener() {
            @Override
            public void onAuthStatus(AuthStatus authStatus) {
                status[0] = authStatus;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The server refuses with code 40001, and the refusal must leave the stored auth info
        // empty and AuthUtils reporting it as not valid.
        assertEquals(40001, status[0].getCode());
        assertEquals("sdk not authorized", status[0].getMsg());
        assertEquals("", SinoSharedPreferences.getInstance().getAuthInfo());
        assertFalse(AuthUtils.isAuthValid());
    }

    @Test
    public void readingDeliveryStaysGatedByAuth() {
        final List<DeviceDetectionData> delivered = new ArrayList<>();
        MulticriteriaSDKManager.addSnCallBack(new SnCallBack() {
            @Override
            public void onDataComing(SNDevice snDevice, DeviceDetectionData deviceDetectionData) {
                delivered.add(deviceDetectionData);
            }

            @Override
            public void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState) {
            }

            @Override
            public void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState deviceDetectionState) {
            }

            @Override
            public void complete() {
            }
        });
        SnDeviceReceiver.sendDeviceData(app, new SNDevice(SNDevice.DEVICE_EA_12, "AA:00:00:00:00:01"), glucose(5.6f));
        // Idling the main looper runs any pending broadcast delivery, so an empty list really
        // means the reading was held back rather than not yet delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void reportsAnswerWithTheServersRecordOfTheUploadedReading() throws Exception {
        HttpUtils.uploadDetectionData(new SNDevice(SNDevice.DEVICE_EA_12, "AA:00:00:00:00:03"), glucose(4.2f));
        // The returned list is ignored; the call only waits until the server has recorded the
        // upload, so the report below can include it.
        readingsOf("AA:00:00:00:00:03");

        DeviceReport request = new DeviceReport();
        // The report request names the device through the mac field that DeviceReport adds to
        // ReportRequest.
        request.mac = "AA:00:00:00:00:03";
        Answer byRequest = new Answer();
        MulticriteriaSDKManager.generateReport(request, byRequest);
        assertEquals(4.2f, glucoseOf(byRequest.await().data), 0.001f);

        Answer byJson = new Answer();
        // The same report is asked for as raw JSON, naming the device by mac inside a devices
        // array; both forms must return the 4.2 reading.
        MulticriteriaSDKManager.generateReport("{\"devices\":[{\"mac\":\"AA:00:00:00:00:03\"}]}", byJson);
        assertEquals(4.2f, glucoseOf(byJson.await().data), 0.001f);
    }

    private static float glucoseOf(JsonObject report) {
        // Reads readings[0].data.snDataEaka.glucose, so it throws if the report holds no readings.
        return report.getAsJsonArray("readings").get(0).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("snDataEaka").get("glucose").getAsFloat();
    }

    @Test
    public void failuresAnswerOnError() throws Exception {
        // The SDK's IP_ADDRESS preference is pointed at loopback port 1; the call must then end in
        // onError with code -1 and a message. The finally block removes the override so that later
        // tests reach the normal server address.
        SharedPreferencesUtils.put(SharedPreferencesUtils.IP_ADDRESS, "http://127.0.0.1:1/", app);
        try {
            Answer unreachable = new Answer();
            MulticriteriaSDKManager.generateReport("{}", unreachable);
            assertEquals(-1, unreachable.await().code);
            assertNotNull(unreachable.msg);
        } finally {
            SharedPreferencesUtils.remove(SharedPreferencesUtils.IP_ADDRESS, app);
        }
    }
}
