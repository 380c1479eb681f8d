package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次测量的数据，按设备种类填其中一项
 */
public class DeviceDetectionData implements Parcelable {
    private String createTime;
    private SnDataEaka snDataEaka;
    private SnDataWeight snDataWeight;
    private SnDataIdCard snDataIdCard;
    private SnDataSpo snDataSpo;
    private SnDataBp snDataBp;

    public DeviceDetectionData() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public SnDataEaka getSnDataEaka() {
        return snDataEaka;
    }

    public void setSnDataEaka(SnDataEaka snDataEaka) {
        this.snDataEaka = snDataEaka;
    }

    public SnDataWeight getSnDataWeight() {
        return snDataWeight;
    }

    public void setSnDataWeight(SnDataWeight snDataWeight) {
        this.snDataWeight = snDataWeight;
    }

    public SnDataIdCard getSnDataIdCard() {
        return snDataIdCard;
    }

    public void setSnDataIdCard(SnDataIdCard snDataIdCard) {
        this.snDataIdCard = snDataIdCard;
    }

    public SnDataSpo getSnDataSpo() {
        return snDataSpo;
    }

    public void setSnDataSpo(SnDataSpo snDataSpo) {
        this.snDataSpo = snDataSpo;
    }

    public SnDataBp getSnDataBp() {
        return snDataBp;
    }

    public void setSnDataBp(SnDataBp snDataBp) {
        this.snDataBp = snDataBp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeParcelable(snDataEaka, flags);
        dest.writeParcelable(snDataWeight, flags);
        dest.writeParcelable(snDataIdCard, flags);
        dest.writeParcelable(snDataSpo, flags);
        dest.writeParcelable(snDataBp, flags);
    }

    protected DeviceDetectionData(Parcel in) {
        ClassLoader loader = DeviceDetectionData.class.getClassLoader();
        createTime = in.readString();
        snDataEaka = in.readParcelable(loader);
        snDataWeight = in.readParcelable(loader);
        snDataIdCard = in.readParcelable(loader);
        snDataSpo = in.readParcelable(loader);
        snDataBp = in.readParcelable(loader);
    }

    public static final Creator<DeviceDetectionData> CREATOR = new Creator<DeviceDetectionData>() {
        @Override
        public DeviceDetectionData createFromParcel(Parcel in) {
            return new DeviceDetectionData(in);
        }

        @Override
        public DeviceDetectionData[] newArray(int size) {
            return new DeviceDetectionData[size];
        }
    };
}
