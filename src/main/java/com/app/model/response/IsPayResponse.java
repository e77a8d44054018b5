/*
 * Read-only reply with one integer payment flag, zero by default.
 */
package com.app.model.response;

/**
 * 是否付过费的应答。
 */
public class IsPayResponse {
    private int hasPay;

    public int getHasPay() {
        return hasPay;
    }
}
