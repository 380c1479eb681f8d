/*
 * Requests the location and phone-state permissions at runtime and reports the outcome to a
 * listener. requestPermissions asks only for the ones not yet held and answers at once when none
 * are missing. Otherwise it stores the listener, and the result arrives later when the host
 * forwards onRequestPermissionsResult here. Only one listener is kept, so a newer request replaces
 * a pending one.
 */
package com.zennotia.dortano;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Request code that identifies this manager's results; results carrying any other code are
     * ignored.
     */
    private static final int PERMISSION_REQ_ID = 32;
    private OnPermissionListener mPermissionListener;

    private static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private PermissionManager() {

    }

    /**
     * 申请定位及电话状态权限，结果需通过 onRequestPermissionsResult 回传
     */
    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        if (activity == null) {
            // Without an activity nothing can be checked, so the listener is told the request
            // succeeded.
            if (listener != null) listener.onCompleted(true, "");
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissions.size() > 0) {
            // The listener is stored only when a system request will be made, and it is not
            // cleared after the result arrives.
            mPermissionListener = listener;
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), PERMISSION_REQ_ID);
            return;
        }
        if (listener != null) listener.onCompleted(true, "");
    }

    /**
     * 需在 onRequestPermissionsResult 回调中调用此方法
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQ_ID) {
            return;
        }
        // An empty result array, which Android can deliver when the request is interrupted,
        // notifies no one.
        if (grantResults != null && grantResults.length > 0) {
            // 判断权限申请结果
            boolean granted = true;
            // Stops at the first denied permission and reports its message, so results [granted,
            // denied, denied] give one false call for the second permission.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
                granted = false;
                if (mPermissionListener != null)
                    mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
                break;
            }
            if (granted) {
                if (mPermissionListener != null) mPermissionListener.onCompleted(true, "");
            }
        }
    }

    /**
     * Maps four storage, camera and microphone permissions to fixed messages, and any other
     * permission yields an empty string.
     */
    private String getPermissionMsg(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "存储卡写权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            return "相机权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "麦克风权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "存储卡读权限被禁止啦！";
        }
        return "";
    }

    /**
     * 权限检测监听接口.
     */
    public interface OnPermissionListener {
        void onCompleted(boolean granted, String permissionMsg);
    }

}
