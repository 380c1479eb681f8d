package com.fennolor.base;

import java.io.IOException;

/**
 * 发往设备的通道。
 */
public interface Isender {

	/** 发送一个数据包 */
	public void send(byte[] data) throws IOException;
}
