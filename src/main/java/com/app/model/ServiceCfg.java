package com.app.model;

/**
 * 与聊天对象相关的服务配置，由检查关系的应答带回，交给 YYApplication 保存。
 */
public class ServiceCfg {
}
