/*
 * Owns the three worker threads of a spot-check session: a receiver reading from the Ireader, a
 * command sender writing through the Isender, and an analyser reporting to the callback. It also
 * exposes device commands on top of them. Start must run before any command method, because each
 * one acts only while sendTh is non-null, and the commands themselves are static calls on
 * SpotSendCMDThread. Stop tears the threads down analyser first, then sender, then receiver.
 */
package com.fennolor.SpotCheck;

import com.fennolor.base.BaseDate;
import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.Receive;

public class SpotCheck{

	/**
	 * Never set to true in this class, so Start always creates the receive thread.
	 */
	private boolean isBLE = false;
	private Receive recvTh;
	private SpotSendCMDThread sendTh;
	private AnalyseData analyseTh;
	private Ireader is;
	private Isender sender;
	private ISpotCheckCallBack callBack;
	
	public SpotCheck(Ireader is,Isender sender,ISpotCheckCallBack callBack){
		this.is = is;
		this.sender = sender;
		this.callBack = callBack;
	}

	/**
	 * Each existing thread is stopped before its replacement starts, so a repeated Start replaces
	 * the workers rather than adding more.
	 */
	public void Start(){
		if(!isBLE){
			if (recvTh != null) {
				recvTh.Stop();
				recvTh = null;
			}
			recvTh = new Receive(is, callBack);
			recvTh.start();
		}

		if (sendTh != null) {
			sendTh.Stop();
			sendTh = null;
		}
		sendTh = new SpotSendCMDThread(sender);
		sendTh.setName("sendcmd thread");
		sendTh.start();
		
		if (analyseTh != null) {
			analyseTh.Stop();
			analyseTh = null;
		}
		analyseTh = new AnalyseData(callBack);
		analyseTh.setName("analyse thread");
		analyseTh.start();	
	}
 
	/** 停止整体收发解解析线程**/
	public void Stop() {

		if (analyseTh != null) {
			analyseTh.Stop();
			analyseTh = null;
		}
		if (sendTh != null) {
			sendTh.Stop();
			sendTh = null;
		}
		if (recvTh != null) {
			recvTh.Stop();
			recvTh = null;
		}
	}
	
	/** 暂停整体收解析程**/
	public void Pause() {
		// Pauses only reception and analysis; the sender thread keeps running.
		if (recvTh != null) {
			recvTh.Pause();
		}
		if (analyseTh != null) {
			analyseTh.Pause();
		}
	}
	/** 继续整体收发解析线程**/
	public void Continue() {
		StatusMsg.cleanECGWAVE();
		if (recvTh != null) {
			recvTh.Continue();
		}
		if (analyseTh != null) {
			analyseTh.Continue();
		}
	}
	
	public void SetNIBPAction(boolean b){
		if (sendTh != null){
			if(b){
				SpotSendCMDThread.SendStartMeasure();
			}else{
				SpotSendCMDThread.SendStopMeasure();
			}
		}
	}
	
	public void SetECGAction(boolean b){
		if (sendTh != null){
			if(b){
				SpotSendCMDThread.SendStartECG();
			}else{
				SpotSendCMDThread.SendStopECG();
			}
		}
	}
	
	public void QueryDeviceVer(){
		if (sendTh != null){
			new Thread(){
				@Override
				public void run(){
					// Resends the ID query every 100 ms until BaseDate.isReadVer becomes true
					// elsewhere or 11 sends have gone out (n reaches 11), about 1.1 s in total.
					int n = 0;
					BaseDate.isReadVer = false;
					while(!BaseDate.isReadVer){
						SpotSendCMDThread.SendCMDID();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						n ++ ;
						if(n > 10)
							BaseDate.isReadVer = true;
					}
				}
			}.start();

		}
	}
	
	public void QueryNIBPStatus(){
		if (sendTh != null){
			SpotSendCMDThread.QueryBPStatus();
		}
	}
	
	public void QuerySpO2Status(){
		if (sendTh != null){
			SpotSendCMDThread.QuerySPO2Status();
		}
	}

	public void QueryGluStatus(){
		if (sendTh != null){
			SpotSendCMDThread.QueryGULStatus();
		}
	}
	public void QueryTmpStatus(){
		if (sendTh != null){
			SpotSendCMDThread.QueryTEMPStatus();
		}
	}
	
	public void QueryECGVer(){
		if (sendTh != null){
			SpotSendCMDThread.SendCMDECGVer();
		}
	}
	
	protected void ReissueECGPack(){
		if (sendTh != null){
			SpotSendCMDThread.SendReissueECGPack();
		}
	}
	
	//设置血压方式
	public void SetNIBPMode(int i){
		if (sendTh != null){
			SpotSendCMDThread.SetNIBPMode(i);
		}
	}

	/**
	 * Listeners are registered only while the analyser thread exists, so one added before Start is
	 * dropped.
	 */
	public void addWifiListener(AnalyseData.WifiListener l){
		if (analyseTh != null){
			analyseTh.addWifiListener(l);
		}
	}
}
