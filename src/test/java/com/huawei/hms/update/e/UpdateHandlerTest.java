/*
 * Posts messages with codes 101 to 104 through handler u and records which overridden method of t
 * receives each bundle. The expected list requires 101, 102 and 103 to reach a, b and c in that
 * order, each with its own Bundle as the message object, and requires 104 to reach none of them.
 */
package com.huawei.hms.update.e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {
    @Test
    public void eachMessageReachesItsMethodWithItsBundle() {
        final List<Object> calls = new ArrayList<>();
        u handler = new u(new t() {
            @Override
            protected void a(Bundle bundle) { calls.add("a"); calls.add(bundle); }

            @Override
            protected void b(Bundle bundle) { calls.add("b"); calls.add(bundle); }

            @Override
            protected void c(Bundle bundle) { calls.add("c"); calls.add(bundle); }
        });
        Bundle b101 = new Bundle(), b102 = new Bundle(), b103 = new Bundle();
        handler.obtainMessage(101, b101).sendToTarget();
        handler.obtainMessage(102, b102).sendToTarget();
        handler.obtainMessage(103, b103).sendToTarget();
        handler.obtainMessage(104, new Bundle()).sendToTarget();
        // Runs every message still queued on the main looper before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList("a", b101, "b", b102, "c", b103), calls);
    }
}
