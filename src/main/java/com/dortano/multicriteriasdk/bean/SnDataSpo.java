/*
 * Holds a blood-oxygen reading and a pulse rate, both as strings with no number format enforced.
 * It is parceled as two strings in that order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血氧、脉率
 */
public class SnDataSpo implements Parcelable {
    private String spo2Result;
    private String pulseRate;

    public SnDataSpo() {
    }

    public String getSpo2Result() {
        return spo2Result;
    }

    public void setSpo2Result(String spo2Result) {
        this.spo2Result = spo2Result;
    }

    public String getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(String pulseRate) {
        this.pulseRate = pulseRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the two reads in the constructor.
        dest.writeString(spo2Result);
        dest.writeString(pulseRate);
    }

    protected SnDataSpo(Parcel in) {
        spo2Result = in.readString();
        pulseRate = in.readString();
    }

    public static final Creator<SnDataSpo> CREATOR = new Creator<SnDataSpo>() {
        @Override
        public SnDataSpo createFromParcel(Parcel in) {
            return new SnDataSpo(in);
        }

        @Override
        public SnDataSpo[] newArray(int size) {
            return new SnDataSpo[size];
        }
    };
}
