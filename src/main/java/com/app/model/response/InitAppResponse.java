package com.app.model.response;

/**
 * 应用初始化的回答（应用不读其中的字段）。
 */
public class InitAppResponse {
}
