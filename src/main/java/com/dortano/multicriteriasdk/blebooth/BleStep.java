/*
 * Names one write step; toString returns the name for write-result logs.
 */
package com.dortano.multicriteriasdk.blebooth;

/**
 * 一次写入的步骤名，写入结果的日志带上它
 */
public class BleStep {
    private final String name;

    public BleStep(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
