/*
 * Builds spot-check command packets and sends them from a background thread. The static Send,
 * Query and Set methods frame a command with pack. They put it on one static queue shared by every
 * instance. run takes packets off that queue and writes them through the Isender in order.
 * Commands queued before a thread starts wait until one runs.
 */
package com.fennolor.SpotCheck;

import com.fennolor.base.Isender;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 发送线程：静态命令方法把命令组成数据包放入队列，由运行中的发送线程依次写给设备。
 */
public class SpotSendCMDThread extends Thread {

	/**
	 * 点测命令码（命令高字节为模块，低字节为消息）。查询与设备应答用同一命令码；数据区由若干
	 * 16 位字（高字节在前）组成，小数按 1/100 传送。
	 */
	public static interface Spot_Cmd
	{
		/**	设备编号，应答为 ASCII 字符串 */
		public static final int deviceID = 0x0101;
		/**	设备版本：硬件主/次，软件主/次，电源，电量 */
		public static final int deviceVer = 0x0102;
		/**	手动关机 */
		public static final int powerOff = 0x0103;
		/**	固件升级版本：硬件，软件，状态 */
		public static final int iapVer = 0x0104;
		/**	血氧动作 */
		public static final int spo2Action = 0x0201;
		/**	血氧参数：血氧，脉率，PI，探头，模式 */
		public static final int spo2Param = 0x0202;
		/**	血氧波形：（波形值，脉搏标志）若干对 */
		public static final int spo2Wave = 0x0203;
		/**	血氧状态：状态，硬件主/次，软件主/次 */
		public static final int spo2Status = 0x0204;
		/**	血压动作：1 开始，0 停止 */
		public static final int nibpAction = 0x0301;
		/**	血压实时：心跳，压力 */
		public static final int nibpRealTime = 0x0302;
		/**	血压结果：心率有效，脉率，平均压，收缩压，舒张压，分级，错误码 */
		public static final int nibpResult = 0x0303;
		/**	血压状态：状态，硬件主/次，软件主/次 */
		public static final int nibpStatus = 0x0304;
		/**	血压工作模式 */
		public static final int nibpMode = 0x0305;
		/**	血压开始迅速泄压 */
		public static final int nibpAdjusting = 0x0306;
		/**	心电动作：1 开始，0 停止 */
		public static final int ecgAction = 0x0401;
		/**	心电实时：心率，导联脱落，增益；波形为此前收到的心电波形包 */
		public static final int ecgRealTime = 0x0402;
		/**	心电结果：结果，心率 */
		public static final int ecgResult = 0x0403;
		/**	心电增益：增益1，增益2 */
		public static final int ecgGain = 0x0404;
		/**	心电版本：硬件主/次，软件主/次 */
		public static final int ecgVer = 0x0405;
		/**	心电波形：波形值若干 */
		public static final int ecgWave = 0x0406;
		/**	补发心电包 */
		public static final int ecgReissue = 0x0407;
		/**	血糖动作 */
		public static final int gluAction = 0x0501;
		/**	血糖结果：血糖值，状态，单位 */
		public static final int gluResult = 0x0502;
		/**	血糖状态：状态，硬件主/次，软件主/次 */
		public static final int gluStatus = 0x0503;
		/**	血糖仪类型 */
		public static final int gluDeviceType = 0x0504;
		/**	尿酸结果：尿酸值，单位 */
		public static final int uaResult = 0x0505;
		/**	胆固醇结果：胆固醇值，单位 */
		public static final int cholResult = 0x0506;
		/**	体温动作 */
		public static final int tmpAction = 0x0601;
		/**	体温结果：手动启动，探头脱落，体温值，体温状态，结果状态 */
		public static final int tmpResult = 0x0602;
		/**	体温状态：状态，硬件主/次，软件主/次 */
		public static final int tmpStatus = 0x0603;
	}

	/**
	 * Static and unbounded, so callers never block and queued commands outlive any one thread
	 * instance.
	 */
	private static final LinkedBlockingQueue<byte[]> mCmdQueue = new LinkedBlockingQueue<byte[]>();
	private Isender mSender;
	private volatile boolean bStop = false;

	public SpotSendCMDThread(Isender sender) {
		mSender = sender;
	}

	@Override
	public void run() {
		while (!bStop) {
			try {
				// The 100 ms timeout lets the loop notice bStop even while the queue is empty.
				byte[] cmd = mCmdQueue.poll(100, TimeUnit.MILLISECONDS);
				if (cmd != null) {
					mSender.send(cmd);
				}
			} catch (InterruptedException e) {
				break;
			} catch (IOException e) {
				// A failed send is logged and that packet is dropped; the loop moves on to the
				// next.
				e.printStackTrace();
			}
		}
	}

	public void Stop() {
		bStop = true;
		// Interrupting wakes a waiting poll, so the thread ends without sitting out the timeout.
		interrupt();
	}

	/** 组包：AA 55，命令高字节，长度，命令低字节，各 16 位字，CRC8 */
	static byte[] pack(int code, int... words) {
		// Two bytes per word plus six framing bytes.
		byte[] buf = new byte[words.length * 2 + 6];
		buf[0] = (byte) 0xAA;
		buf[1] = (byte) 0x55;
		buf[2] = (byte) (code >> 8);
		// Data bytes plus 2; AnalyseData adds 4 to this byte to get the total packet length.
		buf[3] = (byte) (words.length * 2 + 2);
		buf[4] = (byte) (code & 0xFF);
		for (int i = 0; i < words.length; i++) {
			// Words are sent high byte first; any bits above 16 are dropped.
			buf[5 + i * 2] = (byte) (words[i] >> 8);
			buf[6 + i * 2] = (byte) (words[i] & 0xFF);
		}
		// Example: SendStartMeasure packs 0x0301 with the word 1 into AA 55 03 04 01 00 01,
		// followed by the CRC8 of those seven bytes.
		buf[buf.length - 1] = (byte) CRC.crc8Check(buf, buf.length - 1);
		return buf;
	}

	private static void addCmd(int code, int... words) {
		// offer on an unbounded queue always succeeds.
		mCmdQueue.offer(pack(code, words));
	}

	/** 开始测血压 */
	public static void SendStartMeasure() {
		addCmd(Spot_Cmd.nibpAction, 1);
	}

	/** 停止测血压 */
	public static void SendStopMeasure() {
		addCmd(Spot_Cmd.nibpAction, 0);
	}

	public static void SendStartECG() {
		addCmd(Spot_Cmd.ecgAction, 1);
	}

	public static void SendStopECG() {
		addCmd(Spot_Cmd.ecgAction, 0);
	}

	/** 查询设备编号及版本 */
	public static void SendCMDID() {
		// Sends no data words, giving a 6-byte packet with a length byte of 2.
		addCmd(Spot_Cmd.deviceID);
	}

	public static void QueryBPStatus() {
		addCmd(Spot_Cmd.nibpStatus);
	}

	public static void QuerySPO2Status() {
		addCmd(Spot_Cmd.spo2Status);
	}

	public static void QueryGULStatus() {
		addCmd(Spot_Cmd.gluStatus);
	}

	public static void QueryTEMPStatus() {
		addCmd(Spot_Cmd.tmpStatus);
	}

	public static void SendCMDECGVer() {
		addCmd(Spot_Cmd.ecgVer);
	}

	public static void SendReissueECGPack() {
		addCmd(Spot_Cmd.ecgReissue);
	}

	public static void SetNIBPMode(int i) {
		// The mode goes out as one 16-bit word with no range check.
		addCmd(Spot_Cmd.nibpMode, i);
	}
}
