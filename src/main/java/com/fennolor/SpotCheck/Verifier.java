/*
 * Removes one byte at a time wherever the header, length or CRC8 fails, starting after the packets
 * already confirmed, so complete packets stay packed from index 0.
 */
package com.fennolor.SpotCheck;

import com.fennolor.base.BaseProtocol;

import java.util.Vector;

/**
 * 数据包：AA 55，命令高字节，长度，命令低字节，长度-2 个数据字节，CRC8（校验之前的全部字节），
 * 共 长度+4 个字节。包头不符、长度小于 2 或校验错的字节被丢弃。
 */
public class Verifier extends BaseProtocol {

	@Override
	public int checkIntactCnt(Vector<Byte> buf) {
		int cnt = 0;
		int pos = 0;//已确认完整包之后的位置
		while (buf.size() - pos >= 6) {
			// Length byte 4 gives total 8: AA 55, three command and length bytes, two data bytes
			// and one CRC byte.
			int total = (buf.get(pos + 3) & 0xFF) + 4;
			if (buf.get(pos) != (byte) 0xAA || buf.get(pos + 1) != 0x55 || total < 6) {
				buf.remove(pos);
				continue;
			}
			if (buf.size() - pos < total) {
				break;//包未收全
			}
			byte[] pack = new byte[total];
			for (int i = 0; i < total; i++) {
				pack[i] = buf.get(pos + i);
			}
			if ((byte) CRC.crc8Check(pack, total - 1) != pack[total - 1]) {
				buf.remove(pos);
				continue;
			}
			pos += total;
			cnt++;
		}
		return cnt;
	}
}
