/*
 * Read-only reply wrapping a single status object for the purchase.
 */
package com.app.model.response;

import com.app.model.NoPasswordStatus;

/**
 * 免密支付购买的应答。
 */
public class GoNoPasswordPayResponse {
    private NoPasswordStatus noPasswordStatus;

    public NoPasswordStatus getNoPasswordStatus() {
        return noPasswordStatus;
    }
}
