/*
 * Read-only reply with one integer shortage flag, zero by default.
 */
package com.app.model.response;

/**
 * 豆是否不足的应答。
 */
public class IsShortageOfBeansResponse {
    private int isShortageOfBeans;

    public int getIsShortageOfBeans() {
        return isShortageOfBeans;
    }
}
