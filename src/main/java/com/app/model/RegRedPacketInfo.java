package com.app.model;

/**
 * 注册红包的信息（注册回答里的 regRedPacket）。
 */
public class RegRedPacketInfo {
}
