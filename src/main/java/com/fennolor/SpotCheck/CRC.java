package com.fennolor.SpotCheck;

/**
 * 数据包校验。
 */
public class CRC {

	/** CRC8（多项式 x8+x2+x+1，初值 0），校验 buf 的前 len 个字节 */
	public static int crc8Check(byte[] buf, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= buf[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
			}
		}
		return crc;
	}
}
