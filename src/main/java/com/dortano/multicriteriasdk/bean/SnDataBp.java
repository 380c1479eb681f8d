/*
 * Holds one blood-pressure reading as three ints plus a unit, a test time and a MAC. Parceling
 * writes the ints first, then the unit as its code string, then the two strings. The Parcel
 * constructor rebuilds the unit with new Unit(code).
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.entity.Unit;

/**
 * 血压：收缩压、舒张压、脉率
 */
public class SnDataBp implements Parcelable {
    /**
     * Plain ints, so an unset value reads as 0.
     */
    private int bloodMeasureHigh;
    private int bloodMeasureLow;
    private int checkHeartRate;
    /**
     * Only its code crosses a Parcel, so any other state of the Unit object is not kept.
     */
    private Unit unit;
    private String testTime;
    private String mac;

    public SnDataBp() {
    }

    public int getBloodMeasureHigh() {
        return bloodMeasureHigh;
    }

    public void setBloodMeasureHigh(int bloodMeasureHigh) {
        this.bloodMeasureHigh = bloodMeasureHigh;
    }

    public int getBloodMeasureLow() {
        return bloodMeasureLow;
    }

    public void setBloodMeasureLow(int bloodMeasureLow) {
        this.bloodMeasureLow = bloodMeasureLow;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }

    public void setCheckHeartRate(int checkHeartRate) {
        this.checkHeartRate = checkHeartRate;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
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
        dest.writeInt(bloodMeasureHigh);
        dest.writeInt(bloodMeasureLow);
        dest.writeInt(checkHeartRate);
        // A null unit is written as a null string, which the constructor turns back into a null
        // unit.
        dest.writeString(unit == null ? null : unit.getCode());
        dest.writeString(testTime);
        dest.writeString(mac);
    }

    protected SnDataBp(Parcel in) {
        bloodMeasureHigh = in.readInt();
        bloodMeasureLow = in.readInt();
        checkHeartRate = in.readInt();
        String unitCode = in.readString();
        // A null code stays null; any other code produces a new Unit holding only that code.
        unit = unitCode == null ? null : new Unit(unitCode);
        testTime = in.readString();
        mac = in.readString();
    }

    public static final Creator<SnDataBp> CREATOR = new Creator<SnDataBp>() {
        @Override
        public SnDataBp createFromParcel(Parcel in) {
            return new SnDataBp(in);
        }

        @Override
        public SnDataBp[] newArray(int size) {
            return new SnDataBp[size];
        }
    };
}
