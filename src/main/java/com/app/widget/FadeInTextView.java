package com.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 逐字淡入的文字：文字一个字一个字地显示出来（正在出现的字由透明渐变到不透明），全部显示后通知监听。
 */
public class FadeInTextView extends TextView {
    /** 每个字出现用的时间 */
    private static final long CHAR_DURATION_MS = 100;

    private String textString = "";
    private ValueAnimator animator;
    private boolean stopped;
    private TextAnimationListener textAnimationListener;

    /** 文字全部显示后回调 */
    public interface TextAnimationListener {
        void animationFinish();
    }

    public FadeInTextView(Context context) {
        super(context);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FadeInTextView setTextString(String text) {
        textString = text == null ? "" : text;
        return this;
    }

    /** 开始逐字显示；已经在显示的动画停掉重来 */
    public FadeInTextView startFadeInAnimation() {
        stopFadeInAnimation();
        stopped = false;
        final int length = textString.length();
        showChars(0f);
        animator = ValueAnimator.ofFloat(0f, length);
        animator.setDuration(CHAR_DURATION_MS * length);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showChars((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                setText(textString);
                if (textAnimationListener != null) {
                    textAnimationListener.animationFinish();
                }
            }
        });
        animator.start();
        return this;
    }

    public void setTextAnimationListener(TextAnimationListener listener) {
        this.textAnimationListener = listener;
    }

    /** 停止动画，不再通知监听 */
    public void stopFadeInAnimation() {
        stopped = true;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** 显示前 shown 个字：整数部分的字不透明，下一个字按小数部分半透明，其余透明（占位不变，换行不跳） */
    private void showChars(float shown) {
        int length = textString.length();
        int full = Math.min((int) shown, length);
        SpannableString text = new SpannableString(textString);
        int color = getCurrentTextColor();
        if (full < length) {
            int alpha = (int) (Color.alpha(color) * (shown - full));
            text.setSpan(new ForegroundColorSpan((color & 0x00ffffff) | (alpha << 24)), full, full + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (full + 1 < length) {
                text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), full + 1, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
