/*
 * Holds one shared instance, created eagerly at class load; its online-user info is null until
 * assigned.
 */
package com.app.model;

/**
 * 在线女用户配置（单例）。
 */
public class OnlineGirlCfg {
    private static final OnlineGirlCfg INSTANCE = new OnlineGirlCfg();

    private OnlineGirlInfo onlineGirlInfo;

    public static OnlineGirlCfg getInstance() {
        return INSTANCE;
    }

    public OnlineGirlInfo getOnlineGirlInfo() {
        return onlineGirlInfo;
    }
}
