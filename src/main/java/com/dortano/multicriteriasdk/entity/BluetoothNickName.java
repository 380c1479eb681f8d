package com.dortano.multicriteriasdk.entity;

/**
 * Maps a fragment of the advertised Bluetooth name to a device type. Several entries share a type,
 * such as 26, and "Dortano" appears twice.
 */
public enum BluetoothNickName {
    BDE_WEIXIN_TTM("BDE_WEIXIN_TTM", 26),
    CardioChek("CardioChek", 3),
    OSTRAN("OSTRAN", 34),
    BP("BP", 5),
    RBP("RBP", 6),
    ClinkBlood("ClinkBlood", 7),
    DORTANO("Dortano", 8),
    DORTANO_WX("Dortano", 42),
    HD("HD", 10),
    RINTER("RINTER", 11),
    TEMP("TEMP", 12),
    SpO("SpO", 17),
    SLX120("SLX120", 13),
    U31("U31", 15),
    HC05("HC-05", 19),
    B("B", 18),
    AVD("AVD", 16),
    BLEEMPUi("BLE-EMP-Ui", 23),
    GYYT("GYY-T", 28),
    ICARE2000("icare2000", 29),
    TMX2("TMX2", 30),
    BLUETOOTH_BP("Bluetooth BP", 37),
    UG_11_CODE_NEW("UG11 Code", 26),
    UG_11_AIR_NEW("UG11 Air", 26),
    GOLD_AQ_AIR("JZ+Air", 33),
    ANWEN_AIR("AW+Air", 25),
    MEDXING_OXIMETER("MDEXING", 43),
    YUNKANGBAO_BMI("QH-HS", 46),
    UNKNOWN("unknown", 999);

    private String nickName;
    private int deviceType;

    BluetoothNickName(String nickname, int deviceType) {
        this.nickName = nickname;
        this.deviceType = deviceType;
    }

    /**
     * @return 设备类型
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @return 设备昵称
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @param nickname 设备昵称
     * @return 设备类型
     */
    public static int getTypeByNickName(String nickname) {
        // Entries are checked by substring, and the longest hit wins; of equal ones the first
        // declared. For example, "Bluetooth BP" yields 37, not the 5 of "BP", and "Dortano"
        // always yields 8. A null name throws.
        BluetoothNickName found = UNKNOWN;
        for (BluetoothNickName device : BluetoothNickName.values()) {
            if (nickname.contains(device.getNickName()) && (found == UNKNOWN || device.getNickName().length() > found.getNickName().length())) {
                found = device;
            }
        }
        return found.getDeviceType();
    }
}
