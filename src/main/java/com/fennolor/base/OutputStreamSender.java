/*
 * Adapts an OutputStream to Isender; each send writes the whole packet and flushes at once, so
 * buffered bytes go out without waiting.
 */
package com.fennolor.base;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 向输出流（如蓝牙串口）发送数据包。
 */
public class OutputStreamSender implements Isender {

	private OutputStream mOutputStream;

	public OutputStreamSender(OutputStream os) {
		mOutputStream = os;
	}

	@Override
	public void send(byte[] data) throws IOException {
		mOutputStream.write(data);
		mOutputStream.flush();
	}
}
