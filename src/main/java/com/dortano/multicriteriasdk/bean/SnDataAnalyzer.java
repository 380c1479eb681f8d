/*
 * Holds one analyzer reading: a float result with a unit, a test time and a device MAC. It is
 * parceled as one float and three strings, and the Parcel constructor reads them back in the same
 * order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分析仪（糖化血红蛋白、生化、尿液、铁蛋白）的检测结果
 */
public class SnDataAnalyzer implements Parcelable {
    /**
     * A primitive, so an unset result reads as 0 and cannot be told apart from a real zero.
     */
    private float result;
    private String unit;
    private String testTime;
    private String mac;

    public SnDataAnalyzer() {
    }

    public float getResult() {
        return result;
    }

    public void setResult(float result) {
        this.result = result;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (result, unit, testTime, mac) must match the constructor below.
        dest.writeFloat(result);
        dest.writeString(unit);
        dest.writeString(testTime);
        dest.writeString(mac);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected SnDataAnalyzer(Parcel in) {
        result = in.readFloat();
        unit = in.readString();
        testTime = in.readString();
        mac = in.readString();
    }

    public static final Creator<SnDataAnalyzer> CREATOR = new Creator<SnDataAnalyzer>() {
        @Override
        public SnDataAnalyzer createFromParcel(Parcel in) {
            return new SnDataAnalyzer(in);
        }

        @Override
        public SnDataAnalyzer[] newArray(int size) {
            return new SnDataAnalyzer[size];
        }
    };
}
