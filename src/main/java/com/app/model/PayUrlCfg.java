/*
 * Read-only holder for two payment page URLs; both default to null in a fresh instance.
 */
package com.app.model;

/**
 * 支付相关的页面地址。
 */
public class PayUrlCfg {
    private String serviceApplyModeUrl;
    private String buyBeanUrl;

    public String getServiceApplyModeUrl() {
        return serviceApplyModeUrl;
    }

    public String getBuyBeanUrl() {
        return buyBeanUrl;
    }
}
