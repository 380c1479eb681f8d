package com.fennolor.base;

import java.util.Vector;

/**
 * 数据包协议：从接收缓存中找出完整的数据包。
 */
public abstract class BaseProtocol {

	/**
	 * 丢掉缓存头部及包间不成包的字节，使完整的数据包从下标 0 起依次排列，返回完整包的个数。
	 * 末尾未收全的包留在缓存中等待后续字节。
	 */
	public abstract int checkIntactCnt(Vector<Byte> buf);
}
