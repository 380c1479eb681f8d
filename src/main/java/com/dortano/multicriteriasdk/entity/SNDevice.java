/*
 * Describes one measuring or reading device for the SDK: an int model code selects a fixed device
 * name, Chinese description, Bluetooth nickname, connection kind and, for some models, a pairing
 * PIN. Each public constructor sets type (and optionally mac and a nickname), then calls
 * initSnDevice, whose switch fills the descriptive fields through one of the two init overloads.
 * The fields sn, stateTemp and bondPin can also be set directly afterwards. As a Parcelable it can
 * travel between Android components; writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SNDevice  implements Parcelable  {
    /**
     * Retained only in source and declaring no values, so it has no effect on compiled code and
     * the constructors accept any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SNDeviceEnum {
    }

    /**
     * Generic entry: the only code whose nickname comes from the caller rather than from a fixed
     * table entry.
     */
    public static final int DEVICE_DORTANO_BLUETOOTH = 999;
    public static final int DEVICE_EA_12 = 1;
    public static final int DEVICE_KA_11 = 2;
    public static final int DEVICE_CARDIO_CBEK = 3;
    public static final int DEVICE_PCH_100 = 4;
    public static final int DEVICE_BLOOD_PRESSURE_MBB_NO_BLE = 5;
    public static final int DEVICE_BLOOD_PRESSURE_MBB_BLE = 6;
    public static final int DEVICE_BLOOD_PRESSURE_YK = 7;
    public static final int DEVICE_WL_ONE = 8;
    public static final int DEVICE_GOLD_AQ = 9;
    public static final int DEVICE_ID_CARD = 10;
    public static final int DEVICE_GPRINT = 11;
    public static final int DEVICE_TEMP = 12;
    public static final int DEVICE_SLX = 13;
    public static final int DEVICE_PABA = 14;
    public static final int DEVICE_URIT = 15;
    public static final int DEVICE_BMI = 16;
    public static final int DEVICE_SPO = 17;
    public static final int DEVICE_HXJ = 18;
    public static final int DEVICE_FER = 19;
    public static final int SIZE = 46;
    public static final int DEVICE_EMP_UI = 23;
    public static final int DEVICE_EMP_UI_10C = 24;
    /**
     * 安稳air
     * */
    public static final int DEVICE_ANWEN_AIR = 25;
    /**
     * UG系列尿酸
     * */
    public static final int DEVICE_UG_11 = 26;

    public static final int DEVICE_AILIKANG_FOND_THERMOMETER = 28;
    public static final int DEVICE_ICARE = 29;
    public static final int DEVICE_ZHEN_RUI = 30;
    public static final int DEVICE_EA_18 = 31;
    /**
     * 脉搏波
     * */
    public static final int DEVICE_BLOOD_PRESSURE_MBB_NO_BLE_RBP_9804 = 32;
    /**
     * 金准Air
     * */
    public static final int DEVICE_GOLD_AQ_AIR = 33;

    /**
     * PCH-100-BLE
     * */
    public static final int DEVICE_PCH_100_BLE = 34;
    /**
     * 亲智
     * */
    public static final int DEVICE_QIN_ZHI = 35;
    public static final int DEVICE_WL_TWO = 36;
    /**
     *     URION
     * */
    public static final int DEVICE_BLOOD_PRESSURE_URION = 37;

    public static final int DEVICE_MEDXING_OXIMETER = 43;

/**
 *     WeiXin-WlOne
 * */
    public static final int DEVICE_WEIXIN_WL_ONE = 42;
