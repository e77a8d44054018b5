/*
 * Read-only reply with one integer status code, zero by default.
 */
package com.app.model.response;

/**
 * 是否已验证手机的应答。
 */
public class IsVerificationMobileResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
