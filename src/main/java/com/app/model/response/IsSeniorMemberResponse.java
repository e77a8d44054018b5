/*
 * Read-only reply with one integer success code, zero by default.
 */
package com.app.model.response;

/**
 * 是否高级会员的应答。
 */
public class IsSeniorMemberResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
