package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.utils.NoProguard;

/**
 * @desc 设备指令
 */
public class DeviceCmdS implements NoProguard{

    /** 针对需要写入时间的设备写入时间指令 */
    public static final String ANWENSETTIME = "534E0A001206";

    /**
     * Commands are hex text with two characters per byte. Letter case differs between them (534E
     * and 534e), so compare them ignoring case or as bytes.
     */
    public static final String ANWENTESTCONNECT = "534e0800120153494e4f54";

    /** 清 除 历 史 数 据 指 令 */
    public static final String ANWENCLEANHISTORYDATA = "534E06001208000020";//清除历史数据

    public static final String ANWENHISTORYDATA = "534E0600120500001D"; //查询所有历史数据



    /** UG-11 通讯仪器 */
    public static final String UG_11_CODE_SETTIME = "534E0A002406";
    /** UG-11 查询实验模式历史数据指令 通讯仪器 */
    public static final String UG_11_CODE_SN_CMD = "534E06002407000031";

    /** UG-11 查询空腹模式历史数据指令 通讯仪器 */
    public static final String UG_11_AIR_SN_CMD = "534E0600200700002D";//查询空腹模式历史数据指令 通讯仪器

    /** WL-1 设置时间指令 WL-1 通讯仪器 */
    public static final String WL_1_SETTIME = "534E09000406";
    /** WL-1 普通模式历史数据指令 WL-1 通讯仪器 */
    public static final String WL_1_SN_CMD = "534E06000407000011"; //查询所有历史数据


    /** 清除历史数据指令 */
    public static final String KA11EA12EA18_CLEANHISTORYDATA = "534E08000A0500ff00001C";

    /** 血脂仪 查询历史数据指令 */
    public static final String ZHENRUI_COMMAND_SN_CMD = "534E0600220700002F"; //查询所有历史数据指令
    // The blood-lipid meter commands below start with 938E, not 534E.
    /** 血脂仪 开始检测血脂 */
    public static final String START_MEASURE_COMMAND = "938e0500080b0018";
    /** 设置血脂仪检测项目 */
    public static final String SETTING_DETECTION_11 = "938e06000813000b2c";

}
