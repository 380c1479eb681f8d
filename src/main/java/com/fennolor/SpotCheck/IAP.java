/*
 * Runs a firmware upgrade over a serial stream pair as a timed state machine. A caller drives
 * run() on its own thread. On each pass, send() emits the command for the current iap_state once
 * its resend interval has elapsed, and analyse() parses replies that RecvThread, started by the
 * constructor, appends to mBufferVec. Replies move the state from enter to start, then alternate
 * programing and checking page by page, then end. Each 512-byte page goes out as 16 frames of 32
 * bytes, with one frameFlags bit per frame and the static page counter marking the current page.
 */
package com.fennolor.SpotCheck;

import com.fennolor.base.BaseProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class IAP implements Runnable {
	
	/**
	 * States of the upgrade; send() issues a command only for enter through end, so in error, idle
	 * or getVer nothing is sent.
	 */
	public static interface IAP_State
	{
		/**	进入bootloader */
		public static final int enter = 0;
		/**	开始写入 */
		public static final int start = 1;
		/**	写入程序 */
		public static final int programing = 2;
		/**	校验页 */
		public static final int checking = 3;
		/**	结束 */
		public static final int end = 4;
		/** 错误 */
		public static final int error = 0xE0;
		/** 空闲 **/
		public static final int idle = 0xFF;
		/** 下载升级软件版 */
		public static final int getVer=10; 
	}
	
	/**
	 * Sixteen-bit command codes; sendCmd splits each into a high byte at packet offset 2 and a low
	 * byte at offset 4, and analyse parses replies according to the last code set on mCmdType.
	 */
	public static interface IAP_Cmd
	{
		/**	命令进入bootloader */
		public static final int enter = 0xF001;
		/**	命令开始写入 */
		public static final int start = 0xF002;
		/**	命令写入程序 */
		public static final int programing = 0xF101;
		/**	命令校验页 */
		public static final int check = 0xF102;
		/**	命令结束 */
		public static final int end = 0xF003;
	}
	
	public static enum MCUType
	{
		/** 设置IAP主程序 */
		MAIN, 
		/** 设置IAP副程序 */
		SUB
	}
	
	private static final String TAG = "IAP";
	private int iap_state = IAP_State.enter;//当前升级状态
	private volatile boolean bStopIAP = false;
	private IAPFile mIapFile;//要升级的IAP文件API
	private volatile boolean bStopRecv = false;

	private IIAPCallBack mCallBack;//回调API

	private InputStream mInputStream;//串口输入流
	private OutputStream mOutputStream;//串口输出流
	private InputStream mFileIs;//输入流
	/**
	 * Reused for every outgoing command; analyse reads its code to choose how to parse a reply, so
	 * each reply is interpreted as the answer to the most recently sent command.
	 */
	private volatile CmdType mCmdType;//收发命令类型
	private Vector<Byte> mBufferVec = new Vector<Byte>();
	private BaseProtocol mVerifier;//校验协议类
	private MCUType mMcuType;//主/副程序类
	
	/**
	 * Bytes per page: 16 frames of 32 bytes, matching the 16 bits of frameFlags.
	 */
	public static final int pageSize = 128 * 4;//0x200
	/**
	 * page and frameFlags are static and shared by every instance; a new IAP and stopIAP reset both.
	 */
	public static int page = 0;
	public static int frameFlags = 0;
	/**
	 * Earliest time in milliseconds at which send() may resend the current state's command.
	 */
	long preTime = 0;	
	public IAP(InputStream is, OutputStream os, InputStream file, MCUType type, IIAPCallBack callBack) 
	{
		mInputStream = is;
		mOutputStream = os;
		mFileIs = file;
		mMcuType = type;
		mCallBack = callBack;
		iap_state = IAP_State.enter;
		page = 0;
		frameFlags = 0;
		mVerifier =new Verifier();
		mCmdType = new CmdType();
		//新建并启动接收线程
		mRecvThread= new RecvThread();
		mRecvThread.start();	

	}
	 
	/**
	 * Loops without sleeping until stopIAP sets bStopIAP; the only pacing comes from preTime in
	 * send().
	 */
	@Override
	public void run() {
		while (!bStopIAP) {

			synchronized (this) { 
				send();

				if (mBufferVec != null && mBufferVec.size() > 0) {
					analyse();
				}
			}
			
		}

	}
 
	/** 发送采集，请求命令**/
	private void send() {

		long now = System.currentTimeMillis(); 

		switch (iap_state) {
		/** 0进入Bootloader **/
		case IAP_State.enter: {
			// Each state resends its command until a reply changes iap_state; for example, a send
			// in enter at time t blocks resends until t+260 ms.
			if (preTime < now) {
				preTime = now + 260; 
				enterIAP(mMcuType);
			}
			break;
		}
		/** 1开始Bootloader **/
		case IAP_State.start: {
			if (preTime < now) {
				preTime = now + 200; 
				startIAP();
			}
			break;
		}
		/** 2写入程序 **/
		case IAP_State.programing: {
			if (preTime < now) {
				// Programming sends one frame per call, so a page's 16 frames go out about 20 ms
				// apart.
				preTime = now + 20;
				programingIAP();
			}
			break;
		}
		/** 3校验页 **/
		case IAP_State.checking: {
			if (preTime < now) {
				preTime = now + 220; 
				checkIAP();
			}
			break;
		}
		/** 4结束IAP **/
		case IAP_State.end: {
			
			if (preTime < now) {
				preTime = now + 50; 
				endIAP();
			}

			break;
		}
		}
	}
	 
	private RecvThread mRecvThread;
	private byte[] buffer = new byte[64];

	/**
	 * Polls available() instead of blocking on read, copying up to 64 bytes at a time into
	 * mBufferVec; an IOException stops the whole upgrade.
	 */
	class RecvThread extends Thread {

		@Override
		public void run() {
			synchronized (this) {
				while (!bStopRecv && mInputStream != null) {

					try {

						int len;
						if (mInputStream.available() > 0) {

							len = mInputStream.read(buffer);

							for (int i = 0; i < len; i++) {
								mBufferVec.add(buffer[i]);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						stopIAP();
					}

				}
			}
		}
	}
	 
	


	/** 进入Bootloader **/
	private void enterIAP(MCUType mcu) {

		mCmdType.setCode(IAP_Cmd.enter);
		mCmdType.setLength(3);

		// The first payload byte selects the target: 0x01 for MAIN, 0x11 for SUB.
		if (mcu == MCUType.MAIN) {// main
			mCmdType.buf[0] = 0x01;
		} else if (mcu == MCUType.SUB) {// sub
			mCmdType.buf[0] = 0x11;
		} 
		sendCmd(mCmdType);
	}

	/** 开始IAP **/
	private void startIAP() {

		mCmdType.setCode(IAP_Cmd.start);
		mCmdType.setLength(3);

		mCmdType.buf[0] = 0x00;

		sendCmd(mCmdType);

	}

	/** 进行IAP **/
	private void programingIAP() {
		
		// Takes the lowest frame whose bit is clear, marks it sent and transmits it, one frame per
		// call. For example, page 2 and i 3 give frame 35: buf[0]=0, buf[1]=35, file offset
		// 35*32=1120, followed by 32 data bytes.
		if (frameFlags != 0xFFFF) {
			for (int i = 0; i < 16; i++) {

				if ((frameFlags & (0x01 << i)) == 0) {
					frameFlags |= (0x01 << i);

					mCmdType.setLength(36);
					mCmdType.setCode(IAP_Cmd.programing);
					mCmdType.buf[0] = (byte) ((page * 16 + i) >> 8);
					mCmdType.buf[1] = (byte) ((page * 16 + i) & 0xFF);

					mIapFile.Seek((page * 16 + i) * 32, IAPFile.SeekOrigin.Begin); 

					mIapFile.Read(mCmdType.buf, 2, 32);

					sendCmd(mCmdType);

					break;
				}
			}

		}
		// Once all 16 bits are set, including right after the last frame is sent, the next send()
		// asks the device to check the page.
		if (frameFlags == 0xFFFF) {
			iap_state = IAP_State.checking;
		}
	}

	/** 校验IAP **/
	private void checkIAP() {

		// Check payload: a zero byte, then the 16-bit page number, high byte first.
		mCmdType.setLength(5);
		mCmdType.setCode(IAP_Cmd.check);

		mCmdType.buf[0] = 0;
		mCmdType.buf[1] = (byte) (page >> 8);
		mCmdType.buf[2] = (byte) (page & 0xFF);

		sendCmd(mCmdType);

	}

	/** 结束IAP **/
	private void endIAP() {

		mCmdType.setLength(3);
		mCmdType.setCode(IAP_Cmd.end);

		mCmdType.buf[0] = 0x01;

		sendCmd(mCmdType);

	}

	 
	/** 处理数据包 **/
	private void analyse() {
		// Each complete packet is consumed from the front of the buffer: 5 header bytes (0xAA,
		// 0x55, code high, length, code low), then the reply fields for the last sent command,
		// then one trailing byte.
		int cnt = mVerifier.checkIntactCnt(mBufferVec);
		for (int i = 0; i < cnt; i++) {
			mBufferVec.remove(0);//包头
			mBufferVec.remove(0);//包头
			mBufferVec.remove(0);//命令高字节
			byte len = mBufferVec.remove(0);// 包长度
			mBufferVec.remove(0);//命令低字节
			int state ;
			int pc ;
			int fc ;

			// 按最近发送的命令解析应答
			int code = mCmdType.getCode();
			switch (code) {

				case IAP_Cmd.enter: {
					
					// A high nibble of 0x00 or 0x10 with a low nibble of 0x01 moves to start; the
					// four following bytes are discarded.
					state = mBufferVec.remove(0);
					 
					if(len>3){
						if ((state & 0xF0) == 0x00) {// 返回第一个字节为0
							//设置参数
							mBufferVec.remove(0);//高16位
							mBufferVec.remove(0);
							mBufferVec.remove(0);//低16位
							mBufferVec.remove(0);
							
							state &= 0x0F ;//段号
							if(state==0x01)
							{
								iap_state = IAP_State.start;//升级主程序
							}
								
						} 
						else if((state & 0xF0) == 0x10) {// 返回第一个字节为0x10
							//设置参数
							mBufferVec.remove(0);//高16位
							mBufferVec.remove(0);
							mBufferVec.remove(0);//低16位
							mBufferVec.remove(0);
							
							state &= 0x0F ;//段号
							if(state==0X01)//主程序进入升级
								iap_state = IAP_State.start;
								
						}
					}
					break;

				}
				
                case IAP_Cmd.start: {
                	mBufferVec.remove(0) ;//收到返回00就可以了
					iap_state = IAP_State.programing;

					// The upgrade file is opened only here, so programing and checking depend on
					// the start reply arriving first.
					mCallBack.onIAP_start();

					if (mIapFile != null) {
						mIapFile.close();
						mIapFile = null;
					}

					mIapFile = new IAPFile(mFileIs);
					break;
				}

				case IAP_Cmd.check: {

					if (len != 9) {
						return;
					}
					// Reply fields: a 16-bit page number, three skipped bytes, then 16-bit frame
					// flags from the device.
					pc = mBufferVec.remove(0) & 0xff; // 页号高字节
					pc <<= 8;
					pc |= mBufferVec.remove(0) & 0xff; // 页号低字节

					mBufferVec.remove(0);
					mBufferVec.remove(0);
					mBufferVec.remove(0);

					if (pc != page) {
						iap_state = IAP_State.error;
						String msg = "烧录第"+pc+"页出错";
						mCallBack.onIAP_check(msg);
						stopIAP();
					} else {
						fc = mBufferVec.remove(0) & 0xff; // 标志位字节
						fc <<= 8;
						fc |= mBufferVec.remove(0) & 0xff;

						// The device's flags replace the local ones, so frames it reports with
						// zero bits are sent again on the next programing passes.
						frameFlags = fc;
						iap_state = IAP_State.programing;
						if (frameFlags == 0xFFFF) {
							page++;
							frameFlags = 0;

							// Progress after a finished page; for example, page 3 of a 4096-byte
							// file gives 3*512/4096*100 = 37.5, reported as 37.
							float percent = page * (float) pageSize
									/ mIapFile.getLength() * 100f;

							mCallBack.onIAP_programing((int) percent);
 
							// For example, a 4096-byte file ends after page index 7 is checked
							// (8*512 = 4096), and a 4100-byte file ends after page index 8.
							if (page * pageSize >= mIapFile.getLength()) {
								iap_state = IAP_State.end;
							}
						}
					}

					break;
				}

				case IAP_Cmd.end: {
					mBufferVec.remove(0);
					mBufferVec.remove(0);
					mBufferVec.remove(0);

					iap_state = IAP_State.idle;

					mCallBack.onIAP_end();
					stopIAP();

					break;
				}

			}

			// Drops the packet's trailing byte, the position where sendCmd places its CRC.
			mBufferVec.remove(0);
		}
	}

	public int sendCmd(CmdType cmdtype) {

		
		// A packet is length+4 bytes: 5 header bytes, length-2 payload bytes and one CRC byte
		// computed over the preceding length+3 bytes; for example, enter (length 3) yields 7
		// bytes.
		byte[] buf = new byte[cmdtype.getLength()+4];

		buf[0] = (byte) 0xAA;
		buf[1] = (byte) 0x55;
		buf[2] = (byte) (cmdtype.getCode() >> 8);
		buf[3] = (byte) (cmdtype.getLength());
		buf[4] = (byte) (cmdtype.getCode() & 0xFF);

		int i;
		for (i = 0; i < cmdtype.getLength() - 2; i++) {
			buf[5 + i] = cmdtype.buf[i];
		}
		buf[5 + i] = (byte) CRC.crc8Check(buf,
				cmdtype.getLength() + 3);
		

		try {
			
			mOutputStream.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
			// The receive thread is stopped and the write failure is rethrown as an unchecked
			// exception, which ends the calling loop.
			bStopRecv = true;
			throw new SecurityException();
		} 
		return 0;
	}


	/**
	 * Ends both the run loop and the receive loop.
	 */
	private void stopIAP() {
		bStopRecv = true;
		bStopIAP = true;
		mRecvThread = null;
		frameFlags = 0;
		page = 0;
	}
	

}
