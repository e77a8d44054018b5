package com.baidu.location;

/** Stand-in for the location SDK's listener: receives each fix of LocationClient. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
