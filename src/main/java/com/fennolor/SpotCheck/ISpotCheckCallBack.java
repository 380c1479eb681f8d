/*
 * Declares the callbacks through which the spot-check device's results, statuses, waveforms,
 * device IDs and version numbers reach the application, covering blood pressure, SpO2, glucose,
 * ECG, temperature, uric acid and cholesterol. SpotCheck takes one implementation and hands the
 * same object to both its Receive thread and its AnalyseData thread at Start. Every method returns
 * void, so results flow only outward to the implementer.
 */
package com.fennolor.SpotCheck;

import com.fennolor.base.BaseDate;
import com.fennolor.base.IBaseCallBack;

import java.util.List;

public interface ISpotCheckCallBack extends IBaseCallBack{

	/** 血压开始迅速泄压*/
	public void NIBP_StartStaticAdjusting();
	/** 连接断开回调*/
	@Override
	public void OnConnectLose();
	/** 血氧动作回调*/
	public void OnGetSpO2Action(int n);
	/** 血氧实时参数回调*/
	public void OnGetSpO2Param(int PI,int PRbpm,float SPO2,boolean l_nPIInvalid,int startIndex);
	/** 血氧状态回调*/	
	public void OnGetSpO2Status(int ConnectState,int PluseSearch,int RShort,
			int NFing,int nErrorID);
	/** 血压动作回调*/ 
	public void OnGetNIBPAction(int n);
	/** 血压实时回调*/
	public void OnGetNIBPRealTime(boolean IsLowspeed,int precent);
	/** 血压结果回调*/	
	public void OnGetNIBPResult(boolean nResultID,int SBP, int DBP, int MAP, int nPulmRate,
			int nPROverflag,int nErrorID);
	/** 血糖动作回调*/
	public void OnGetGLUAction(int n);
	/** 血糖结果回调*/	
	public void OnGetGlu(float f,int nGLU_FlagID,int fsType);
	/** ECG结果回调*/	
	public void OnGetECGResult(int nData, int nFlag);
	/** ECG动作回调*/ 
	public void OnGetECGAction(int n);
	/** ECG实时回调*/
	public void OnGetECGRealTime(BaseDate.ECGData item, int nLenDrop, boolean bBreak,int startIndex);
	/** 血压工作模式回调*/
	public void OnGetNIBPMode(int nMode);
	/** 血糖仪方式回调*/
	public void  OnGetGLU_DeviceType(int nGLU_DeviceType);
	/** 尿酸结果回调*/	
	public void OnGetUA(float f,int nUA_FlagID);
	/** 血糖状态回调*/	
	public void OnGetGluStatus(int ConnectState,int OyIntv,int OnIntv,int nRBg,int nFlag);
	/** 固件版本号回调*/
	public void onIAP_version(int sub, int main, byte complete);
	/** 血压状态回调*/	
	public void OnGetNIBPStatus(int State,int nP,int nP1,int nP2,int nP3);
	/** 手动关机*/	
	public void OnGetPowerOff();
	/** 血氧波形回调*/
	public void OnGetSpO2Wave(List<BaseDate.Wave> pw);
	/** 心电增益回调*/
	public void onGetECGGain(int nECGGainIndex,int value);
	/** 心电设备编号回调*/
	public void OnGetDeviceID(String DeviceID);
	/** 体温状态回调*/
	public void OnGetTmpStatus(int State,int nEarTemp, int nErrorID,int EarState ,int nFace);
	/** 体温动作回调*/
	public void OnGetTMPAction(int n);
	/** 体温结果回调*/
	public void OnGetTmp(boolean nTmpFlag,boolean  bIsFever,float f, int nErrorID,int nPercent);
	/** 固件版本号回调*/	
	public void OnGetDeviceVer(int nECG1,int nECG2,int nOx1,int nOx2,int nBP1,int nBP2);
	/** 心电版本号回调*/ 
	void OnGetECGVer(int nSer,int nConst,int firmHigh,int firmLow);
	/** 胆固醇状态回调*/
	void OnGetCHOL(float f, int State);
}
