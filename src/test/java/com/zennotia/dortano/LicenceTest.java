package com.zennotia.dortano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.zennotia.dortano.http.CheckManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.DortanoServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        DortanoServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DortanoServer.stop();
    }

    @Test
    public void licenceIsRefused() throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        CheckManager.check(RuntimeEnvironment.getApplication(), new CheckManager.OnResultListener() {
            @Override
            public void onResult(boolean enable, String message) {
                result[0] = enable;
                result[1] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(false, result[0]);
        assertEquals("licence not granted", result[1]);
    }
}
