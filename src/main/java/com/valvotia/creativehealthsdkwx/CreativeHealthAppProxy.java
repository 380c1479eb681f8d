/*
 * Hooks application start-up so the health-device manager builds its Bluetooth SDK object with the
 * Application.
 */
package com.valvotia.creativehealthsdkwx;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class CreativeHealthAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application app) {

        CreativeHealthManager.getInstance().init(app);
    }

}
