/*
 * Stacks one ImageButton per item at the bottom centre of a FrameLayout, with only the first
 * visible. Tapping the first while collapsed expands: the other buttons become visible and slide
 * up by index times item size plus margin. While expanded, taps go to the item listener; collapse
 * slides the buttons back and hides them when the animation ends. The selector listener hears each
 * change start at once, and its end only if a newer animation did not cancel it.
 */
package com.app.widget.expandableselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情栏：收起时只露出第一个按钮，点它其余按钮从它身后向上展开；展开后点任何一个按钮都报告给
 * ExpandableItemClickListener（收起由调用方 collapse）。
 */
public class ExpandableSelector extends FrameLayout {
    /**
     * Duration of both the expand and the collapse animation.
     */
    private static final long ANIM_MS = 250;

    /**
     * List index matches the item list and the position reported to listeners; index 0 is the
     * toggle button.
     */
    private final List<ImageButton> buttons = new ArrayList<ImageButton>();
    /**
     * 40dp and 8dp converted to pixels once and used for measuring and slide distance; at density
     * 2.0 they are 80px and 16px.
     */
    private final int itemSize;
    private final int itemMargin;
    private ExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;
    /**
     * The running set, kept so a newer expand or collapse can cancel it.
     */
    private AnimatorSet animation;
    /**
     * Flips when an animation starts, not when it ends, so a quick second tap already sees the new
     * state.
     */
    private boolean expanded;

    public ExpandableSelector(Context context) {
        this(context, null);
    }

    public ExpandableSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        itemSize = (int) (40 * density);
        itemMargin = (int) (8 * density);
    }

    /** 放上按钮（第一个是展开 / 收起的按钮），收起状态 */
    public void showExpandableItems(List<ExpandableItem> items) {
        // Resets everything, so calling this again replaces all buttons and starts collapsed even
        // if the selector was expanded.
        removeAllViews();
        buttons.clear();
        expanded = false;
        for (int i = 0; i < items.size(); i++) {
            // Copied per loop pass so each listener reports its own index.
            final int position = i;
            ImageButton button = new ImageButton(getContext());
            // Colour 0 is fully transparent, so only the image shows.
            button.setBackgroundColor(0);
            button.setPadding(0, 0, 0, 0);
            button.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            button.setImageResource(items.get(i).getResourceId());
            // INVISIBLE rather than GONE keeps the hidden buttons laid out in their slot, ready to
            // animate.
            button.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, v);
                }
            });
            buttons.add(button);
        }
        // 第一个按钮最后加入，画在最上面
        for (int i = buttons.size() - 1; i >= 0; i--) {
            // All buttons share the same bottom-centre slot; their upward offsets come only from
            // translationY.
            addView(buttons.get(i), new LayoutParams(itemSize, itemSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    public void setOnExpandableItemClickListener(ExpandableItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.selectorListener = listener;
    }

    /** 换掉第 position 个按钮的图片 */
    public void updateExpandableItem(int position, ExpandableItem item) {
        // An index outside the list throws from List.get.
        buttons.get(position).setImageResource(item.getResourceId());
    }

    /** 展开：其余按钮依次排到第一个按钮上方 */
    private void expand() {
        // Also covers an empty selector, which has nothing to animate.
        if (expanded || buttons.isEmpty()) {
            return;
        }
        expanded = true;
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        List<Animator> moves = new ArrayList<Animator>();
        for (int i = 1; i < buttons.size(); i++) {
            View button = buttons.get(i);
            button.setVisibility(VISIBLE);
            // Button i ends at -i*(itemSize+itemMargin): with 80px items and a 16px margin, button
            // 2 rises 192px. Starting from the current translationY lets a cancelled collapse
            // reverse without a jump.
            moves.add(ObjectAnimator.ofFloat(button, "translationY", button.getTranslationY(),
                    -i * (itemSize + itemMargin)));
        }
        animate(moves, true);
    }

    /** 收起：其余按钮回到第一个按钮身后 */
    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        List<Animator> moves = new ArrayList<Animator>();
        for (int i = 1; i < buttons.size(); i++) {
            View button = buttons.get(i);
            // Back to 0, where the button sits exactly behind the first.
            moves.add(ObjectAnimator.ofFloat(button, "translationY", button.getTranslationY(), 0f));
        }
        animate(moves, false);
    }

    private void animate(List<Animator> moves, final boolean expanding) {
        if (animation != null) {
            // Cancelling fires that set's onAnimationCancel and then onAnimationEnd; the set's own
            // flag keeps it from reporting an end or hiding buttons for a change that has been
            // replaced.
            animation.cancel();
        }
        animation = new AnimatorSet();
        animation.playTogether(moves);
        animation.setDuration(ANIM_MS);
        animation.addListener(new AnimatorListenerAdapter() {
            // One flag per set, so only the cancelled set's end callback is ignored.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) {
                    return;
                }
                if (expanding) {
                    if (selectorListener != null) {
                        selectorListener.onExpanded();
                    }
                } else {
                    // Hidden only after the slide finishes, so the buttons stay visible while
                    // moving back.
                    for (int i = 1; i < buttons.size(); i++) {
                        buttons.get(i).setVisibility(INVISIBLE);
                    }
                    if (selectorListener != null) {
                        selectorListener.onCollapsed();
                    }
                }
            }
        });
        animation.start();
    }

    private void onItemClick(int position, View view) {
        // While collapsed only position 0 does anything, and it expands without reporting; once
        // expanded every position, including 0, is reported and nothing collapses here.
        if (!expanded) {
            if (position == 0) {
                expand();
            }
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onExpandableItemClickListener(position, view);
        }
    }

    /** 高度够放下全部展开的按钮，按钮贴着底边 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one slot, so an empty selector still gets one button's height; three buttons at
        // 80px with a 16px margin give 3*80 + 2*16 = 272px.
        int count = Math.max(buttons.size(), 1);
        int height = count * itemSize + (count - 1) * itemMargin;
        // resolveSize lets a parent limit shrink the wanted size, and both specs are then forced
        // EXACTLY so FrameLayout lays out in exactly that area, one item wide.
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(itemSize, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
