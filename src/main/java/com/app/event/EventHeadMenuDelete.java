/*
 * Event carrying one int menu type set at construction, with no getter.
 */
package com.app.event;

/**
 * 某类顶部菜单项已删除。
 */
public class EventHeadMenuDelete {
    private int type;

    public EventHeadMenuDelete(int type) {
        this.type = type;
    }
}
