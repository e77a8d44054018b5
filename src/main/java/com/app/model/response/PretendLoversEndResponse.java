/*
 * Read-only reply: integer success and suitability codes plus a message, each zero or null when
 * absent.
 */
package com.app.model.response;

/**
 * 情侣答题评价的应答：是否成功、双方是否合适。
 */
public class PretendLoversEndResponse {
    private int isSucceed;
    private int suitable;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public int getSuitable() {
        return suitable;
    }

    public String getMsg() {
        return msg;
    }
}
