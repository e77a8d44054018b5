/*
 * Carries one integer flag, read through its getter; it defaults to zero.
 */
package com.app.model;

/**
 * 在线女用户信息。
 */
public class OnlineGirlInfo {
    private int totalFlag;

    public int getTotalFlag() {
        return totalFlag;
    }
}
