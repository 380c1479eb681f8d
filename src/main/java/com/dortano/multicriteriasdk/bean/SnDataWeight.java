/*
 * Holds one body reading: weight and height as unparsed strings, plus a test time and a device
 * MAC. It is parceled as four strings in declaration order, and the Parcel constructor reads them
 * back in the same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 体重、身高
 */
public class SnDataWeight implements Parcelable {
    /**
     * Strings, so units and number format come from whoever sets them.
     */
    private String weight;
    private String height;
    private String testTime;
    private String mac;

    public SnDataWeight() {
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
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
        // The write order must match the constructor's reads exactly.
        dest.writeString(weight);
        dest.writeString(height);
        dest.writeString(testTime);
        dest.writeString(mac);
    }

    protected SnDataWeight(Parcel in) {
        weight = in.readString();
        height = in.readString();
        testTime = in.readString();
        mac = in.readString();
    }

    public static final Creator<SnDataWeight> CREATOR = new Creator<SnDataWeight>() {
        @Override
        public SnDataWeight createFromParcel(Parcel in) {
            return new SnDataWeight(in);
        }

        @Override
        public SnDataWeight[] newArray(int size) {
            return new SnDataWeight[size];
        }
    };
}
