/*
 * Reads two facts about the host app from PackageManager: the SHA1 of its signing certificate and
 * an application meta-data value. Both take the context from MulticriteriaSDKManager. Both catch
 * and log every exception, returning null or "" instead.
 */
package com.dortano.multicriteriasdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;

import java.security.MessageDigest;

public class AppUtils {

    /**
     * 应用签名证书的SHA1（大写十六进制，无分隔符），取不到时为null
     */
    public static String getSignatureSha1() {
        try {
            Context context = MulticriteriaSDKManager.getApplication();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; SHA1 yields 20 bytes, so the result is 40 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            // bytesToHex produces lowercase, hence the upper-casing.
            return ByteUtil.bytesToHex(digest).toUpperCase();
        } catch (Exception e) {
            LogUtils.e("AppUtils", "getSignatureSha1: " + e);
            return null;
        }
    }

    /**
     * AndroidManifest中application的meta-data值，没有时为""
     */
    public static String getMetaDataValue(String name) {
        try {
            Context context = MulticriteriaSDKManager.getApplication();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(name) != null) {
                // String.valueOf turns non-string meta-data, such as an integer 5, into "5".
                return String.valueOf(appInfo.metaData.get(name));
            }
        } catch (Exception e) {
            LogUtils.e("AppUtils", "getMetaDataValue: " + e);
        }
        return "";
    }
}
