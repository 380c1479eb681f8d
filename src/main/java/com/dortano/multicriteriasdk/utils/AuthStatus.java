/*
 * Immutable pair of an authentication result code and its message, both fixed at construction.
 */
package com.dortano.multicriteriasdk.utils;

/**
 * 认证结果
 */
public class AuthStatus implements NoProguard {
    private int code;
    private String msg;

    public AuthStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
