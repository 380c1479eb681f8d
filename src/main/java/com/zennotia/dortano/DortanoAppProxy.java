package com.zennotia.dortano;

import android.app.Application;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.zennotia.dortano.http.CheckManager;

import io.dcloud.weex.AppHookProxy;

public class DortanoAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        MulticriteriaSDKManager.init(application);
        // The outcome is stored in CheckManager.enable. DortanoModule methods guarded by check()
        // do nothing while it is false.
        CheckManager.check(application, new CheckManager.OnResultListener() {
            @Override
            public void onResult(boolean enable, String message) {
                CheckManager.enable = enable;
            }
        });
    }

}
