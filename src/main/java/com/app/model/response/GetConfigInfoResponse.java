/*
 * Config reply holding the payment URLs and the other settings; only the other settings can be
 * replaced, through setOtherCfg.
 */
package com.app.model.response;

import com.app.model.OtherCfg;
import com.app.model.PayUrlCfg;

/**
 * 应用配置：支付页面地址和其他配置。
 */
public class GetConfigInfoResponse {
    private PayUrlCfg payUrlCfg;
    private OtherCfg otherCfg;

    public PayUrlCfg getPayUrlCfg() {
        return payUrlCfg;
    }

    public OtherCfg getOtherCfg() {
        return otherCfg;
    }

    public void setOtherCfg(OtherCfg otherCfg) {
        this.otherCfg = otherCfg;
    }
}
