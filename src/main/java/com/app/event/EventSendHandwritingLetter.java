package com.app.event;

/**
 * 点了发送手写信。
 */
public class EventSendHandwritingLetter {
}
