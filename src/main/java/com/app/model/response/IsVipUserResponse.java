/*
 * Read-only reply with one integer member flag, zero by default.
 */
package com.app.model.response;

/**
 * 是否会员的应答。
 */
public class IsVipUserResponse {
    private int isVip;

    public int getIsVip() {
        return isVip;
    }
}
