/*
 * Loads a firmware image stream fully into memory at construction. It then serves reads from an
 * absolute position, padding any part past the end with 0xFF.
 */
package com.fennolor.SpotCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 升级文件：读入全部内容，按位置读取；超出文件末尾的部分以 0xFF 填充。
 */
public class IAPFile {

	public static enum SeekOrigin {
		/** 从文件开头算起 */
		Begin
	}

	private InputStream mInputStream;
	private byte[] mData;
	private int mPosition = 0;

	public IAPFile(InputStream is) {
		mInputStream = is;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int len;
			// An IOException keeps whatever was read before it, so the data may be shorter than
			// the stream.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mData = os.toByteArray();
	}

	public void Seek(long offset, SeekOrigin origin) {
		// The origin is not consulted; the offset is always taken as absolute from the start.
		mPosition = (int) offset;
	}

	/** 读 count 个字节到 buf[offset] 起，返回其中来自文件的字节数 */
	public int Read(byte[] buf, int offset, int count) {
		// Example: with 10 bytes, position 8 and count 4, n is 2, giving two file bytes then two
		// 0xFF; the position becomes 12 and 2 is returned.
		int n = Math.max(0, Math.min(count, mData.length - mPosition));
		for (int i = 0; i < count; i++) {
			buf[offset + i] = i < n ? mData[mPosition + i] : (byte) 0xFF;
		}
		// Advances by the full count, padding included, so a later read past the end returns 0.
		mPosition += count;
		return n;
	}

	public long getLength() {
		return mData.length;
	}

	public void close() {
		try {
			mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
