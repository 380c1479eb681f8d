/*
 * Lazily created singleton that reads and writes the stored authorization string under one
 * SharedPreferences key. It fetches the application context from MulticriteriaSDKManager on each
 * call.
 */
package com.dortano.multicriteriasdk.utils;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.db.SharedPreferencesUtils;

/**
 * SDK本地保存的授权信息（服务端下发的加密串，AuthUtils解密使用）
 */
public class SinoSharedPreferences {

    private static final String AUTH_INFO = "auth_info";

    private static SinoSharedPreferences instance;

    public static SinoSharedPreferences getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (SinoSharedPreferences.class) {
                if (instance == null) {
                    instance = new SinoSharedPreferences();
                }
            }
        }
        return instance;
    }

    private SinoSharedPreferences() {

    }

    public String getAuthInfo() {
        // "" is passed as the default for when nothing has been saved.
        return (String) SharedPreferencesUtils.get(AUTH_INFO, "", MulticriteriaSDKManager.getApplication());
    }

    public void saveAuthInfo(String authInfo) {
        SharedPreferencesUtils.put(AUTH_INFO, authInfo, MulticriteriaSDKManager.getApplication());
    }
}
