/*
 * Immutable event carrying one close flag given at construction.
 */
package com.app.event;

/**
 * 关闭顶部菜单。
 */
public class NearbyMenuClose {
    private boolean close;

    public boolean isClose() {
        return close;
    }

    public NearbyMenuClose(boolean close) {
        this.close = close;
    }
}
