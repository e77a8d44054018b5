/*
 * Stand-in for the app's server, which cannot be had: one area of its paths.
 */
package com.app.server;

/**
 * 一个业务区域：把自己的路径登记到分发器。
 */
public interface PathHandler {
    void register(Dispatcher dispatcher);
}
