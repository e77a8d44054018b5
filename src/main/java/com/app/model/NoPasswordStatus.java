/*
 * Holds the status as a String, so callers compare or parse it themselves.
 */
package com.app.model;

/**
 * 免密支付的开通状态（flag 为数字字符串）。
 */
public class NoPasswordStatus {
    private String flag;

    public String getFlag() {
        return flag;
    }
}
