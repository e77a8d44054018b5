/*
 * Event carrying one int state read through getNetworkState.
 */
package com.app.event;

/**
 * 网络状态变化（0 断开，1 连上）。
 */
public class NetworkEvent {
    private int networkState;

    public int getNetworkState() {
        return networkState;
    }
}
