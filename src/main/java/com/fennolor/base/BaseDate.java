/*
 * Plain holders for oximeter wave points and ECG segments, plus the shared version-read flag,
 * which is volatile so a set made on one thread is seen by the others.
 */
package com.fennolor.base;

import java.util.List;

/**
 * 测量数据结构，以及收发线程共用的标志。
 */
public class BaseDate {

	/** 设备版本号是否已读到（AnalyseData 收到版本号时置位） */
	public static volatile boolean isReadVer = false;

	/** 血氧波形点 */
	public static class Wave {
		private int data;//波形值
		private int flag;//脉搏标志

		public Wave(int data, int flag) {
			this.data = data;
			this.flag = flag;
		}

		public int getData() {
			return data;
		}

		public int getFlag() {
			return flag;
		}
	}

	/** 心电波形段 */
	public static class ECGData {
		private List<Integer> data;//波形值

		public ECGData(List<Integer> data) {
			this.data = data;
		}

		public List<Integer> getData() {
			return data;
		}
	}
}
