/*
 * Asks at runtime for coarse location and external storage read and write permissions, and reports
 * the outcome through an OnPermissionListener. requestPermissions either answers at once or starts
 * a system request. In the second case the host activity must pass its onRequestPermissionsResult
 * call on to this singleton, which then reports the first denied permission, or full success, to
 * the listener saved by the request.
 */
package com.zennotia.blemeasure.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Request code that ties the system's answer to this manager; results carrying any other code
     * are ignored.
     */
    private static final int PERMISSION_REQ_ID = 32;

    private static PermissionManager instance;

    public static PermissionManager getInstance() {
        if(instance == null) {
            synchronized (PermissionManager.class) {
                if(instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private PermissionManager() {

    }

    /**
     * Set only when a system request is started and never cleared, so a result goes to the most
     * recent such listener.
     */
    private OnPermissionListener mPermissionListener;

    /**
     * 请求开启功能所需权限
     */
    public void requestPermissions(Activity mActivity, OnPermissionListener listener) {

        // A null activity skips every check and falls through to reporting success.
        if(mActivity != null) {
            List<String> permissions = new ArrayList<>();

            //请求地址权限
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            //请求写入和读取存储卡权限
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Only permissions not yet granted are requested; if all three are already granted,
            // the listener hears true at once and nothing is stored.
            if (permissions.size() > 0) {
                mPermissionListener = listener;
                String[] requestList = permissions.toArray(new String[0]);
                ActivityCompat.requestPermissions(mActivity, requestList, PERMISSION_REQ_ID);
                return;
            }
        }

        //最后触发权限请求完成
        if(listener != null)
            listener.onCompleted(true, "");
    }

    /**
     * 处理权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Empty result arrays are ignored, so the listener gets no call in that case.
        if (requestCode == PERMISSION_REQ_ID && grantResults != null && grantResults.length > 0) {

            boolean hasDeny = false;  //是否有权限被拒

            //循环判断所有权限设置结果
            for(int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if(mPermissionListener != null) {
                        mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
                    }
                    hasDeny = true;
                    break;
                }
            }

            if(!hasDeny) {
                if(mPermissionListener != null) {
                    mPermissionListener.onCompleted(true, "");
                }
            }
        }
    }

    /**
     * Returns a user-facing message for known permissions, or "" for any other.
     */
    private String getPermissionMsg(String permission) {
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "存储卡写权限被禁止啦！";
        } else if(permission.equals(Manifest.permission.CAMERA)) {
            return "相机权限被禁止啦！";
        } else if(permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "麦克风权限被禁止啦！";
        } else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "存储卡读权限被禁止啦！";
        } else if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "定位读权限被禁止啦！";
        }
        return "";
    }

    /**
     * 权限设置回调
     */
    public interface OnPermissionListener {

        /**
         * 权限请求完成
         * @param result  是否全部授予
         * @param msg     被拒权限的提示
         */
        void onCompleted(boolean result, String msg);
    }
}
