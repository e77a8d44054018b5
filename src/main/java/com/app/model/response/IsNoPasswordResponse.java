/*
 * Read-only reply whose status is a boolean, false by default.
 */
package com.app.model.response;

/**
 * 是否已开通免密支付的应答。
 */
public class IsNoPasswordResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
