/*
 * Event carrying a single hide flag that is read through isHide.
 */
package com.app.event;

/**
 * 要求收起软键盘。
 */
public class EventSoft {
    private boolean hide;

    public boolean isHide() {
        return hide;
    }
}
