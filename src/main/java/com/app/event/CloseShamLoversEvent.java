package com.app.event;

/**
 * 关闭情侣答题页面。
 */
public class CloseShamLoversEvent {
}
