/*
 * Holds data read from an ID card: name, sex, age, birthday, ID number, address and read time. It
 * is parceled field by field in declaration order, and the Parcel constructor reads it back in the
 * same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证信息，性别 1 男 2 女
 */
public class SnDataIdCard implements Parcelable {
    private String name;
    /**
     * Defaults to 0 when unset, a value outside the two codes given above.
     */
    private int sex;
    /**
     * Stored on its own, with no check against birthday.
     */
    private int age;
    private String birthday;
    private String idCard;
    private String address;
    private String testTime;

    public SnDataIdCard() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Ints and strings are interleaved, so the read order must match this exactly.
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(birthday);
        dest.writeString(idCard);
        dest.writeString(address);
        dest.writeString(testTime);
    }

    protected SnDataIdCard(Parcel in) {
        name = in.readString();
        sex = in.readInt();
        age = in.readInt();
        birthday = in.readString();
        idCard = in.readString();
        address = in.readString();
        testTime = in.readString();
    }

    public static final Creator<SnDataIdCard> CREATOR = new Creator<SnDataIdCard>() {
        @Override
        public SnDataIdCard createFromParcel(Parcel in) {
            return new SnDataIdCard(in);
        }

        @Override
        public SnDataIdCard[] newArray(int size) {
            return new SnDataIdCard[size];
        }
    };
}
