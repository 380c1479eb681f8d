/*
 * Builds outgoing frames for a Bluetooth collector: each response is a protobuf message serialized
 * to bytes and prefixed with an 8-byte header. AuthResponse and InitResponse pass the caller's
 * piece number through addHeader. pushDataToMC writes the same header layout inline with piece 0.
 * The enum constants supply the 16-bit command ids written into that header.
 */
package com.dortano.multicriteriasdk.msg;

import com.google.protobuf.ByteString;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.zip.CRC32;

/**
 * 与蓝牙采集器通信协议说明
 * 
 * @ClassName: SN_ReportProtoBufLib
 * @Description: 与蓝牙采集器通信协议说明
 * 
 */
public enum SN_ReportProtoBufLib {
	RESQ_AUTH(20001), RESQ_SENDDATA(20002),RESQ_INIT(20003), ECI_PUSH_DATA(30001),
	/**
	 * 无效指令
	 */
	VALID_COMMAND(65535);

	private SN_ReportProtoBufLib(int cmd_id) {
		this.cmd_id = cmd_id;
	}

	private int cmd_id;

	public int getLibId() {
		return this.cmd_id;
	}

	private static final String TAG = "SN_ReportProtoBufLib";

	/**
	 * Linear search over values(); any id that matches no constant maps to VALID_COMMAND instead
	 * of null.
	 */
	private static SN_ReportProtoBufLib fromId(int id) {
		for (SN_ReportProtoBufLib s : values()) {
			if (id == s.getLibId()) {
				return s;
			}
		}
		return VALID_COMMAND;
	}

	/**
	 * 在数据前加入8字节包头（长度、指令号、分片号）
	 */
	private static byte[] addHeader(SN_ReportProtoBufLib protoBufLib,
			byte[] _data,int piece) {
		// Header bytes are 0xfe, 0x01, total length big-endian, command id big-endian, then piece
		// big-endian. Example: a 20-byte payload for RESQ_AUTH (20001 = 0x4E21) with piece 0 gives
		// fe 01 00 1C 4E 21 00 00. Totals above 65535 keep only their low 16 bits.
		int cmdId = protoBufLib.getLibId();
		byte[] result = null;
		// A null payload yields null rather than a header-only frame.
		if (null == _data) {
			return result;
		}

		int proto_len = 8;

		int data_len = _data.length;
		proto_len += data_len;

		result = new byte[proto_len];
		result[0] = (byte) 0xfe;
		result[1] = 0x01;
		result[2] = (byte) ((proto_len & 0xffff) >> 8);
		result[3] = (byte) (proto_len & 0xff);

		result[4] = (byte) ((cmdId & 0xffff) >> 8);
		result[5] = (byte) (cmdId & 0xff);

		result[6] = (byte) ((piece & 0xffff) >> 8);
		result[7] = (byte) (piece & 0xff);

		for (int i = 0; i < proto_len - 8; i++) {
			result[i + 8] = _data[i];
		}
		return result;
	}

	public static byte[] AuthResponse(int piece) {
		try {
			SNProtobuf.AuthResponse result = SNProtobuf.AuthResponse
					.newBuilder()
					.setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0).build())
					.setAesSessionKey(ByteString.copyFrom("",
							   "UTF-8")).build();
			LogUtils.d(TAG, "result = " + result.toByteArray());
			return addHeader(RESQ_AUTH, result.toByteArray(), piece);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}



	public static byte[] InitResponse(byte[] macBytes,int piece){
		try {
			CRC32 crc32 = new CRC32();

			// The challenge answer is the CRC32 of the MAC bytes narrowed to int, so values above
			// 0x7FFFFFFF become negative while keeping the same 32 bits.
			crc32.update(macBytes);

			SNProtobuf.InitResponse result = SNProtobuf.InitResponse.newBuilder()
							.setUserIdHigh(0x1234)
							.setUserIdLow(0x5678)
							.setChalleangeAnswer((int) crc32.getValue())
							.setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0))
							.build();

			return addHeader(RESQ_INIT, result.toByteArray(), piece);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发送数据到MC主板
	 *
	 * @param data
	 * @return
	 */
	public static byte[] pushDataToMC(byte[] data) {
		// Uses the same header layout as addHeader with piece fixed at 0. Exceptions while
		// building the message are not caught here.
		byte[] result = null;

		SNProtobuf.RecvDataPush pushData = SNProtobuf.RecvDataPush.newBuilder()
				.setBasePush(SNProtobuf.BasePush.newBuilder().build())
				.setData(ByteString.copyFrom(data))
				.setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr).build();

		byte[] pushDataBytes = pushData.toByteArray();

		//加入包头
		int proto_len = 8;
		int data_len = pushDataBytes.length;
		proto_len += data_len;

		result = new byte[proto_len];
		result[0] = (byte) 0xfe;
		result[1] = 0x01;
		result[2] = (byte) ((proto_len & 0xffff) >> 8);
		result[3] = (byte) (proto_len & 0xff);
		// ECI_PUSH_DATA is 30001, which is written as 0x75 0x31.
		result[4] = (byte) ((ECI_PUSH_DATA.getLibId() & 0xffff) >> 8);
		result[5] = (byte) (ECI_PUSH_DATA.getLibId() & 0xff);
		result[6] = 0;
		result[7] = 0;

		System.arraycopy(pushDataBytes, 0, result, 8, pushDataBytes.length);

		LogUtils.d(TAG, "result = " + result);
		return result;
	}

}
