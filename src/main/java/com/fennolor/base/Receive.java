/*
 * Runs a read loop on its own thread, appending bytes to the shared static buffer unless paused;
 * Stop takes effect only after the current read returns, and a read error counts as end of data.
 */
package com.fennolor.base;

import java.io.IOException;
import java.util.Vector;

/**
 * 接收线程：把设备数据读入接收缓存，供解析线程取包；数据结束或读出错时回调 OnConnectLose。
 */
public class Receive extends Thread {

	/** 接收缓存 */
	public static final Vector<Byte> mBufferVec = new Vector<Byte>();

	private Ireader mReader;
	private IBaseCallBack mCallBack;
	private volatile boolean bStop = false;
	private volatile boolean bPause = false;

	public Receive(Ireader reader, IBaseCallBack callBack) {
		mReader = reader;
		mCallBack = callBack;
		mBufferVec.clear();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[256];
		while (!bStop) {
			int len;
			try {
				len = mReader.read(buffer);
			} catch (IOException e) {
				len = -1;
			}
			// A read that returns after Stop is ignored, so stopping never reports a lost
			// connection.
			if (bStop) {
				break;
			}
			if (len < 0) {
				mCallBack.OnConnectLose();
				break;
			}
			// 暂停时读到的数据丢弃
			if (!bPause) {
				for (int i = 0; i < len; i++) {
					mBufferVec.add(buffer[i]);
				}
			}
		}
	}

	public void Stop() {
		bStop = true;
	}

	public void Pause() {
		bPause = true;
	}

	public void Continue() {
		bPause = false;
	}
}
