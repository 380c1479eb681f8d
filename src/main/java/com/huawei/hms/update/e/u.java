package com.huawei.hms.update.e;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class u extends Handler {
    final t a;

    u(t owner) {
        this.a = owner;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        Bundle bundle = (Bundle) message.obj;
        int i = message.what;
        if (i == 101) {
            t.access$4900(this.a, bundle);
        } else if (i == 102) {
            t.access$6200(this.a, bundle);
        } else if (i == 103) {
            t.access$6900(this.a, bundle);
        }
    }
}
