/*
 * Replaces each known smiley code in a piece of text with an inline image span, keeping the
 * characters and any existing spans. A single lazily created instance does its setup once: it
 * builds a regex that alternates every code, resolves each image name to a drawable id and fixes
 * the image size. addSmileys, and the panel view through getCodes and getDrawable, then share
 * those arrays by index.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析（单例）：把文字里的表情代码（如 [害羞]）换成表情图片，文字里原有的样式（链接等）保留。
 * 表情图片就是答题页表情栏用的那几张（drawable haixiu、qinqin ...）。
 */
public class SmileyParser {
    /** 表情代码和图片资源名 */
    private static final String[][] SMILEYS = {
            {"[害羞]", "haixiu"},
            {"[亲亲]", "qinqin"},
            {"[喜欢]", "xihuan"},
            {"[疑惑]", "yihuo"},
            {"[玫瑰]", "meigui"},
            {"[红唇]", "hongchun"},
            {"[拥抱]", "yongbao"},
    };

    /**
     * Created on the first getInstance call; any Context passed in later calls is ignored.
     */
    private static SmileyParser instance;

    private final Context context;
    private final String[] codes;
    private final int[] resIds;
    private final Pattern pattern;
    private final int size;

    private SmileyParser(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        codes = new String[SMILEYS.length];
        resIds = new int[SMILEYS.length];
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < SMILEYS.length; i++) {
            codes[i] = SMILEYS[i][0];
            // getIdentifier yields 0 when no drawable has that name, and getDrawable treats 0 as
            // no image.
            resIds[i] = this.context.getResources().getIdentifier(SMILEYS[i][1], "drawable",
                    this.context.getPackageName());
            if (i > 0) {
                regex.append('|');
            }
            // Pattern.quote keeps the square brackets literal.
            regex.append(Pattern.quote(codes[i]));
        }
        pattern = Pattern.compile(regex.toString());
        size = (int) (22 * this.context.getResources().getDisplayMetrics().density);
    }

    public static synchronized SmileyParser getInstance(Context context) {
        if (instance == null) {
            instance = new SmileyParser(context);
        }
        return instance;
    }

    /** 把表情代码换成图片 */
    public CharSequence addSmileys(CharSequence text) {
        if (text == null) {
            return null;
        }
        // Copies the text together with its spans. Positions match the original text, so offsets
        // from a matcher run on the unmodified text apply directly.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Drawable drawable = getDrawable(indexOf(matcher.group()));
            if (drawable != null) {
                // The span only overlays the code's characters, so copying the result as plain
                // text still gives the code. A code with no image stays as plain text.
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** 同 addSmileys */
    public CharSequence parse(CharSequence text) {
        return addSmileys(text);
    }

    /** 表情代码，按表情栏的顺序 */
    String[] getCodes() {
        // Returns the internal array. Callers must not change it, because its indices must stay
        // aligned with resIds.
        return codes;
    }

    /** 第 index 个表情的图片（按一行文字的大小），没有图片时为 null */
    Drawable getDrawable(int index) {
        // index must be below the number of codes; the -1 that indexOf returns gives null.
        if (index < 0 || resIds[index] == 0) {
            return null;
        }
        // Each call creates a separate 22dp-square drawable, so every span gets its own bounds.
        Drawable drawable = context.getResources().getDrawable(resIds[index]).mutate();
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private int indexOf(String code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }
}
