/*
 * Report body fixed at construction: the target uid, the chosen report item index, and extra text.
 */
package com.app.model.request;

/**
 * 举报某用户的请求：举报项序号和补充说明。
 */
public class ReportRequest {
    private String uid;
    private int index;
    private String text;

    public ReportRequest(String uid, int index, String text) {
        this.uid = uid;
        this.index = index;
        this.text = text;
    }
}
