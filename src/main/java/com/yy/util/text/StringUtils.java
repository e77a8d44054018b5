/*
 * Static text helpers: a blank-or-"null" check and a keyword highlighter that builds a
 * SpannableString with colour and optional size spans.
 */
package com.yy.util.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StringUtils {
    public static boolean isEmpty(String text) {
        // Also counts whitespace-only text and the literal four-letter string "null" as empty, so
        // the highlighter skips such keywords.
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    /**
     * 把 text 中的 keyword 标上颜色 color；size 大于 0 时同时改字号（-1 不变）。
     */
    public static CharSequence highlightText(String text, Object unused, String keyword, float size, int color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (isEmpty(keyword)) {
            return span;
        }
        // The next search starts at the end of the previous match, so matches never overlap: in
        // "aaaa" the keyword "aa" is marked at 0–2 and 2–4, and in "aaa" only at 0–2.
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (size > 0) {
                // The true flag makes the size density-independent pixels, so size 16 means 16dp.
                span.setSpan(new AbsoluteSizeSpan((int) size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = text.indexOf(keyword, end);
        }
        return span;
    }
}
