package com.app.model.response;

/**
 * 退出情侣答题的应答（内容不读）。
 */
public class QuitTheGameResponse {
}
