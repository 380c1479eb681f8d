/*
 * Parcelable carrier for a device's measurement status plus a Bundle of extra data. The status is
 * written to the parcel as its enum ordinal, or -1 for null, and read back by indexing values().
 * The order of the DetectionStateEnum constants is therefore part of the parcel format. Reordering
 * or inserting constants changes what a written ordinal means to the reader. The numeric status
 * field inside each constant is not what gets parceled.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测量状态
 */
public class DeviceDetectionState implements Parcelable {
    public static final String DEVICE_CORRECTION_CODE_KEY = "device_correction_code";
    private DetectionStateEnum status;

    /**
     * Starts as an empty Bundle. setExtraData, or the parcel constructor after null was written,
     * can replace it with null.
     */
    private Bundle extraData = new Bundle();
    /**
    * 测量状态枚举
    */
    public  enum DetectionStateEnum{
        /**
         * 滴血闪烁状态
         */
        STATE_BLOOD_SPARKLING(1,"滴血闪烁"),
        /**
         * 开始检测
         */
        STATE_START_TEST(2,"开始检测"),
        /**
         * 设备连接正常
         */
        STATE_CONNECTION_SUCCESS(3,"连接正常"),
        /**
         * 测量时间设置成功
         */
        STATE_TIME_SET_SUCCESS(4,"时间设置成功"),
        /**
         * 清除仪器存储的历史数据成功
         */
        STATE_CLEAN_HISTORY_DATA_SUCCESS(5,"清除历史数据成功"),
        /**
         * 清除仪器存储的历史数据失败
         */
        STATE_CLEAN_HISTORY_DATA_FAIL(6,"清除历史数据失败"),
        /**
         * 仪器没有历史数据
         */
        STATE_NO_HISTORY_DATA(7,"历史数据为空"),
        /**
         *仪器错误
         */
        STATE_DEVICE_ERROR(10,"仪器错误"),
        /**
         *仪器关机
         */
        STATE_SHUTDOWN(8,"仪器关机"),
        /**
         *设备信息更新
         */
        DEVICEINFO_UPDATE(9,"设备信息更新"),
        /**
         * Ordinals follow declaration order, not the status codes. STATE_DEVICE_ERROR has ordinal
         * 7 but status 10, and STATE_SHUTDOWN has ordinal 8 with status 8.
         */
        ;

        public final String statusDes;
        /**
         * A display code separate from ordinal(); only the ordinal travels through a Parcel.
         */
        public final int status;


        DetectionStateEnum(int status, String statusDes) {
            this.status = status;
            this.statusDes = statusDes;
        }

        @Override
        public String toString() {
            return "DetectionStateEnum{" +
                    "status=" + status +
                    ", statusDes='" + statusDes + '\'' +
                    '}';
        }
    }


    public static final Creator<DeviceDetectionState> CREATOR = new Creator<DeviceDetectionState>() {
        @Override
        public DeviceDetectionState createFromParcel(Parcel in) {
            return new DeviceDetectionState(in);
        }

        @Override
        public DeviceDetectionState[] newArray(int size) {
            return new DeviceDetectionState[size];
        }
    };

    public DeviceDetectionState() {

    }

    protected DeviceDetectionState(Parcel in) {
        int tmpStatus = in.readInt();
        // Reads must follow the order in writeToParcel, the int first and then the bundle. -1 maps
        // back to null, and any other out-of-range value throws ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : DetectionStateEnum.values()[tmpStatus];
        this.extraData = in.readBundle();
    }

    public DetectionStateEnum getStatus() {
        return status;
    }

    public void setStatus(DetectionStateEnum status) {
        this.status = status;
    }

    /**
     * 附加数据，如纠错码（DEVICE_CORRECTION_CODE_KEY）
     */
    public Bundle getExtraData() {
        return extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }


    /**
     * extraData keeps the empty Bundle from the field initializer.
     */
    public DeviceDetectionState(DetectionStateEnum status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DeviceDetectionState{" +
                "status=" + status +
                ", extraData=" + extraData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal rather than status.status, so sender and receiver must share the same
        // constant order.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeBundle(this.extraData);
    }
}
