/*
 * Plain holder for a face-visible default flag and two page URLs; only the flag can be changed
 * after construction, and the URLs are read-only here.
 */
package com.app.model;

/**
 * 其他配置：视频默认露脸开关和两个协议页面地址。
 */
public class OtherCfg {
    /** 1 视频邀请默认露脸 */
    private int isLeakingFacee;
    private String matchingSucceedUrl;
    private String redPacketProtocolUrl;

    public int getIsLeakingFacee() {
        return isLeakingFacee;
    }

    public void setIsLeakingFacee(int isLeakingFacee) {
        this.isLeakingFacee = isLeakingFacee;
    }

    public String getMatchingSucceedUrl() {
        return matchingSucceedUrl;
    }

    public String getRedPacketProtocolUrl() {
        return redPacketProtocolUrl;
    }
}
