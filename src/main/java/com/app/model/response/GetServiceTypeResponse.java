/*
 * Both flags arrive as strings, so callers must parse or compare them as text.
 */
package com.app.model.response;

/**
 * 本机用户已开通服务的应答（标志为数字字符串）。
 */
public class GetServiceTypeResponse {
    private String isUserReadmsg;
    private String isUserBeans;

    public String getIsUserReadmsg() {
        return isUserReadmsg;
    }

    public String getIsUserBeans() {
        return isUserBeans;
    }
}
