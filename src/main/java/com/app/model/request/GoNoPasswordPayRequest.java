/*
 * Request body holding the service id to buy, set at construction.
 */
package com.app.model.request;

/**
 * 用免密支付购买某项服务的请求。
 */
public class GoNoPasswordPayRequest {
    private String serviceId;

    public GoNoPasswordPayRequest(String serviceId) {
        this.serviceId = serviceId;
    }
}
