/*
 * Adapts an InputStream to Ireader by passing each read straight through, so -1 at end of stream
 * reaches the caller unchanged.
 */
package com.fennolor.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从输入流（如蓝牙串口）读设备数据。
 */
public class InputStreamReader implements Ireader {

	private InputStream mInputStream;

	public InputStreamReader(InputStream is) {
		mInputStream = is;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return mInputStream.read(buffer);
	}
}
