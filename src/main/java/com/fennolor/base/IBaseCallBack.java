package com.fennolor.base;

/**
 * 接收线程的回调。
 */
public interface IBaseCallBack {

	/** 连接断开回调*/
	public void OnConnectLose();
}
