/*
 * Holds ECG wave points in one static list guarded by the class lock; takeECGWave copies and
 * clears in one step, so concurrent adds are neither lost nor returned twice.
 */
package com.fennolor.SpotCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析线程之间共用的测量状态：收到的心电波形点，等下一个心电实时包一并交出。
 */
public class StatusMsg {

	private static final List<Integer> ECGWAVE = new ArrayList<Integer>();

	/** 清除缓存的心电波形 */
	public static synchronized void cleanECGWAVE() {
		ECGWAVE.clear();
	}

	static synchronized void addECGWave(int value) {
		ECGWAVE.add(value);
	}

	/** 取出并清空缓存的心电波形 */
	static synchronized List<Integer> takeECGWave() {
		List<Integer> wave = new ArrayList<Integer>(ECGWAVE);
		ECGWAVE.clear();
		return wave;
	}
}
