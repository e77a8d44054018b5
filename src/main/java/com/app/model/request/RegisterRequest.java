/*
 * Registration body set entirely by its constructor; no field has a setter, so changing a value
 * means building a new request.
 */
package com.app.model.request;

import com.app.model.LocationInfo;

/**
 * 注册请求：年龄、性别（0 男 1 女）、入口传来的 id、定位（可为 null）和设备 id。
 */
public class RegisterRequest {
    private int age;
    private int gender;
    private String id;
    private LocationInfo location;
    private String deviceId;

    public RegisterRequest(int age, int gender, String id, LocationInfo location, String deviceId) {
        this.age = age;
        this.gender = gender;
        this.id = id;
        this.location = location;
        this.deviceId = deviceId;
    }
}
