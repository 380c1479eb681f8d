package com.dortano.multicriteriasdk.entity;

/**
 * 机器码
 */
public class DortanoBleMachineCode {
}
