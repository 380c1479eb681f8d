package com.fennolor.SpotCheck;

/**
 * 固件升级（IAP）回调。
 */
public interface IIAPCallBack {

	/** 开始写入 */
	public void onIAP_start();
	/** 页校验出错 */
	public void onIAP_check(String msg);
	/** 写入进度（百分比） */
	public void onIAP_programing(int percent);
	/** 升级结束 */
	public void onIAP_end();
}
