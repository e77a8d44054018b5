/*
 * ListView with a pull-down header driven by a four-value state: DONE, PULL, RELEASE, REFRESHING.
 * The header starts hidden by negative top padding. Drags that begin at the top of the list reveal
 * it at half the finger distance, and letting go past its full height enters REFRESHING and calls
 * the listener. The list stays in REFRESHING, ignoring pull gestures, until the caller calls
 * onRefreshComplete. setState updates the text and spinner, and for DONE and REFRESHING also the
 * header padding; during a drag onTouchEvent sets the padding directly.
 */
package com.yy.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.R;

/**
 * 下拉刷新的 ListView：在列表顶部往下拉出头部（"下拉刷新" / "松开刷新"），拉够高度松手就显示
 * "正在加载..." 并通知 OnRefreshListener，加载完调用 onRefreshComplete 收回头部。
 * 头部是列表的第 0 个 header view；没有设置监听时不能下拉。
 */
public class PullRefreshListView extends ListView {
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** 手指移动的距离和头部拉出的距离之比 */
    private static final int RATIO = 2;

    private final LinearLayout headerView;
    private final ProgressBar progressView;
    private final TextView textView;
    private final int headerHeight;
    private OnRefreshListener onRefreshListener;
    private int state = DONE;
    private boolean tracking;
    private float startY;

    /** 拉够高度松手时回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressView.setVisibility(View.GONE);
        headerView.addView(progressView);
        textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.pull_refresh_pull);
        headerView.addView(textView);
        // The header is measured with unspecified size before any layout, so headerHeight is its
        // natural height from padding, text and spinner.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of minus the full height pushes the header's content out of view while it
        // stays the first list item.
        setHeaderPadding(-headerHeight);
        // Added as a non-selectable header with no data, so adapter positions of the real rows are
        // not shifted for clicks.
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** 加载完了：收回头部 */
    public void onRefreshComplete() {
        setState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, or while refreshing, every event goes straight to ListView's own
        // scrolling.
        if (onRefreshListener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the list is already scrolled to the top at
                    // touch-down.
                    tracking = isAtTop();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the list reaches the top during a scroll, the drag is measured from this
                    // point so the header does not jump open.
                    if (!tracking && isAtTop()) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    if (tracking) {
                        // Example with headerHeight 48: a 100px downward move gives offset 50,
                        // which is at least 48, so RELEASE with top padding 2; a 60px move gives
                        // offset 30, so PULL with padding -18.
                        int offset = (int) ((ev.getY() - startY) / RATIO);
                        if (offset > 0) {
                            setState(offset >= headerHeight ? RELEASE : PULL);
                            setHeaderPadding(offset - headerHeight);
                            // Keeps the header pinned at the top, and returning true stops
                            // ListView from also scrolling the rows for this move.
                            setSelection(0);
                            return true;
                        } else if (state != DONE) {
                            setState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (state == RELEASE) {
                        setState(REFRESHING);
                        // The state is set first, so the header already shows the loading text and
                        // spinner when the listener runs.
                        onRefreshListener.onRefresh();
                    } else if (state == PULL) {
                        // Released before full height: the header is hidden with no refresh.
                        setState(DONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // The list counts as at the top when the first row is at or below the top padding; an
        // empty list always counts.
        return first == null || first.getTop() >= getPaddingTop();
    }

    /**
     * PULL and RELEASE change only the text, because onTouchEvent sets the padding during the
     * drag; DONE and REFRESHING also set the padding and spinner.
     */
    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case PULL:
                textView.setText(R.string.pull_refresh_pull);
                break;
            case RELEASE:
                textView.setText(R.string.pull_refresh_release);
                break;
            case REFRESHING:
                progressView.setVisibility(View.VISIBLE);
                textView.setText(R.string.pull_refresh_loading);
                // Zero top padding shows the header at full height while loading.
                setHeaderPadding(0);
                break;
            default:
                progressView.setVisibility(View.GONE);
                textView.setText(R.string.pull_refresh_pull);
                setHeaderPadding(-headerHeight);
                break;
        }
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
    }
}
