/*
 * Holds one chemistry reading: sample type, glucose unit, MAC, serial, test time, glucose and
 * uric-acid values, a temperature string and two boolean flags. The sample type and unit are
 * parceled as their code strings and rebuilt from those codes on read. The two flags each travel
 * as one byte. Every field is read back in the same order it is written.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;

/**
 * 血糖、尿酸、体温等生化结果
 */
public class SnDataEaka implements Parcelable {
    /**
     * Parceled by code only and rebuilt with new SampleType(code), so any other state is not kept.
     */
    private SampleType sampleType;
    private Unit glucoseUnit;
    private String mac;
    private String sn;
    private String testTime;
    /**
     * Primitive floats, so unset values read as 0.
     */
    private float glucose;
    private float uaResult;
    /**
     * Kept as a string, unlike the float readings above, so its format is whatever the setter
     * received.
     */
    private String temperature;
    private boolean HI;
    private boolean Lo;

    public SnDataEaka() {
    }

    public SampleType getSampleType() {
        return sampleType;
    }

    public void setSampleType(SampleType sampleType) {
        this.sampleType = sampleType;
    }

    public Unit getGlucoseUnit() {
        return glucoseUnit;
    }

    public void setGlucoseUnit(Unit glucoseUnit) {
        this.glucoseUnit = glucoseUnit;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public float getGlucose() {
        return glucose;
    }

    public void setGlucose(float glucose) {
        this.glucose = glucose;
    }

    public float getUaResult() {
        return uaResult;
    }

    public void setUaResult(float uaResult) {
        this.uaResult = uaResult;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public boolean isHI() {
        return HI;
    }

    public void setHI(boolean HI) {
        this.HI = HI;
    }

    public boolean isLo() {
        return Lo;
    }

    /**
     * Assigns the field named Lo; the parameter differs from it only in case.
     */
    public void setLo(boolean lo) {
        Lo = lo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null objects are written as null strings, and the constructor turns those back into
        // nulls.
        dest.writeString(sampleType == null ? null : sampleType.getCode());
        dest.writeString(glucoseUnit == null ? null : glucoseUnit.getCode());
        dest.writeString(mac);
        dest.writeString(sn);
        dest.writeString(testTime);
        dest.writeFloat(glucose);
        dest.writeFloat(uaResult);
        dest.writeString(temperature);
        // Each flag is one byte, 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (HI ? 1 : 0));
        dest.writeByte((byte) (Lo ? 1 : 0));
    }

    protected SnDataEaka(Parcel in) {
        String sampleCode = in.readString();
        // The reads follow the write order exactly; moving a line on either side shifts every
        // field after it.
        sampleType = sampleCode == null ? null : new SampleType(sampleCode);
        String unitCode = in.readString();
        glucoseUnit = unitCode == null ? null : new Unit(unitCode);
        mac = in.readString();
        sn = in.readString();
        testTime = in.readString();
        glucose = in.readFloat();
        uaResult = in.readFloat();
        temperature = in.readString();
        HI = in.readByte() != 0;
        Lo = in.readByte() != 0;
    }

    public static final Creator<SnDataEaka> CREATOR = new Creator<SnDataEaka>() {
        @Override
        public SnDataEaka createFromParcel(Parcel in) {
            return new SnDataEaka(in);
        }

        @Override
        public SnDataEaka[] newArray(int size) {
            return new SnDataEaka[size];
        }
    };
}
