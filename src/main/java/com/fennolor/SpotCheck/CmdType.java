/*
 * Plain holder for an outgoing command: its code, a length value and a fixed data array, with
 * getters and setters.
 */
package com.fennolor.SpotCheck;

/**
 * 一个待发送的命令：命令码、长度（数据字节数+2）和数据。
 */
public class CmdType {

	private int code;
	private int length;
	/** 数据，最多 253 个字节 */
	public byte[] buf = new byte[253];

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
