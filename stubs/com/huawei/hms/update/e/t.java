/*
 * Stand-in for the update SDK's class that handler u works for (not served): each access method
 * hands the message's bundle to t's own handling, which the SDK's update steps fill in.
 */
package com.huawei.hms.update.e;

import android.os.Bundle;

public class t {
    static void access$4900(t owner, Bundle bundle) {
        owner.a(bundle);
    }

    static void access$6200(t owner, Bundle bundle) {
        owner.b(bundle);
    }

    static void access$6900(t owner, Bundle bundle) {
        owner.c(bundle);
    }

    protected void a(Bundle bundle) {
    }

    protected void b(Bundle bundle) {
    }

    protected void c(Bundle bundle) {
    }
}
