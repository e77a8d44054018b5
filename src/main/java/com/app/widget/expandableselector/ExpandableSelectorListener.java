/*
 * onExpand and onCollapse fire when a change starts; onExpanded and onCollapsed fire only when its
 * animation runs to the end.
 */
package com.app.widget.expandableselector;

/**
 * 表情栏展开、收起的开始和结束。
 */
public interface ExpandableSelectorListener {
    void onExpand();

    void onCollapse();

    void onExpanded();

    void onCollapsed();
}
