/*
 * One eagerly created instance shared by all callers. isVip can be changed through setIsVip, while
 * newVipInfo has only a getter.
 */
package com.app.model;

/**
 * 新会员配置（单例）：新会员信息和本机用户是否会员。
 */
public class NewVipCfg {
    private static final NewVipCfg INSTANCE = new NewVipCfg();

    private NewVipInfo newVipInfo;
    private boolean isVip;

    public static NewVipCfg getInstance() {
        return INSTANCE;
    }

    public NewVipInfo getNewVipInfo() {
        return newVipInfo;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }
}