/**
 * 教育专员版WL-1型
 * */
    public static final int DEVICE_WL_ONE_JYZY = 44;
    /**
     * 康泰血氧仪
     * */
    public static final int DEVICE_KANGTAI_SPO2 = 45;
    /**
     * 云康宝
     * */
    public static final int DEVICE_YUNKANGBAO_BMI = 46;

    private int type;
    private String deviceName;
    private String desc;
    private String nickName;
    private String mac;
    /**
     * Holds the connection-kind label chosen by initSnDevice, such as the low-energy or classic
     * Bluetooth labels.
     */
    private SnBoothType snBoothType;
    /**
     * Untouched by the constructors and initSnDevice; it starts at 0 and changes only through
     * setStateTemp or when read back from a Parcel.
     */
    private int stateTemp;

    /**
     * Stays null for models whose case uses the four-argument init, unless setBondPin or the
     * Parcel constructor sets it.
     */
    private String bondPin;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    private String sn;

    public int getStateTemp() {
        return stateTemp;
    }

    public void setStateTemp(int stateTemp) {
        this.stateTemp = stateTemp;
    }

    /**
     * Private, so outside code cannot build a device without choosing a type.
     */
    private SNDevice() {
    }

    /**
     * mac stays null and nickName is null when initSnDevice runs, so DEVICE_DORTANO_BLUETOOTH gets
     * the UNKNOWN nickname here.
     */
    public SNDevice(@SNDeviceEnum int deviceType) {
        this.type = deviceType;
        initSnDevice();
    }

    public SNDevice(@SNDeviceEnum int deviceType, String mac) {
        this.type = deviceType;
        this.mac = mac;
        initSnDevice();
    }
    /**
     * The nickname given here survives only for DEVICE_DORTANO_BLUETOOTH. For every other type,
     * initSnDevice overwrites it with the model's fixed nickname, or "" for the default case.
     */
    public SNDevice(@SNDeviceEnum int deviceType, String mac,String nickname) {
        this.type = deviceType;
        this.mac = mac;
        this.nickName = nickname;
        initSnDevice();
    }

    /**
     * Leaves bondPin as it was, so re-running initSnDevice after changing from PCH_100 to EA_12
     * keeps the old "0000" PIN.
     */
    public void init(String deviceName, String desc, String nickName, SnBoothType snBoothType) {
        this.deviceName = deviceName;
        this.desc = desc;
        this.nickName = nickName;
        this.snBoothType = snBoothType;
    }

    /**
     * Used by cases whose device needs a pairing PIN; the shown cases pass "0000" or "1234".
     */
    public void init(String deviceName, String desc, String nickName, SnBoothType snBoothType,String bondPin) {
        this.deviceName = deviceName;
        this.desc = desc;
        this.nickName = nickName;
        this.snBoothType = snBoothType;
        this.bondPin = bondPin;
    }

    public int getType() {
        return type;
    }

    /**
     * Does not re-run initSnDevice, so deviceName, desc, nickName and snBoothType keep the old
     * model's values until it is called.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Fills the descriptive fields from type. It relies on type, and for DEVICE_DORTANO_BLUETOOTH
     * on nickName, being set before the call. deviceName is not unique per type: "Maibobo" maps to
     * three codes and "SpO" to two. Use type to tell models apart.
     */
    public void initSnDevice() {
        // Each case ends in break, so exactly one init call runs; codes with no case, such as 20,
        // fall to default.
        switch (type) {
            case DEVICE_EA_12:
                init("EA_12", "EA_12系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_KA_11:
                init("KA_11", "KA_11系列血糖血酮测试仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_GOLD_AQ:
                init("GoldAq", "金准+血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_CARDIO_CBEK:
                init("CardioChek", "卡迪克血脂仪", BluetoothNickName.CardioChek.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_WL_ONE:
                init("WlOne", "WL-1型蓝牙血糖仪", BluetoothNickName.DORTANO.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_PCH_100:
                // Example: new SNDevice(DEVICE_PCH_100, mac) gives type 4, deviceName "PCH_100",
                // classic Bluetooth and bondPin "0000".
                init("PCH_100", "便携式糖化血红蛋白分析仪", BluetoothNickName.OSTRAN.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_PCH_100_BLE:
                init("PCH_100_Ble", "糖化血红蛋白仪-内置蓝牙", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_BLOOD_PRESSURE_MBB_BLE:
                init("Maibobo", "臂式血压计", BluetoothNickName.RBP.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_BLOOD_PRESSURE_YK:
                init("YUKANG", "安诺心蓝牙血压计", BluetoothNickName.ClinkBlood.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_BLOOD_PRESSURE_URION:
                init("URION", "优瑞恩血压计", BluetoothNickName.BLUETOOTH_BP.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_SLX:
                init("SLX120", "掌越血脂血糖仪", BluetoothNickName.SLX120.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_BLOOD_PRESSURE_MBB_NO_BLE:
                // This case and the next share deviceName, nickname, connection kind and PIN and
                // differ only in desc and type.
                init("Maibobo", "台式血压计", BluetoothNickName.BP.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_BLOOD_PRESSURE_MBB_NO_BLE_RBP_9804:
                init("Maibobo", "脉搏波血压计", BluetoothNickName.BP.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_TEMP:
                init("TEMP", "医用红外体温计", BluetoothNickName.TEMP.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_ID_CARD:
                init("IdCard", "身份证读卡器", BluetoothNickName.HD.getNickName(), new SnBoothType("其他集成"),"0000");
                break;
            case DEVICE_GPRINT:
                init("print", "标签打印机", BluetoothNickName.RINTER.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_PABA:
                init("xxx待定", "便携式全自动生化分析仪", BluetoothNickName.OSTRAN.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_BMI:
                // The label marks low-energy Bluetooth that needs no connection, unlike the plain
                // low-energy cases.
                init("BMI", "体重秤", BluetoothNickName.AVD.getNickName(), new SnBoothType("无需连接的低功耗蓝牙"));
                break;

            case DEVICE_URIT:
                // URIT and SpO are the only cases that set the PIN to "1234" instead of "0000".
                init("u31", "URIT便携式尿液分析仪", BluetoothNickName.U31.getNickName(), new SnBoothType("经典蓝牙"),"1234");
                break;
            case DEVICE_SPO:
                init("SpO", "血氧仪", BluetoothNickName.SpO.getNickName(), new SnBoothType("经典蓝牙"),"1234");
                break;
            case DEVICE_HXJ:
                init("HXJ", "手持肺功能仪", BluetoothNickName.B.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_FER:
                init("CH", "GT2016铁蛋白分析仪", BluetoothNickName.HC05.getNickName(), new SnBoothType("经典蓝牙"),"0000");
                break;
            case DEVICE_EMP_UI:
                init("EMB-Ui", "Ui掌上尿液分析仪", BluetoothNickName.BLEEMPUi.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_EMP_UI_10C:
                init("EMP-Ui-10C", "Ui-10C掌上尿液分析仪",BluetoothNickName.BLEEMPUi.getNickName(),  new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_ANWEN_AIR:
                init("ANWEN_AIR", "安稳+Air血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_UG_11:
                init("UG_11", "UG_11系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_AILIKANG_FOND_THERMOMETER:
                init("FOND-TEMP", "红外额温计", BluetoothNickName.GYYT.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_ICARE:
                init("ICare", "ICare", BluetoothNickName.ICARE2000.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_ZHEN_RUI:
                init("ZHEN_RUI", "二代真睿血糖仪", BluetoothNickName.TMX2.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_EA_18:
                init("EA_18", "EA_18系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_GOLD_AQ_AIR:
                init("GoldAq_Air", "金准+Air血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_QIN_ZHI:
                // No Bluetooth nickname is set, since this model uses a "gprs" connection label.
                init("QinZhi", "亲智血糖仪", "",new SnBoothType("gprs"));
                break;
            case DEVICE_WL_TWO:
                init("WlTwo", "WL-2型蓝牙血糖仪", BluetoothNickName.DORTANO.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_WEIXIN_WL_ONE:
                init("Wx_WlOne", "微信版WL-1型蓝牙血糖仪", BluetoothNickName.DORTANO_WX.getNickName(), new SnBoothType("经典蓝牙"));
                break;
            case DEVICE_MEDXING_OXIMETER:
                init("MEDXING", "美的心血氧仪", BluetoothNickName.MEDXING_OXIMETER.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_WL_ONE_JYZY:
                init("WL_ONE_JYZY", "WL-1型教育专员版血糖仪", BluetoothNickName.DORTANO_WX.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_KANGTAI_SPO2:
                // Shares deviceName and nickname with DEVICE_SPO, but uses low-energy Bluetooth
                // and sets no PIN.
                init("SpO", "康泰血氧仪", BluetoothNickName.SpO.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_YUNKANGBAO_BMI:
                init("QN-HS", "身高体重测量仪", BluetoothNickName.YUNKANGBAO_BMI.getNickName(),new SnBoothType("低功耗蓝牙"));
                break;
            case DEVICE_DORTANO_BLUETOOTH:
                // The argument is evaluated before init overwrites nickName, so a caller nickname
                // is kept; null or "" falls back to the UNKNOWN nickname.
                init("unknown", "unknown", (null == nickName||nickName.isEmpty() )? BluetoothNickName.UNKNOWN.getNickName():nickName, new SnBoothType("低功耗蓝牙"));
                    break;
            default:
                // Clears nickName to "" and leaves bondPin unchanged.
                init("未知设备", "未知设备", "", new SnBoothType("低功耗蓝牙"));
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDesc() {
        return desc;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMac() {
        return mac;
    }

    public SnBoothType getSnBoothType() {
        return snBoothType;
    }

    public String getBondPin() {
        return bondPin;
    }

    public void setBondPin(String bondPin) {
        this.bondPin = bondPin;
    }

    @Override
    public String toString() {
        // bondPin is not included in the text.
        return "SNDevice{" +
                "type=" + type +
                ", deviceName='" + deviceName + '\'' +
                ", desc='" + desc + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mac='" + mac + '\'' +
                ", snBoothType=" + snBoothType +
                ", stateTemp=" + stateTemp +
                ", sn=" + sn +
                '}';
    }

    public String toSimpleString() {
        // Uses full-width commas between fields, giving for example " {desc，mac，4 }".
        return " {" +desc + "，"+mac+"，"+ type     +" }";
    }


    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (type, deviceName, desc, nickName, mac, bondPin, snBoothType,
        // stateTemp, sn) must match the reads in SNDevice(Parcel); changing one without the other
        // shifts every later field.
        dest.writeInt(this.type);
        dest.writeString(this.deviceName);
        dest.writeString(this.desc);
        dest.writeString(this.nickName);
        dest.writeString(this.mac);
        dest.writeString(this.bondPin);
        // SnBoothType must itself be Parcelable; it is read back with its own class loader.
        dest.writeParcelable(this.snBoothType, flags);
        dest.writeInt(this.stateTemp);
        dest.writeString(this.sn);
    }

    /**
     * Does not call initSnDevice, so fields come back exactly as written, even where they differ
     * from the defaults for type.
     */
    protected SNDevice(Parcel in) {
        this.type = in.readInt();
        this.deviceName = in.readString();
        this.desc = in.readString();
        this.nickName = in.readString();
        this.mac = in.readString();
        this.bondPin = in.readString();
        this.snBoothType = in.readParcelable(SnBoothType.class.getClassLoader());
        this.stateTemp = in.readInt();
        this.sn = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<SNDevice> CREATOR = new Parcelable.Creator<SNDevice>() {
        @Override
        public SNDevice createFromParcel(Parcel source) {
            return new SNDevice(source);
        }

        @Override
        public SNDevice[] newArray(int size) {
            // Returns an array of nulls; the framework fills it.
            return new SNDevice[size];
        }
    };

}
