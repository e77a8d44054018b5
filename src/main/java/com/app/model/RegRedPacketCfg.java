/*
 * Shared holder, created on the first request, for the red packet that registration returns.
 */
package com.app.model;

/**
 * 注册红包配置：保存注册返回的红包。
 */
public class RegRedPacketCfg {
    private static RegRedPacketCfg instance;
    private RegRedPacketInfo regRedPacketInfo;

    /**
     * Synchronized so that concurrent first calls cannot each create a separate instance.
     */
    public static synchronized RegRedPacketCfg getInstance() {
        if (instance == null) {
            instance = new RegRedPacketCfg();
        }
        return instance;
    }

    public void setRegRedPacketInfo(RegRedPacketInfo regRedPacketInfo) {
        this.regRedPacketInfo = regRedPacketInfo;
    }
}
