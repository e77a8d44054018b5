package com.app.event;

/**
 * 情侣答题中对方的附加消息已加载完，可以替换“正在输入”占位。
 */
public class AdditionLoadingEvent {
}
