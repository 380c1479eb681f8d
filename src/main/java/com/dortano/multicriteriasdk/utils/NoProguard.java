package com.dortano.multicriteriasdk.utils;

/**
 * 实现此接口的类不混淆
 */
public interface NoProguard {
}
