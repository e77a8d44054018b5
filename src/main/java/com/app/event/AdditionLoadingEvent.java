package com.app.event;

/**
 * 游戏消息列表的“对方正在输入”加载行已经显示过：收到后换成服务器返回的消息。
 */
public class AdditionLoadingEvent {
}
