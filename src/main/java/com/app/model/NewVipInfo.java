/*
 * Holds one int flag read through getNewVipFlag, with no setter.
 */
package com.app.model;

/**
 * 新会员活动信息。
 */
public class NewVipInfo {
    private int newVipFlag;

    public int getNewVipFlag() {
        return newVipFlag;
    }
}
