package com.app.model;

import java.io.Serializable;

/**
 * 注册红包。
 */
public class RegRedPacketInfo implements Serializable {
}
