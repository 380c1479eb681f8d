/*
 * Parcelable connection state code that can travel in a broadcast; getDesc maps the code to
 * display text, and the parcel form is the single int.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连接状态：0 断开连接，1 连接中，2 连接成功
 */
public class BoothDeviceConnectState implements Parcelable {
    public static final int DEVICE_STATE_DISCONNECTED = 0;
    public static final int DEVICE_STATE_CONNECTING = 1;
    public static final int DEVICE_STATE_CONNECTED = 2;

    private int mState;

    public BoothDeviceConnectState(int state) {
        this.mState = state;
    }

    public int getmState() {
        return mState;
    }

    /**
     * Any code other than 1 or 2 falls to the disconnected text, e.g. 7 reads as disconnected.
     */
    public String getDesc() {
        switch (mState) {
            case DEVICE_STATE_CONNECTING:
                return "连接中";
            case DEVICE_STATE_CONNECTED:
                return "连接成功";
            default:
                return "断开连接";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
    }

    public static final Creator<BoothDeviceConnectState> CREATOR = new Creator<BoothDeviceConnectState>() {
        @Override
        public BoothDeviceConnectState createFromParcel(Parcel in) {
            // Reads the int in the order writeToParcel wrote it, rebuilding the same state.
            return new BoothDeviceConnectState(in.readInt());
        }

        @Override
        public BoothDeviceConnectState[] newArray(int size) {
            return new BoothDeviceConnectState[size];
        }
    };
}
