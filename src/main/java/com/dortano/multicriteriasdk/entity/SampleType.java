/*
 * Wraps one sample-type code string, returned unchanged by getCode.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * 样本类型编码，如 0001 血糖、0005 尿酸
 */
public class SampleType {
    private String code;

    public SampleType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
