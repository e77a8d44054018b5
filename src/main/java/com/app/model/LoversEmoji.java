/*
 * Holds a long showTime and the emoji text, neither with a setter.
 */
package com.app.model;

/**
 * 情侣答题中按倒计时秒数自动出现的表情。
 */
public class LoversEmoji {
    private long showTime;
    private String text;

    public long getShowTime() {
        return showTime;
    }

    public String getText() {
        return text;
    }
}
