/*
 * Stand-in for the uni-app runtime's app hook (not served): the host calls onCreate at start.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
