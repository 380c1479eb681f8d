package com.dortano.multicriteriasdk.entity;

import com.dortano.multicriteriasdk.utils.JsonInterface;

/**
 * 生成报告的请求，以JSON提交
 */
public class ReportRequest implements JsonInterface {
}
