package com.fennolor.base;

import java.io.IOException;

/**
 * 设备数据来源。
 */
public interface Ireader {

	/** 读入 buffer，返回读到的字节数，数据结束时返回 -1 */
	public int read(byte[] buffer) throws IOException;
}
