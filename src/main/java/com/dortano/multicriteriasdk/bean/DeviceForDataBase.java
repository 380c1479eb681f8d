package com.dortano.multicriteriasdk.bean;

import com.dortano.multicriteriasdk.utils.JsonInterface;

/**
 * 服务端的设备信息
 */
public class DeviceForDataBase implements JsonInterface {
}
