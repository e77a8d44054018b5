/*
 * Interface for a callback that receives one location result as a BDLocation.
 */
package com.yy.util.listener;

import com.baidu.location.BDLocation;

/**
 * 定位监听：收到一次定位结果。
 */
public interface ChangeInfoListener {
    void update(BDLocation location);
}
