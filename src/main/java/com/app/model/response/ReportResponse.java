package com.app.model.response;

/**
 * 举报的应答（内容不读）。
 */
public class ReportResponse {
}
