/*
 * Runs a polling thread that takes complete packets from the shared receive buffer
 * Receive.mBufferVec and turns each into an ISpotCheckCallBack call. Every 10 ms, unless paused,
 * it asks the verifier how many intact packets the buffer holds. It removes that many packets from
 * the front and passes each to analyse. analyse rebuilds the command code, splits the data into
 * 16-bit words and dispatches by code.
 */
package com.fennolor.SpotCheck;

import static com.fennolor.SpotCheck.SpotSendCMDThread.Spot_Cmd.*;

import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.Receive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 解析线程：从接收缓存中切出校验正确的数据包，按命令码转成 ISpotCheckCallBack 回调。
 */
public class AnalyseData extends Thread {

	/** 无线连接监听 */
	public static interface WifiListener {
	}

	private ISpotCheckCallBack mCallBack;
	private WifiListener mWifiListener;
	private BaseProtocol mVerifier = new Verifier();
	private volatile boolean bStop = false;
	private volatile boolean bPause = false;

	public AnalyseData(ISpotCheckCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void run() {
		Vector<Byte> buf = Receive.mBufferVec;
		while (!bStop) {
			if (!bPause) {
				// Number of intact packets as reported by the verifier; the removal loop below
				// takes the first buffer byte as the start of one.
				int cnt = mVerifier.checkIntactCnt(buf);
				for (int i = 0; i < cnt; i++) {
					// The total length is the length byte plus 4, matching pack: 2 data words give
					// a length byte of 6 and a 10-byte packet.
					byte[] pack = new byte[(buf.get(3) & 0xFF) + 4];
					for (int j = 0; j < pack.length; j++) {
						pack[j] = buf.remove(0);
					}
					analyse(pack);
				}
			}
			try {
				// The sleep sets the polling rate; an interrupt from Stop ends the loop at once.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void analyse(byte[] pack) {
		// The high byte of the code sits at index 2 and the low byte at index 4, with the length
		// byte between them.
		int code = (pack[2] & 0xFF) << 8 | (pack[4] & 0xFF);
		// Words start at index 5 and exclude the six framing bytes, e.g. a 10-byte packet gives
		// words at 5–6 and 7–8, with the CRC at 9.
		int[] v = new int[(pack.length - 6) / 2];
		for (int i = 0; i < v.length; i++) {
			v[i] = (pack[5 + i * 2] & 0xFF) << 8 | (pack[6 + i * 2] & 0xFF);
		}
		// Codes not listed here, ecgReissue among them, produce no callback.
		switch (code) {
		case deviceID:
			mCallBack.OnGetDeviceID(new String(pack, 5, pack.length - 6, StandardCharsets.US_ASCII));
			break;
		case deviceVer:
			BaseDate.isReadVer = true;
			mCallBack.OnGetDeviceVer(v[0], v[1], v[2], v[3], v[4], v[5]);
			break;
		case powerOff:
			mCallBack.OnGetPowerOff();
			break;
		case iapVer:
			mCallBack.onIAP_version(v[0], v[1], (byte) v[2]);
			break;
		case spo2Action:
			mCallBack.OnGetSpO2Action(v[0]);
			break;
		case spo2Param:
			// Fractional fields arrive as hundredths, so a word of 3650 becomes 36.5; a non-zero
			// word becomes true.
			mCallBack.OnGetSpO2Param(v[0], v[1], v[2] / 100f, v[3] != 0, v[4]);
			break;
		case spo2Wave: {
			List<BaseDate.Wave> waves = new ArrayList<BaseDate.Wave>();
			// An odd final word without its partner is dropped.
			for (int i = 0; i + 1 < v.length; i += 2) {
				waves.add(new BaseDate.Wave(v[i], v[i + 1]));
			}
			mCallBack.OnGetSpO2Wave(waves);
			break;
		}
		case spo2Status:
			mCallBack.OnGetSpO2Status(v[0], v[1], v[2], v[3], v[4]);
			break;
		case nibpAction:
			mCallBack.OnGetNIBPAction(v[0]);
			break;
		case nibpRealTime:
			mCallBack.OnGetNIBPRealTime(v[0] != 0, v[1]);
			break;
		case nibpResult:
			mCallBack.OnGetNIBPResult(v[0] != 0, v[1], v[2], v[3], v[4], v[5], v[6]);
			break;
		case nibpStatus:
			mCallBack.OnGetNIBPStatus(v[0], v[1], v[2], v[3], v[4]);
			break;
		case nibpMode:
			mCallBack.OnGetNIBPMode(v[0]);
			break;
		case nibpAdjusting:
			mCallBack.NIBP_StartStaticAdjusting();
			break;
		case ecgAction:
			mCallBack.OnGetECGAction(v[0]);
			break;
		case ecgWave:
			for (int value : v) {
				// ECG samples are only buffered here; no callback fires for this packet.
				StatusMsg.addECGWave(value);
			}
			break;
		case ecgRealTime:
			// Takes the samples buffered from earlier ecgWave packets, so waves must arrive before
			// this packet to be included.
			mCallBack.OnGetECGRealTime(new BaseDate.ECGData(StatusMsg.takeECGWave()), v[0], v[1] != 0, v[2]);
			break;
		case ecgResult:
			mCallBack.OnGetECGResult(v[0], v[1]);
			break;
		case ecgGain:
			mCallBack.onGetECGGain(v[0], v[1]);
			break;
		case ecgVer:
			mCallBack.OnGetECGVer(v[0], v[1], v[2], v[3]);
			break;
		case gluAction:
			mCallBack.OnGetGLUAction(v[0]);
			break;
		case gluResult:
			mCallBack.OnGetGlu(v[0] / 100f, v[1], v[2]);
			break;
		case gluStatus:
			mCallBack.OnGetGluStatus(v[0], v[1], v[2], v[3], v[4]);
			break;
		case gluDeviceType:
			mCallBack.OnGetGLU_DeviceType(v[0]);
			break;
		case uaResult:
			mCallBack.OnGetUA(v[0] / 100f, v[1]);
			break;
		case cholResult:
			mCallBack.OnGetCHOL(v[0] / 100f, v[1]);
			break;
		case tmpAction:
			mCallBack.OnGetTMPAction(v[0]);
			break;
		case tmpResult:
			mCallBack.OnGetTmp(v[0] != 0, v[1] != 0, v[2] / 100f, v[3], v[4]);
			break;
		case tmpStatus:
			mCallBack.OnGetTmpStatus(v[0], v[1], v[2], v[3], v[4]);
			break;
		}
	}

	public void Stop() {
		// The flag alone would wait out the current sleep; the interrupt ends it immediately.
		bStop = true;
		interrupt();
	}

	public void Pause() {
		// While paused, unread bytes stay in the shared buffer and are handled after Continue.
		bPause = true;
	}

	public void Continue() {
		bPause = false;
	}

	public void addWifiListener(WifiListener l) {
		mWifiListener = l;
	}
}
