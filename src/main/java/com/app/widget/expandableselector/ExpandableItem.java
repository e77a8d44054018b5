/*
 * Holds the drawable resource id a selector button shows; ExpandableSelector reads it when
 * building or updating buttons.
 */
package com.app.widget.expandableselector;

/**
 * 表情栏的一个按钮：按钮上的图片。
 */
public class ExpandableItem {
    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resId) {
        this.resourceId = resId;
    }
}
