/*
 * Wraps one unit code string, returned unchanged by getCode.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * 单位编码，如 00 mmol/L、88 mmHg
 */
public class Unit {
    private String code;

    public Unit(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
