/*
 * Event with one public mutable field holding the text to show.
 */
package com.app.event;

/**
 * 录音状态的提示文字。
 */
public class EventRecordStatus {
    public String msg;
}
