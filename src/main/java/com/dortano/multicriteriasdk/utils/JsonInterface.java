package com.dortano.multicriteriasdk.utils;

/**
 * 用于JSON转换的类
 */
public interface JsonInterface extends NoProguard {
}
