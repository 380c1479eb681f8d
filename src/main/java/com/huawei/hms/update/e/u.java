/*
 * Passes the Bundle carried by each message to one of three static accessors on the owning t,
 * chosen by the message code (101, 102 or 103); any other code is ignored.
 */
package com.huawei.hms.update.e;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class u extends Handler {
    final t a;

    u(t owner) {
        this.a = owner;
    }

    @Override
    public void handleMessage(Message message) {
        // The cast assumes every message posted here carries a Bundle in obj; any other object
        // type makes it throw ClassCastException.
        Bundle bundle = (Bundle) message.obj;
        int what = message.what;
        if (what == 101) {
            t.access$4900(this.a, bundle);
        } else if (what == 102) {
            t.access$6200(this.a, bundle);
        } else if (what == 103) {
            t.access$6900(this.a, bundle);
        }
    }
}
